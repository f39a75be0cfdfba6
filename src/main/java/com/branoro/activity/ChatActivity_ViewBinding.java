/*
 * Wires the chat screen's input, tips, unread, new-message, toolbar and panel views into a
 * ChatActivity and releases them again. The constructor stores the target and fills every field
 * through a required lookup. Ids come from three R classes: com.branoro.wrap.R for the input text,
 * com.branoro.R for image and add, and com.branoro.connect.R for the rest. unbind sets the same 24
 * fields back to null and then the target, so a second call throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;
import com.rockerhieu.emojicon.EmojiconEditText;

public class ChatActivity_ViewBinding<T extends ChatActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ChatActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The input field is cast to EmojiconEditText, so the layout must use that widget class or
        // binding throws.
        target.edit_input_text = Utils.findRequiredViewAsType(source, R.id.edit_input_text, "field 'edit_input_text'", EmojiconEditText.class);
        // Untyped lookups return a plain View, so only the AsType calls can fail on a wrong widget
        // class, while every lookup still throws when its id is absent.
        target.button_send = Utils.findRequiredView(source, com.branoro.connect.R.id.button_send, "field 'button_send'");
        target.chat_tips_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_tips_layout, "field 'chat_tips_layout'");
        // The tips head image and the unread and new-message counters are cast to ImageView and
        // TextView.
        target.chat_tips_head_iv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.chat_tips_head_iv, "field 'chat_tips_head_iv'", ImageView.class);
        target.chat_unread_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_unread_layout, "field 'chat_unread_layout'");
        target.chat_unread_tv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.chat_unread_tv, "field 'chat_unread_tv'", TextView.class);
        target.chat_new_msg_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_new_msg_layout, "field 'chat_new_msg_layout'");
        target.chat_new_msg_tv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.chat_new_msg_tv, "field 'chat_new_msg_tv'", TextView.class);
        // The six toolbar toggles are bound as CheckBox, so each needs a checkable widget in the
        // layout.
        target.btn_record = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_record, "field 'btn_record'", CheckBox.class);
        target.btn_image = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_image, "field 'btn_image'", CheckBox.class);
        target.btn_camera = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_camera, "field 'btn_camera'", CheckBox.class);
        target.btn_expression = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_expression, "field 'btn_expression'", CheckBox.class);
        target.btn_add = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_add, "field 'btn_add'", CheckBox.class);
        target.btn_file = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.btn_file, "field 'btn_file'", CheckBox.class);
        target.record = Utils.findRequiredView(source, com.branoro.connect.R.id.record, "field 'record'");
        // image and add resolve through com.branoro.R, unlike their neighbours record and camera,
        // so those two ids must exist in that resource class for the lookup to match.
        target.image = Utils.findRequiredView(source, com.branoro.R.id.image, "field 'image'");
        target.camera = Utils.findRequiredView(source, com.branoro.connect.R.id.camera, "field 'camera'");
        target.add = Utils.findRequiredView(source, com.branoro.R.id.add, "field 'add'");
        // The remaining panels are plain View lookups from com.branoro.connect.R.
        target.emojicons = Utils.findRequiredView(source, com.branoro.connect.R.id.emojicons, "field 'emojicons'");
        target.chat_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_layout, "field 'chat_layout'");
        target.chat_record_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_record_layout, "field 'chat_record_layout'");
        target.chat_add_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_add_layout, "field 'chat_add_layout'");
        target.chat_file_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_file_layout, "field 'chat_file_layout'");
        target.chat_fav_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.chat_fav_layout, "field 'chat_fav_layout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, and this check makes a repeat call fail with an
        // exception instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling each field drops the binding's hold on the activity's views once it is released.
        target.edit_input_text = null;
        target.button_send = null;
        target.chat_tips_layout = null;
        target.chat_tips_head_iv = null;
        target.chat_unread_layout = null;
        target.chat_unread_tv = null;
        target.chat_new_msg_layout = null;
        target.chat_new_msg_tv = null;
        target.btn_record = null;
        target.btn_image = null;
        target.btn_camera = null;
        target.btn_expression = null;
        target.btn_add = null;
        target.btn_file = null;
        target.record = null;
        target.image = null;
        target.camera = null;
        target.add = null;
        target.emojicons = null;
        target.chat_layout = null;
        target.chat_record_layout = null;
        target.chat_add_layout = null;
        target.chat_file_layout = null;
        target.chat_fav_layout = null;

        // Cleared last, which is what makes the null check above reject a second unbind.
        this.target = null;
    }
}
