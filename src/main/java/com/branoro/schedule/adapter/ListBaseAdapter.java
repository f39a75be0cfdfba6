/*
 * Holds a list adapter's items in a Vector and offers guarded edits. Null items, null or empty
 * collections and out-of-range positions are ignored silently and nothing is thrown. None of the
 * edit methods calls notifyDataSetChanged, so callers must call it after changing items for a
 * bound list to redraw. Subclasses supply getView; getItem returns null outside the list, and
 * getItemId is the position itself.
 */
package com.branoro.schedule.adapter;

import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected Vector<T> items = new Vector<T>();

    public ListBaseAdapter() {
    }

    public ListBaseAdapter(Collection<T> items) {
        replaceAll(items);
    }

    public ListBaseAdapter(T[] items) {
        replaceAllArray(items);
    }

    public void replaceAll(Collection<T> col) {
        items.clear();
        if (col != null)
            items.addAll(col);
    }

    public void replaceAllArray(T[] col) {
        items.clear();
        if (col != null)
            items.addAll(Arrays.asList(col));
    }

    public void addAll(Collection<T> col) {
        if (col != null && col.size() > 0)
            items.addAll(col);
    }

    public void addAllArray(T[] col) {
        if (col != null && col.length > 0)
            items.addAll(Arrays.asList(col));
    }

    public void add(T data) {
        if (data != null)
            items.add(data);
    }

    public void insert(int location, T data) {
        // location may equal the current size, in which case the item is appended at the end.
        if (location >= 0 && location <= items.size() && data != null)
            items.add(location, data);
    }

    public void insertAll(int location, List<T> data) {
        if (location >= 0 && location <= items.size() && data != null && data.size() > 0) {
            items.addAll(location, data);
        }
    }

    public void remove(T object) {
        if (object != null)
            items.remove(object);
    }

    public void removeAt(int location) {
        if (location >= 0 && location < items.size())
            items.remove(location);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns the live Vector itself, so changes made through it bypass the null and range guards
     * above.
     */
    public Vector<T> getItems() {
        return items;
    }

    /**
     * Finds the first element equal to object by equals and puts object in its place at the same
     * index. An edited instance therefore replaces an older equal one without moving. If nothing
     * matches, the list is unchanged.
     */
    public void update(T object) {
        if (items.contains(object)) {
            int p = items.indexOf(object);
            if (p != -1) {
                items.remove(p);
                items.add(p, object);
            }
        }
    }

    @Override
    public int getCount() {
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ?
                items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
