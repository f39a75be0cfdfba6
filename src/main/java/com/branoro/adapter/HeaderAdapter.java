/*
 * Puts one header row in front of any number of other RecyclerView adapters by merging them
 * through MergeAdapter. The header is a HeaderViewAdapter built from a layout resource or a ready
 * view, and it is placed first in the adapter array passed up. The outer class keeps a reference
 * to it and forwards visibility and click-listener calls. Hiding the header drops its item count
 * to 0, which removes the row.
 */
package com.branoro.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.commonui.adapter.MergeAdapter;

/**
 * 含有头部的Adapter
 */
public class HeaderAdapter extends MergeAdapter {

    /**
     * Builds a new array one slot longer, with the header at index 0 and the given adapters
     * shifted up by one in their original order. For adapters a and b, the result is {header, a,
     * b}.
     */
    private static RecyclerView.Adapter<?>[] withHeader(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> header) {
        RecyclerView.Adapter[] newAdapters = new RecyclerView.Adapter[adapters.length + 1];
        newAdapters[0] = header;
        System.arraycopy(adapters, 0, newAdapters, 1, adapters.length);
        return newAdapters;
    }

    private HeaderViewAdapter headerAdapter;

    public HeaderAdapter(@LayoutRes int headerResId, RecyclerView.Adapter<?>... adapters) {
        super(withHeader(adapters, new HeaderViewAdapter(headerResId)));
        // Reads the header back from index 0, which relies on getAdapters returning the adapters
        // in the order given to the super constructor.
        this.headerAdapter = (HeaderViewAdapter) getAdapters()[0];
    }

    public HeaderAdapter(View customHeaderView, RecyclerView.Adapter<?>... adapters) {
        super(withHeader(adapters, new HeaderViewAdapter(customHeaderView)));
        this.headerAdapter = (HeaderViewAdapter) getAdapters()[0];
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        headerAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * 设置是否显示头部
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        headerAdapter.setVisible(visible);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }


    public static class HeaderViewAdapter extends RecyclerView.Adapter<HeaderViewAdapter.ViewHolder> implements MergeAdapter.Call {

        /**
         * -1 means no layout. Only the view constructor leaves it, and createHolder then uses
         * customView instead of inflating.
         */
        private int layoutRes = -1;

        private View customView;

        private boolean visible = true;

        private OnItemClickListener itemClickListener;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


        public HeaderViewAdapter(@LayoutRes int layoutResId) {
            this.layoutRes = layoutResId;
        }

        public HeaderViewAdapter(View customView) {
            this.customView = customView;
        }

        @Override
        public HeaderViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(HeaderViewAdapter.ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public void clear() {
            // Clearing only hides the header, so setVisible(true) brings it back.
            this.setVisible(false);
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (customView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            } else {
                itemView = customView;
            }
            return new HeaderViewAdapter.ViewHolder(itemView);
        }

        public void bindHolder(final HeaderViewAdapter.ViewHolder holder, int position) {
            holder.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.itemView);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return visible ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            // Every position reports the same id, which fits an adapter that has at most one row.
            return Integer.MAX_VALUE;
        }

        public void setVisible(boolean visible) {
            // Notifies only when the value changes, so repeated calls with the same value cause no
            // redraw.
            if (this.visible != visible) {
                this.visible = visible;
                notifyDataSetChanged();
            }
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

    }
}
