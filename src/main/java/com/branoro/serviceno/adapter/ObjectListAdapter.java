/*
 * Keeps a generic adapter's rows in a Vector and offers bulk replace, append, positional insert,
 * remove and in-place update over it. Each mutator guards its input, and null, empty or
 * out-of-range arguments are silently ignored rather than thrown. None of the mutators notifies
 * the attached view, so callers must do that after changing the items. Subclasses supply the row
 * views, while count, item lookup and ids come from this backing list.
 */
package com.branoro.serviceno.adapter;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class ObjectListAdapter<T> extends BaseSwipeAdapter {
    /**
     * getItems hands out this same live Vector, so changes made through it change what the adapter
     * shows.
     */
    protected Vector<T> items = new Vector<>();

    public ObjectListAdapter() {
    }

    public ObjectListAdapter(Collection<T> items) {
        setItems(items);
    }

    public ObjectListAdapter(T[] items) {
        setItems(items);
    }

    /**
     * Clears before copying, so passing null leaves the adapter empty rather than unchanged.
     */
    public void setItems(Collection<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setItems(T[] items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    public void addAll(Collection<T> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void addAll(T[] items) {
        if (items != null && items.length > 0) {
            this.items.addAll(Arrays.asList(items));
        }
    }

    public void add(T item) {
        if (item != null) items.add(item);
    }

    /**
     * An index equal to size appends. With 3 items, insert(3, x) adds at the end, while insert(4,
     * x) or a null item does nothing.
     */
    public void insert(int i, T item) {
        if (i >= 0 && i <= items.size() && item != null) {
            items.add(i, item);
        }
    }

    public void insertAll(int i, List<T> items) {
        if (i >= 0 && i <= this.items.size() && items != null && items.size() > 0) {
            this.items.addAll(i, items);
        }
    }

    /**
     * Removes only the first element that equals the argument.
     */
    public void remove(T item) {
        if (item != null) items.remove(item);
    }

    public void removeAt(int i) {
        if (i >= 0 && i < items.size()) {
            items.remove(i);
        }
    }

    public void clear() {
        items.clear();
    }

    public Vector<T> getItems() {
        return items;
    }

    /**
     * Replaces the stored element equal to the given one, keeping its position.
     */
    public void update(T item) {
        // Matching uses equals, so a new object equal to a stored one takes that slot. For
        // example, replacing the item at index 2 keeps it at index 2.
        if (items.contains(item)) {
            int idx = items.indexOf(item);
            if (idx != -1) {
                items.remove(idx);
                items.add(idx, item);
            }
        }
    }

    @Override
    public int getCount() {
        return (items != null && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public T getItem(int i) {
        // Returns null for a bad position instead of throwing, so views built from this must allow
        // a null item.
        return (i >= 0 && i < items.size()) ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever items are inserted or removed before
        // a row.
        return i;
    }
}
