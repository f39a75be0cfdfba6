/*
 * Concatenates child adapters into one list: a merged position is mapped to a part and a local
 * position by summing the earlier parts' counts, and each call is forwarded with the local
 * position. Merged view types are indices into viewTypes, assigned the first time getItemViewType
 * meets a part/type pair, so onCreateViewHolder and ownerOf can recover both values. One
 * PartObserver per part shifts that part's change notices by its current offset and re-issues them
 * on the merged adapter.
 */
package com.branoro.commonui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several RecyclerView adapters one after the other as one list. Each part's view types are
 * kept apart, and its change notices are passed on at its place in the whole.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** A part that can be emptied with the whole list. */
    public interface Call {
        void clear();
    }

    private final RecyclerView.Adapter<?>[] adapters;
    /** Merged view type i stands for {adapter index, the adapter's own view type}. */
    private final List<int[]> viewTypes = new ArrayList<>();

    public MergeAdapter(RecyclerView.Adapter<?>... adapters) {
        this.adapters = adapters;
        for (int i = 0; i < adapters.length; i++) {
            // Each part is observed from construction on, with its own index, so its notices can
            // be shifted to its place in the whole.
            adapters[i].registerAdapterDataObserver(new PartObserver(i));
        }
    }

    public RecyclerView.Adapter[] getAdapters() {
        // The internal array itself, not a copy.
        return adapters;
    }

    /** Empties every part that can be emptied. */
    public void clear() {
        // Parts that don't implement Call are skipped; any redraw comes from the notices each part
        // sends to its PartObserver.
        for (RecyclerView.Adapter<?> adapter : adapters) {
            if (adapter instanceof Call) {
                ((Call) adapter).clear();
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter<?> adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int index = adapterIndex(position);
        // Example with part 0 holding 3 items and part 1 holding 2: position 4 falls in part 1 at
        // offset 3, so part 1 is asked for its type at position 1.
        int type = adapters[index].getItemViewType(position - offset(index));
        for (int i = 0; i < viewTypes.size(); i++) {
            int[] entry = viewTypes.get(i);
            // A linear search; the list grows only by pairs not seen before, so a given index
            // keeps its meaning for the adapter's life.
            if (entry[0] == index && entry[1] == type) return i;
        }
        viewTypes.add(new int[]{index, type});
        return viewTypes.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        int index = adapterIndex(position);
        return adapters[index].getItemId(position - offset(index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView asks getItemViewType before creating a holder for that type, so the entry
        // exists by then.
        int[] entry = viewTypes.get(viewType);
        return adapters[entry[0]].onCreateViewHolder(parent, entry[1]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = adapterIndex(position);
        ((RecyclerView.Adapter) adapters[index]).onBindViewHolder(holder, position - offset(index));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = ownerOf(holder);
        if (adapter != null) adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = ownerOf(holder);
        if (adapter != null) adapter.onViewDetachedFromWindow(holder);
    }

    private RecyclerView.Adapter ownerOf(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        // The holder's type is the merged one; a type outside the list has no owner and the call
        // is dropped.
        return type >= 0 && type < viewTypes.size() ? adapters[viewTypes.get(type)[0]] : null;
    }

    private int adapterIndex(int position) {
        int start = 0;
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i].getItemCount();
            if (position < start + count) return i;
            start += count;
        }
        // Reached only when position is at or past the total count, which the message reports as
        // start.
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    private int offset(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += adapters[i].getItemCount();
        }
        return start;
    }

    private class PartObserver extends RecyclerView.AdapterDataObserver {
        private final int index;

        PartObserver(int index) {
            this.index = index;
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // offset is read at notice time, so it reflects the current counts of the parts before
            // this one.
            notifyItemRangeChanged(offset(index) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(offset(index) + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offset(index) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offset(index) + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are not mapped to merged positions; a full refresh is sent instead.
            notifyDataSetChanged();
        }
    }
}
