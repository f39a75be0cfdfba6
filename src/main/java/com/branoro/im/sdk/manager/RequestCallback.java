/*
 * Receives either a typed result through onResult or an IMException through onFailed.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.exception.IMException;

public interface RequestCallback<T> {
    void onResult(T t);

    void onFailed(IMException e);
}
