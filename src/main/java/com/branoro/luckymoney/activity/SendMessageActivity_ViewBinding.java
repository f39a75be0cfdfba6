/*
 * Wires SendMessageActivity to its layout. The constructor binds the message field and attaches
 * click listeners that forward the send button to clickSend and message_layout to clickMessage.
 * Both views are kept in fields so that unbind can detach their listeners. unbind also nulls the
 * bound field and the target, and throws if it is called twice.
 */
package com.branoro.luckymoney.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class SendMessageActivity_ViewBinding<T extends SendMessageActivity> implements Unbinder {

    protected T target;

    private View sendButton;
    private View messageLayout;

    @UiThread
    public SendMessageActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.message_content = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'message_content'", EditText.class);

        sendButton = Utils.findRequiredView(source, R.id.message_send, "method 'clickSend'");
        // The debouncing listener filters out rapid repeated taps, so a quick double tap does not
        // run clickSend twice.
        sendButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSend();
            }
        });

        messageLayout = Utils.findRequiredView(source, R.id.message_layout, "method 'clickMessage'");
        messageLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMessage();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.message_content = null;

        // Listeners are cleared before the references are dropped, so the views no longer call
        // into the activity after unbinding.
        sendButton.setOnClickListener(null);
        sendButton = null;

        messageLayout.setOnClickListener(null);
        messageLayout = null;

        this.target = null;
    }
}
