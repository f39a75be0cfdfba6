/*
 * Holds one selectable contact row: its SortModel, which carries the name and sort keys, the email
 * address stored in number, and the checked flag that list taps toggle.
 */
package com.melletix.k9.midea;

import com.branoro.model.SortModel;

import java.io.Serializable;

public class ContactSortModel implements Serializable {


    /**
     * 联系人
     */
    private SortModel sortModel;
    private String number;
    /**
     * Rows set their checkbox from this flag on every bind.
     */
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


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


}
