package com.branoro.model;

import java.io.Serializable;

/**
 * 手机通讯录联系人: one phone number (number) of a contact whose name is in sortModel, with its
 * selection state in the contact book.
 */
public class ContactSortModel implements Serializable {

    private SortModel sortModel;
    private String number;
    private boolean isChecked;

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
