package com.branoro.commonui.adapter;

import android.support.v7.widget.RecyclerView;

/** Base of the app's RecyclerView adapters. */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
