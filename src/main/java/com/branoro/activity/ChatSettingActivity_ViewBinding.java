/*
 * Connects the header, row, label and switch views of a ChatSettingActivity to its fields from one
 * inflated layout, and routes clicks on the no-receive-mode row to the activity's selectRecMode.
 * The constructor fetches each required id and throws if one is missing or has the wrong type.
 * unbind clears every field, detaches the click listener from the row it kept, and drops the
 * target last. Both the constructor and unbind run on the UI thread, and unbind may run only once.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.HorizontalListView;
import com.branoro.widget.MideaScrollView;

public class ChatSettingActivity_ViewBinding<T extends ChatSettingActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the activity field so that unbind can still reach the row and remove its
   * listener after that field is nulled.
   */
  private View noRecModeView;

  @UiThread
  public ChatSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted text names the field in that error.
    target.text_chat_setting_type = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_type, "field 'text_chat_setting_type'", TextView.class);
    target.text_chat_setting_member = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_member, "field 'text_chat_setting_member'", TextView.class);
    target.group_destroy = Utils.findRequiredViewAsType(source, R.id.group_destroy, "field 'group_destroy'", Button.class);
    target.group_quit = Utils.findRequiredViewAsType(source, R.id.group_quit, "field 'group_quit'", Button.class);
    // Some ids here come from com.branoro.R or com.branoro.wrap.R rather than com.branoro.connect.R.
    // Keep them in step with the activity's annotations.
    target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", HorizontalListView.class);
    // Views that are only shown or clicked are bound as plain View, so no widget type is checked
    // for them.
    target.view_chat_setting_name = Utils.findRequiredView(source, R.id.view_chat_setting_name, "field 'view_chat_setting_name'");
    target.chat_setting_name = Utils.findRequiredViewAsType(source, R.id.chat_setting_name, "field 'chat_setting_name'", TextView.class);
    target.text_chat_setting_name = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_name, "field 'text_chat_setting_name'", TextView.class);
    target.chat_add = Utils.findRequiredView(source, com.branoro.wrap.R.id.chat_add, "field 'chat_add'");
    target.switch_chat_setting_no_disturb = Utils.findRequiredViewAsType(source, R.id.switch_chat_setting_no_disturb, "field 'switch_chat_setting_no_disturb'", CheckBox.class);
    target.to_change_icon = Utils.findRequiredView(source, R.id.to_change_icon, "field 'to_change_icon'");
    target.view_chat_setting_qr = Utils.findRequiredView(source, R.id.view_chat_setting_qr, "field 'view_chat_setting_qr'");
    target.chat_setting_member = Utils.findRequiredView(source, R.id.chat_setting_member, "field 'chat_setting_member'");
    target.view_chat_setting_no_disturb = Utils.findRequiredView(source, R.id.view_chat_setting_no_disturb, "field 'view_chat_setting_no_disturb'");
    target.view_invite_new_members = Utils.findRequiredView(source, R.id.view_invite_new_members, "field 'view_invite_new_members'");
    target.view_transfer_management = Utils.findRequiredView(source, R.id.view_transfer_management, "field 'view_transfer_management'");
    target.chat_setting_permissions = Utils.findRequiredView(source, R.id.chat_setting_permissions, "field 'chat_setting_permissions'");
    target.view_stick_top = Utils.findRequiredView(source, R.id.view_stick_top, "field 'view_stick_top'");
    target.view_chat_setting_top = Utils.findRequiredView(source, R.id.view_chat_setting_top, "field 'view_chat_setting_top'");
    target.view_cooperation_circle = Utils.findRequiredView(source, R.id.view_cooperation_circle, "field 'view_cooperation_circle'");
    target.text_chat_setting_permissions = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_permissions, "field 'text_chat_setting_permissions'", TextView.class);
    target.invite_rule_note = Utils.findRequiredViewAsType(source, R.id.invite_rule_note, "field 'invite_rule_note'", TextView.class);
    target.check_stick_top = Utils.findRequiredViewAsType(source, R.id.check_stick_top, "field 'check_stick_top'", CheckBox.class);
    target.group_name = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'", TextView.class);
    target.scroll_layout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'scroll_layout'", MideaScrollView.class);
    target.view_history_image = Utils.findRequiredView(source, R.id.view_history_image, "field 'view_history_image'");
    target.view_history_file = Utils.findRequiredView(source, R.id.view_history_file, "field 'view_history_file'");
    target.view_check_chat_record = Utils.findRequiredView(source, R.id.view_check_chat_record, "field 'view_check_chat_record'");
    target.img_back = Utils.findRequiredView(source, R.id.img_back, "field 'img_back'");
    target.view_chat_setting_clear = Utils.findRequiredView(source, R.id.view_chat_setting_clear, "field 'view_chat_setting_clear'");
    target.view_group_announcement = Utils.findRequiredView(source, R.id.view_group_announcement, "field 'view_group_announcement'");
    // The error text names both the field and selectRecMode, because this one view feeds a field
    // and a click handler.
    View view_chat_setting_no_rec_mode = Utils.findRequiredView(source, R.id.view_chat_setting_no_rec_mode, "field 'view_chat_setting_no_rec_mode' and method 'selectRecMode'");
    target.view_chat_setting_no_rec_mode = view_chat_setting_no_rec_mode;
    noRecModeView = view_chat_setting_no_rec_mode;
    // ButterKnife's debouncing listener ignores a click that arrives before its re-enable post has
    // run, so a quick double tap calls selectRecMode once.
    view_chat_setting_no_rec_mode.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectRecMode();
      }
    });
    target.view_team_header = Utils.findRequiredView(source, R.id.view_team_header, "field 'view_team_header'");
    target.img_group_head = Utils.findRequiredViewAsType(source, R.id.img_group_head, "field 'img_group_head'", ImageView.class);
    target.img_modify_group_head = Utils.findRequiredView(source, R.id.img_modify_group_head, "field 'img_modify_group_head'");
    target.rl_left_back = Utils.findRequiredView(source, R.id.rl_left_back, "field 'rl_left_back'");
    target.rl_title = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rl_title'", TextView.class);
    // Like chat_add above, this id comes from com.branoro.wrap.R.
    target.tv_rec_mode = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.tv_rec_mode, "field 'tv_rec_mode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; throwing here also keeps the listener cleanup below
    // from running on the already-nulled row.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the views be collected while the activity object lives on; any code
    // that reads these fields afterwards gets null.
    target.text_chat_setting_type = null;
    target.text_chat_setting_member = null;
    target.group_destroy = null;
    target.group_quit = null;
    target.listView = null;
    target.view_chat_setting_name = null;
    target.chat_setting_name = null;
    target.text_chat_setting_name = null;
    target.chat_add = null;
    target.switch_chat_setting_no_disturb = null;
    target.to_change_icon = null;
    target.view_chat_setting_qr = null;
    target.chat_setting_member = null;
    target.view_chat_setting_no_disturb = null;
    target.view_invite_new_members = null;
    target.view_transfer_management = null;
    target.chat_setting_permissions = null;
    target.view_stick_top = null;
    target.view_chat_setting_top = null;
    target.view_cooperation_circle = null;
    target.text_chat_setting_permissions = null;
    target.invite_rule_note = null;
    target.check_stick_top = null;
    target.group_name = null;
    target.scroll_layout = null;
    target.view_history_image = null;
    target.view_history_file = null;
    target.view_check_chat_record = null;
    target.img_back = null;
    target.view_chat_setting_clear = null;
    target.view_group_announcement = null;
    target.view_chat_setting_no_rec_mode = null;
    target.view_team_header = null;
    target.img_group_head = null;
    target.img_modify_group_head = null;
    target.rl_left_back = null;
    target.rl_title = null;
    target.tv_rec_mode = null;

    // The listener captures the target, so removing it cuts the row's reference back to the
    // activity before this binding lets go of the row.
    noRecModeView.setOnClickListener(null);
    noRecModeView = null;

    // Cleared last; this is what the null check above uses to tell that the binding was already
    // released.
    this.target = null;
  }
}
