/*
 * Backs a swipe-enabled list adapter with a Vector of items and offers null-tolerant,
 * bounds-checked ways to replace, add, insert, remove and read them. None of these methods notify
 * the list view, so callers must refresh it themselves after changing the data.
 */
package com.branoro.adapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class ListDataAdapter<T> extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    /**
     * Created once and reused; setItems clears it instead of replacing it, so the Vector returned
     * by getItems stays the live backing store.
     */
    protected Vector<T> items = new Vector<>();

    public ListDataAdapter() {

    }

    public ListDataAdapter(Collection<T> items) {
        setItems(items);
    }

    public ListDataAdapter(T[] items) {
        setItems(items);
    }

    public void setItems(Collection<T> items) {
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
    }

    public void setItems(T[] items) {
        this.items.clear();
        if (null != items) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    public void addItems(Collection<T> items) {
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void addItems(T[] items) {
        if (null != items && items.length > 0) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    public void addItem(T item) {
        if (null != item) {
            this.items.add(item);
        }
    }

    public void insertItem(int index, T item) {
        // The upper bound is inclusive, so an index equal to size appends; out-of-range indexes
        // and null items are ignored without error.
        if (index >= 0 && index <= items.size() && null != item) {
            items.add(index, item);
        }
    }

    public void insertItems(int index, List<T> items) {
        if (index >= 0 && index <= this.items.size() && items != null && items.size() > 0) {
            this.items.addAll(index, items);
        }
    }

    public void removeItem(T item) {
        if (null != item) {
            this.items.remove(item);
        }
    }

    public void removeItemAt(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    public void clear() {
        this.items.clear();
    }

    public Vector<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return (null != items && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing, which subclasses must handle.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    /**
     * Finds the stored element equal to the argument and puts the argument in its place at the
     * same index; for example, items [a, b] with b2 equal to b become [a, b2]. Nothing happens if
     * no element matches.
     */
    public void updateItem(T oleItem) {
        if (items.contains(oleItem)) {
            int index = items.indexOf(oleItem);
            if (index != -1) {
                items.remove(index);
                items.add(index, oleItem);
            }
        }
    }
}
