/*
 * Adds a footer section after a set of RecyclerView adapters by passing them, followed by a
 * FooterViewAdapter, to MergeAdapter. The footer adapter is always placed last, so both
 * constructors read it back from the final slot, and the outer methods forward visibility, count
 * and listeners to it. The footer section has one real footer row at position 0, followed by
 * footerCount placeholder rows that are bound hidden; hiding the footer drops all of them.
 */
package com.branoro.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.adapter.holder.FooterHolder;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.connect.R;

public class FooterAdapter extends MergeAdapter {

    private FooterViewAdapter footerViewAdapter;

    /**
     * Layout variant: each footer holder inflates the layout, and the inner adapter uses stable
     * ids.
     */
    public FooterAdapter(@LayoutRes int layoutId, RecyclerView.Adapter<?>... adapters) {
        super(concatAdapters(adapters, new FooterViewAdapter(layoutId)));
        RecyclerView.Adapter[] adapters1 = getAdapters();
        footerViewAdapter = (FooterViewAdapter) adapters1[adapters1.length - 1];
    }

    /**
     * View variant: the given view instance serves as the footer row, and stable ids are not
     * enabled.
     */
    public FooterAdapter(View view, RecyclerView.Adapter<?>... adapters) {
        super(concatAdapters(adapters, new FooterViewAdapter(view)));
        RecyclerView.Adapter[] adapters1 = getAdapters();
        footerViewAdapter = (FooterViewAdapter) adapters1[adapters1.length - 1];
    }

    /**
     * Copies the given adapters and appends last: two adapters become an array of three with the
     * footer at index 2.
     */
    private static RecyclerView.Adapter<?>[] concatAdapters(RecyclerView.Adapter<?>[] adapters, RecyclerView.Adapter<?> last) {
        RecyclerView.Adapter<?>[] adapters1 = new RecyclerView.Adapter<?>[adapters.length + 1];
        System.arraycopy(adapters, 0, adapters1, 0, adapters.length);
        adapters1[adapters.length] = last;
        return adapters1;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        footerViewAdapter.setOnItemClickListener(l);
    }

    public void setFooterVisible(boolean visible) {
        footerViewAdapter.setVisible(visible);
    }

    public void setFooterCount(int count) {
        footerViewAdapter.setFooterCount(count);
    }

    public void setOnBindFooterListener(OnBindFooterListener listener) {
        footerViewAdapter.setOnBindFooterListener(listener);
    }

    public static class FooterViewAdapter extends RecyclerView.Adapter implements MergeAdapter.Call {

        private static final int TYPE_FOOTER = 1;
        /**
         * View type for every row after the first.
         */
        private static final int TYPE_PLACEHOLDER = -1;

        private @LayoutRes
        int layoutResId = -1;
        private OnItemClickListener itemClickListener;
        private boolean visible = true;
        private int footerCount;
        private OnBindFooterListener bindListener;
        private View customView;

        public FooterViewAdapter(View view) {
            customView = view;
        }

        public FooterViewAdapter(@LayoutRes int layoutId) {
            layoutResId = layoutId;
            setHasStableIds(true);
        }

        @Override
        public void clear() {
            // A clear request from MergeAdapter hides the footer instead of removing anything.
            setVisible(false);
        }

        @Override
        public int getItemViewType(int position) {
            return position > 0 ? TYPE_PLACEHOLDER : TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            // Ids count down from Integer.MIN_VALUE and are computed as long so they do not wrap:
            // position 0 gives -2147483648, position 1 gives -2147483649.
            return (long) Integer.MIN_VALUE - position;
        }

        public FooterHolder createHolder(ViewGroup group, int viewType) {
            if (viewType == TYPE_PLACEHOLDER) {
                return new FooterHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.view_adapter_app_placeholder, group, false));
            }
            // When a view was supplied it is returned as is, so that one View object becomes the
            // footer row.
            return new FooterHolder(customView == null ? LayoutInflater.from(group.getContext()).inflate(layoutResId, group, false) : customView);
        }

        public void bindFooter(final FooterHolder holder, int position) {

            // Only position 0 is the real footer: it is made visible, gets the click handler and
            // is handed to the bind listener; placeholder rows are set GONE.
            if (position == 0) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.itemView);
                        }
                    }
                });

                if (bindListener != null) {
                    bindListener.onBind(holder.itemView);
                }
            } else {
                holder.itemView.setVisibility(View.GONE);
            }

        }

        public void setVisible(boolean visible) {
            // Notifies only on an actual change, so repeated calls with the same value redraw
            // nothing.
            if (this.visible != visible) {
                this.visible = visible;
                notifyDataSetChanged();
            }
        }

        public void setFooterCount(int footerCount) {
            this.footerCount = footerCount;
            notifyDataSetChanged();
        }

        public void attachHolder(FooterHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public int getItemCount() {
            // One footer plus footerCount placeholders while visible, otherwise none: a
            // footerCount of 2 gives 3 rows.
            return visible ? (footerCount + 1) : 0;
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFooter((FooterHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            attachHolder((FooterHolder) holder);
        }

        public void setOnBindFooterListener(OnBindFooterListener listener) {
            this.bindListener = listener;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public interface OnBindFooterListener {
        void onBind(View v);
    }
}
