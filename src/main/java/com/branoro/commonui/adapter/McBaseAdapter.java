/*
 * Generic BaseAdapter base that keeps its items in a Vector and tracks chosen items in a separate
 * selects list. setData replaces the contents, while addData, removeData and modifyData edit them
 * in place. These methods silently ignore null or out-of-range input instead of throwing. None of
 * them call notifyDataSetChanged, so callers must refresh the view after a change. Subclasses
 * supply getView.
 */
package com.branoro.commonui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * 基础适配器
 *
 * @param <T> 泛型类型
 */
public abstract class McBaseAdapter<T> extends BaseAdapter {

    protected Vector<T> mDatas = new Vector<>();

    /**
     * This class never fills selects; getSelects returns the live list for callers to change.
     */
    protected List<T> selects = new ArrayList<>(); //选中的项

    public McBaseAdapter() {
        super();
        selects = new ArrayList<>();
    }

    public McBaseAdapter(Collection<T> collections) {
        super();
        setData(collections);
    }

    public McBaseAdapter(T[] ts) {
        super();
        setData(ts);
    }

    public List<T> getSelects() {
        return selects;
    }

    /**
     * A null collection leaves the adapter empty rather than unchanged.
     */
    public void setData(Collection<T> collections) {
        mDatas.clear();
        if (collections != null)
            mDatas.addAll(collections);
    }

    public void setData(T[] ts) {
        mDatas.clear();
        if (ts != null) {
            mDatas.addAll(Arrays.asList(ts));
        }
    }

    public void addData(Collection<T> collections) {
        if (null != collections && collections.size() > 0) {
            mDatas.addAll(collections);
        }
    }

    public void addData(T[] ts) {
        if (null != ts && ts.length > 0) {
            mDatas.addAll(Arrays.asList(ts));
        }
    }

    public void addData(T t) {
        if (null != t) {
            mDatas.add(t);
        }
    }

    public void addData(int location, T t) {
        // location may equal the size, which appends. With three items, location 3 inserts at the
        // end and location 4 is ignored.
        if (0 <= location && 0 <= mDatas.size() && location <= mDatas.size() && null != t) {
            mDatas.add(location, t);
        }
    }

    public void addData(int location, List<T> collections) {
        if (0 <= location && 0 <= mDatas.size() && location <= mDatas.size() && null != collections && collections.size() > 0) {
            mDatas.addAll(location, collections);
        }
    }

    /**
     * Removes only the first element equal to t.
     */
    public void removeData(T t) {
        if (null != t) {
            mDatas.remove(t);
        }
    }

    /**
     * -1 < location means the index must be zero or more.
     */
    public void removeData(int location) {
        if (location < mDatas.size() && -1 < location) {
            mDatas.remove(location);
        }
    }

    public void clearData() {
        mDatas.clear();
    }

    public Vector<T> getDatas() {
        return mDatas;
    }

    /**
     * Swaps the first element equal to t for t at the same position. This is useful when equals
     * matches an updated copy of an existing item.
     */
    public void modifyData(T t) {
        if (mDatas.contains(t)) {
            int index = mDatas.indexOf(t);
            if (-1 != index) {
                mDatas.remove(index);
                mDatas.add(index, t);
            }
        }
    }

    @Override
    public int getCount() {
        return (null == mDatas || mDatas.isEmpty()) ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        if (0 <= position && position < mDatas.size()) {
            return mDatas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }
}
