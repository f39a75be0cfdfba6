package com.branoro.model;

import android.view.View;

/**
 * A list screen whose items can be picked; onSelect toggles the item behind the tapped view.
 */
public interface SelectAble<T> {

    void onSelect(T data, View view);
}
