package com.branoro.choose.view;

/**
 * The screen hosting the department list: it shows the chosen departments.
 */
public interface ChooseNodeActivityView {

    void refreshChoose();
}
