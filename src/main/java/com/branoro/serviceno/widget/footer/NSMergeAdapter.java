package com.branoro.serviceno.widget.footer;

import android.support.v7.widget.RecyclerView;

import com.branoro.commonui.adapter.MergeAdapter;

/**
 * The service-account name of {@link MergeAdapter}: several adapters shown as one list.
 */
public class NSMergeAdapter extends MergeAdapter {

    public NSMergeAdapter(RecyclerView.Adapter<?>... adapters) {
        super(adapters);
    }
}
