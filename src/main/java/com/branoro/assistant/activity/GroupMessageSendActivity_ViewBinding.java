/*
 * Binds GroupMessageSendActivity's input field, names label and count label, and resolves its two
 * warning strings. unbind nulls the three view fields.
 */
package com.branoro.assistant.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.assistant.R;

public class GroupMessageSendActivity_ViewBinding<T extends GroupMessageSendActivity> implements Unbinder {
    protected T target;

    @UiThread
    public GroupMessageSendActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so layout
        // mismatches surface at bind time.
        target.editInputText = Utils.findRequiredViewAsType(source, R.id.edit_input_text, "field 'editInputText'", EditText.class);
        target.namesText = Utils.findRequiredViewAsType(source, R.id.tv_names, "field 'namesText'", TextView.class);
        target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);

        Resources res = source.getResources();
        target.tipEmojiToolong = res.getString(R.string.tip_emoji_too_long);
        target.tipChatWordToolong = res.getString(R.string.tip_chat_word_too_long);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of being ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editInputText = null;
        target.namesText = null;
        target.tv_num = null;


        this.target = null;
    }
}
