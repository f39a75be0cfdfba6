/*
 * A plain Dialog that holds references to a ConfirmView, a ViewSwitcher and a TextView for its
 * callers. It builds none of them itself: each getter returns null until the matching setter has
 * been called, and the constructors only pass their arguments on to Dialog.
 */
package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class SimpleConfirmDialog extends Dialog {

    private ConfirmView confirmView;
    private ViewSwitcher viewSwitcher;
    private TextView textView;

    public SimpleConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Protected, so only subclasses or classes in this package can build the dialog with a cancel
     * flag and a cancel listener.
     */
    protected SimpleConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SimpleConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmView getConfirmView() {
        return confirmView;
    }

    public void setConfirmView(ConfirmView confirmView) {
        this.confirmView = confirmView;
    }

    public ViewSwitcher getViewSwitcher() {
        return viewSwitcher;
    }

    public void setViewSwitcher(ViewSwitcher viewSwitcher) {
        this.viewSwitcher = viewSwitcher;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
