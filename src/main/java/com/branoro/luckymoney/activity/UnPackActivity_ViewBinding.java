/*
 * Connects `UnPackActivity`'s view fields, one string and seven click handlers to a view tree. The
 * constructor looks up each id under `source` with a required lookup that throws when the view is
 * absent. It stores each clickable view in its own field and attaches `DebouncingOnClickListener`
 * wrappers that call the activity's methods. `unbind` reverses this: it nulls the activity's view
 * fields, detaches every listener, and clears `target`, so a second call throws.
 */
package com.branoro.luckymoney.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class UnPackActivity_ViewBinding<T extends UnPackActivity> implements Unbinder {
    /**
     * Set by the constructor and nulled by `unbind`; null means the bindings are already cleared.
     */
    protected T target;

    /**
     * Each clicked view is kept so `unbind` can remove its listener.
     */
    private View unpackMainView;
    private View unpackCloseView;
    private View packCloseView;
    private View overdueCloseView;
    private View unpackStickerView;
    private View unpackReadView;
    private View packReadView;

    @UiThread
    public UnPackActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the method and is used in the exception text if
        // the id is missing. This one view is both a field and the close-on-tap target.
        view = Utils.findRequiredView(source, R.id.unpack_main_layout, "field 'unpack_main_layout' and method 'clickClose4'");
        target.unpack_main_layout = view;
        unpackMainView = view;
        // The debouncing wrapper keeps rapid repeated taps, such as two on the sticker, from both
        // being delivered.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose4();
            }
        });
        // Plain `View` fields use `findRequiredView`. Typed fields use `findRequiredViewAsType`,
        // which also fails if the view is of another class.
        target.unpack_layout = Utils.findRequiredView(source, R.id.unpack_layout, "field 'unpack_layout'");
        target.overdue_layout = Utils.findRequiredView(source, R.id.overdue_layout, "field 'overdue_layout'");
        target.unpack_who = Utils.findRequiredViewAsType(source, R.id.unpack_who, "field 'unpack_who'", ImageView.class);
        target.unpack_name = Utils.findRequiredViewAsType(source, R.id.unpack_name, "field 'unpack_name'", TextView.class);
        target.unpack_type = Utils.findRequiredViewAsType(source, R.id.unpack_type, "field 'unpack_type'", ImageView.class);
        target.unpack_greeting = Utils.findRequiredViewAsType(source, R.id.unpack_greeting, "field 'unpack_greeting'", TextView.class);
        target.pack_layout = Utils.findRequiredView(source, R.id.pack_layout, "field 'pack_layout'");
        target.pack_who = Utils.findRequiredViewAsType(source, R.id.pack_who, "field 'pack_who'", ImageView.class);
        target.overdue_who = Utils.findRequiredViewAsType(source, R.id.overdue_who, "field 'overdue_who'", ImageView.class);
        target.pack_name = Utils.findRequiredViewAsType(source, R.id.pack_name, "field 'pack_name'", TextView.class);
        target.overdue_name = Utils.findRequiredViewAsType(source, R.id.overdue_name, "field 'overdue_name'", TextView.class);
        target.pack_message = Utils.findRequiredViewAsType(source, R.id.pack_message, "field 'pack_message'", TextView.class);
        // The close, sticker and read views are bound only for their clicks; the activity keeps no
        // fields for them.
        view = Utils.findRequiredView(source, R.id.unpack_close, "method 'clickClose1'");
        unpackCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose1();
            }
        });
        view = Utils.findRequiredView(source, R.id.pack_close, "method 'clickClose2'");
        packCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose2();
            }
        });
        view = Utils.findRequiredView(source, R.id.overdue_close, "method 'clickClose3'");
        overdueCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickClose3();
            }
        });
        view = Utils.findRequiredView(source, R.id.unpack_sticker, "method 'clickSticker'");
        unpackStickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSticker();
            }
        });
        view = Utils.findRequiredView(source, R.id.unpack_read, "method 'clickUnPackRead'");
        unpackReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUnPackRead();
            }
        });
        view = Utils.findRequiredView(source, R.id.pack_read, "method 'clickPackRead'");
        packReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPackRead();
            }
        });

        // Read from the source view's resources once, at bind time.
        target.lm_luckymoney = source.getResources().getString(R.string.lm_luckymoney);
    }

    /**
     * Subclasses that override `unbind` must call this one.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.unpack_main_layout = null;
        target.unpack_layout = null;
        target.overdue_layout = null;
        target.unpack_who = null;
        target.unpack_name = null;
        target.unpack_type = null;
        target.unpack_greeting = null;
        target.pack_layout = null;
        target.pack_who = null;
        target.overdue_who = null;
        target.pack_name = null;
        target.overdue_name = null;
        target.pack_message = null;

        // Removing the listeners drops their references to `target` before the view fields are
        // cleared.
        unpackMainView.setOnClickListener(null);
        unpackMainView = null;
        unpackCloseView.setOnClickListener(null);
        unpackCloseView = null;
        packCloseView.setOnClickListener(null);
        packCloseView = null;
        overdueCloseView.setOnClickListener(null);
        overdueCloseView = null;
        unpackStickerView.setOnClickListener(null);
        unpackStickerView = null;
        unpackReadView.setOnClickListener(null);
        unpackReadView = null;
        packReadView.setOnClickListener(null);
        packReadView = null;

        this.target = null;
    }
}
