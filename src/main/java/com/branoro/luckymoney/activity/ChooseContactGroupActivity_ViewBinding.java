/*
 * Binds ChooseContactGroupActivity when constructed and releases it in unbind. The constructor
 * finds each required view in source, stores it on the target's fields, routes send-button clicks
 * to target.sure() and loads three strings. Unbind nulls the view fields, detaches the listener
 * and may run only once.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Wires the member grid, the chosen-members strip, the search box, the send button (sure) and the
 * three strings of ChooseContactGroupActivity.
 */
public class ChooseContactGroupActivity_ViewBinding<T extends ChooseContactGroupActivity> implements Unbinder {

    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    protected T target;

    /**
     * Kept separately so unbind can detach the click listener from it.
     */
    private View sureButton;

    @UiThread
    public ChooseContactGroupActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.search_tv = Utils.findRequiredViewAsType(source, R.id.search_tv, "field 'search_tv'", EditText.class);
        target.ll_selecteds = Utils.findRequiredViewAsType(source, R.id.lm_recycleview, "field 'll_selecteds'", RecyclerView.class);
        target.gv_members = Utils.findRequiredViewAsType(source, R.id.gv_members, "field 'gv_members'", PullToRefreshGridView.class);
        target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
        // Fetched once and used both for the field cast and for the listener; a missing view
        // throws, naming the field and the method.
        sureButton = Utils.findRequiredView(source, R.id.btn_sure, "field 'btn_sure' and method 'sure'");
        target.btn_sure = Utils.castView(sureButton, R.id.btn_sure, "field 'btn_sure'", Button.class);
        // Debouncing keeps a rapid double tap from calling sure() twice.
        sureButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sure();
            }
        });

        // Unlike the view fields, these strings are not nulled by unbind.
        Resources res = source.getContext().getResources();
        target.lm_contact_choose = res.getString(R.string.lm_contact_choose);
        target.lm_tips_choose_limit = res.getString(R.string.lm_tips_choose_limit);
        target.lm_tips_choose_ok = res.getString(R.string.lm_tips_choose_ok);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.search_tv = null;
        target.ll_selecteds = null;
        target.gv_members = null;
        target.empty_layout = null;
        target.btn_sure = null;

        sureButton.setOnClickListener(null);
        sureButton = null;

        this.target = null;
    }
}
