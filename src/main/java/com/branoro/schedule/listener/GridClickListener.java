/*
 * An abstract click listener that records where in a grid it is attached: a row and column,
 * optionally a group and child id, and a selection mode flag. Subclasses supply onClick and read
 * these values through the getters, and every value can be changed after construction.
 */
package com.branoro.schedule.listener;

import android.view.View;

public abstract class GridClickListener implements View.OnClickListener {

    /**
     * Selection modes stored in flag: no choice, single choice or multiple choice.
     */
    public static final int MODE_NONE = 0;// 无选择
    public static final int MODE_SINGLE = 1;// 单选
    public static final int MODE_MULTI = 2;// 多选

    private int groupId;// 组id
    private int childId;// 小组中的id
    private int row;// 行数
    private int column;// 列数

    /**
     * Defaults to MODE_SINGLE; setFlag does not check that the value is one of the three modes.
     */
    private int flag = MODE_SINGLE;// 单选还是多选

    /**
     * This constructor leaves groupId and childId at 0.
     */
    public GridClickListener(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public GridClickListener(int groupId, int childId, int row, int column) {
        this.groupId = groupId;
        this.childId = childId;
        this.row = row;
        this.column = column;
    }

    /**
     * 设置Group和Child
     * @param groupId 组id
     * @param childId 组中子id
     */
    public void setGroupAndChild(int groupId, int childId) {
        this.groupId = groupId;
        this.childId = childId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
