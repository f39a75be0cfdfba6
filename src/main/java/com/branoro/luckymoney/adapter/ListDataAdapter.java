/*
 * Holds an adapter's rows in a Vector and answers BaseAdapter's count, item and ID queries from
 * it. It also keeps a separate list of selected rows for subclasses. setItems replaces the
 * contents, the add methods append or insert, and the removals delete; bad input such as null,
 * empty or out-of-range values is ignored without error. None of these methods notifies the
 * attached view, so callers must trigger the redraw themselves.
 */
package com.branoro.luckymoney.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class ListDataAdapter<T> extends BaseAdapter {
    protected Vector<T> items = new Vector<T>();
    /**
     * Items currently marked as selected.
     */
    protected List<T> selectedItems;
    
    /**
     * Each adapter subclass shown calls this constructor implicitly, so each starts with an empty
     * selected list.
     */
    public ListDataAdapter() {
        this.selectedItems = new ArrayList<T>();
    }
    
    public ListDataAdapter(Collection<T> items) {
        setItems(items);
    }
    
    public ListDataAdapter(T[] items) {
        setItems(items);
    }
    
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The rows are cleared first, so passing null data leaves the adapter empty rather than
     * unchanged.
     */
    public void setItems(Collection<T> data) {
        this.items.clear();
        if (data != null)
            this.items.addAll(data);
    }

    public void setItems(T[] data) {
        this.items.clear();
        if (data != null)
            items.addAll(Arrays.asList(data));
    }

    /**
     * Unlike setItems, null or empty input leaves the current rows untouched.
     */
    public void addItems(Collection<T> data) {
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
    }

    public void addItems(T[] data) {
        if (data != null && data.length > 0) {
            items.addAll(Arrays.asList(data));
        }
    }
    
    public void addItem(T item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addItem(int location, T item) {
        // location may equal the size, which appends. With 3 rows, location 3 appends and location
        // 4 does nothing, and a null item is ignored as well.
        if (location >= 0 && location <= items.size() && item != null) {
            items.add(location, item);
        }
    }

    public void addItems(int location, List<T> data) {
        if (location >= 0 && location <= items.size() && data != null && data.size() > 0) {
            items.addAll(location, data);
        }
    }

    public void removeItem(T item) {
        if (item != null) {
            // Removes only the first element equal to item by equals.
            items.remove(item);
        }
    }

    public void removeItem(int location) {
        if (0 <= location && location < items.size()) {
            items.remove(location);
        }
    }
    
    public void clear() {
        items.clear();
    }

    public Vector<T> getItems() {
        return items;
    }
    
    /**
     * Puts item in place of the first stored element equal to it, at the same index, so a newer
     * object that compares equal to the old one takes its position. Nothing changes if no element
     * matches.
     */
    public void updateItem(T item){
        if (items.contains(item)) {
            int location = items.indexOf(item);
            if(location != -1){
                items.remove(location);
                items.add(location, item);
            }
        }
    }
    
    @Override
    public int getCount() {
        // items is created at declaration, so this returns the row count, or 0 when there are no
        // rows.
        if (items != null && !items.isEmpty())
            return items.size();
        return 0;
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing, and each subclass's getView
        // checks for that null.
        if (0 <= position && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they shift whenever rows are inserted or removed before them.
        return position;
    }

}
