/*
 * Binds the views of the contact card layout to VCardActivity's fields and routes taps on ten of
 * them to the activity's handler methods. The constructor looks up every view in the given source
 * view, casting where a field has a specific widget type, and keeps each clickable view in a
 * private field. unbind later uses those fields to detach the listeners, then clears the
 * activity's view fields and its own target, so a binding can be unbound only once.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Generic over T, so the binding also serves subclasses of VCardActivity. target is protected,
 * which lets subclass bindings reach it, and it is null once unbind has run.
 */
public class VCardActivity_ViewBinding<T extends VCardActivity> implements Unbinder {
  protected T target;

  /**
   * The ten view fields of this class keep only the views that got a click listener, so unbind can
   * remove those listeners. Views bound without a handler are not kept here.
   */
  private View viewActionMore;

  private View viewImgRightArrow;

  private View viewViewBack;

  private View viewTvStartChat;

  private View viewAddOrDel;

  private View viewMobileCall;

  private View viewEmailIv;

  private View viewPhoneCall;

  private View viewPhoneNoCall;

  private View viewWorkNoCall;

  @UiThread
  public VCardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that is both stored in a field and given a listener.
    View view;
    // Views bound with findRequiredViewAsType get no listener and are not kept by this class; only
    // the activity's field points at them.
    target.nav_head_img = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'nav_head_img'", ImageView.class);
    target.nav_name = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'nav_name'", TextView.class);
    target.employee = Utils.findRequiredViewAsType(source, R.id.employee, "field 'employee'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.nav_sex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'nav_sex'", ImageView.class);
    target.nav_signature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'nav_signature'", TextView.class);
    target.nav_qr_code = Utils.findRequiredViewAsType(source, R.id.nav_qr_code, "field 'nav_qr_code'", ImageView.class);
    // The id for this one comes from the com.branoro.wrap R class, not this module's R, yet it is
    // still required in the layout inflated into source.
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.action_more, "field 'action_more' and method 'clickActionMore'");
    target.action_more = Utils.castView(view, com.branoro.wrap.R.id.action_more, "field 'action_more'", ImageView.class);
    viewActionMore = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has finished
    // with the previous debounced click, so a fast double tap calls clickActionMore once. The same
    // holds for every listener below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickActionMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_right_arrow, "field 'img_right_arrow' and method 'clickQrCode'");
    target.img_right_arrow = Utils.castView(view, R.id.img_right_arrow, "field 'img_right_arrow'", ImageView.class);
    viewImgRightArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickQrCode();
      }
    });
    // view_back and add_or_del are stored as plain View, so they need no cast, unlike the
    // ImageView and TextView fields.
    view = Utils.findRequiredView(source, R.id.view_back, "field 'view_back' and method 'clickBack'");
    target.view_back = view;
    viewViewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.container_employee = Utils.findRequiredView(source, R.id.container_employee, "field 'container_employee'");
    target.tv_add_or_del = Utils.findRequiredViewAsType(source, R.id.tv_add_or_del, "field 'tv_add_or_del'", TextView.class);
    target.container_job_position = Utils.findRequiredView(source, R.id.container_job_position, "field 'container_job_position'");
    view = Utils.findRequiredView(source, R.id.tv_start_chat, "field 'tv_start_chat' and method 'clickSendMessage'");
    target.tv_start_chat = Utils.castView(view, R.id.tv_start_chat, "field 'tv_start_chat'", TextView.class);
    viewTvStartChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSendMessage();
      }
    });
    target.start_chat = Utils.findRequiredView(source, R.id.start_chat, "field 'start_chat'");
    view = Utils.findRequiredView(source, R.id.add_or_del, "field 'add_or_del' and method 'clickAddFriend'");
    target.add_or_del = view;
    viewAddOrDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAddFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_call, "field 'mobile_call' and method 'clickMobileCall'");
    target.mobile_call = Utils.castView(view, R.id.mobile_call, "field 'mobile_call'", ImageView.class);
    viewMobileCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMobileCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_iv, "field 'email_iv' and method 'sendEmail'");
    target.email_iv = Utils.castView(view, R.id.email_iv, "field 'email_iv'", ImageView.class);
    viewEmailIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_call, "field 'phone_call' and method 'clickPhoneCall'");
    target.phone_call = Utils.castView(view, R.id.phone_call, "field 'phone_call'", ImageView.class);
    viewPhoneCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPhoneCall();
      }
    });
    // This call icon is bound without a listener, unlike its neighbours, so taps on it reach no
    // handler from this class.
    target.midea_cornet_call = Utils.findRequiredViewAsType(source, R.id.midea_cornet_call, "field 'midea_cornet_call'", ImageView.class);
    // phone_no_call and work_no_call share clickCall, and each passes the clicked view v. That
    // argument is all clickCall gets to tell the two apart.
    view = Utils.findRequiredView(source, R.id.phone_no_call, "field 'phone_no_call' and method 'clickCall'");
    target.phone_no_call = Utils.castView(view, R.id.phone_no_call, "field 'phone_no_call'", ImageView.class);
    viewPhoneNoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCall(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.work_no_call, "field 'work_no_call' and method 'clickCall'");
    target.work_no_call = Utils.castView(view, R.id.work_no_call, "field 'work_no_call'", ImageView.class);
    viewWorkNoCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCall(v);
      }
    });
    target.phone_no = Utils.findRequiredViewAsType(source, R.id.phone_no, "field 'phone_no'", TextView.class);
    target.work_no = Utils.findRequiredViewAsType(source, R.id.work_no, "field 'work_no'", TextView.class);
    target.work_address = Utils.findRequiredViewAsType(source, R.id.work_address, "field 'work_address'", TextView.class);
    target.job_position = Utils.findRequiredViewAsType(source, R.id.job_position, "field 'job_position'", TextView.class);
    // The remaining lookups are containers and rows bound as plain View with no cast.
    target.img_modify_my_head = Utils.findRequiredView(source, R.id.img_modify_my_head, "field 'img_modify_my_head'");
    target.view_mobile = Utils.findRequiredView(source, R.id.view_mobile, "field 'view_mobile'");
    target.view_email = Utils.findRequiredView(source, R.id.view_email, "field 'view_email'");
    target.view_telephone = Utils.findRequiredView(source, R.id.view_telephone, "field 'view_telephone'");
    target.view_phone_no = Utils.findRequiredView(source, R.id.view_phone_no, "field 'view_phone_no'");
    target.view_work_no = Utils.findRequiredView(source, R.id.view_work_no, "field 'view_work_no'");
    target.view_work_address = Utils.findRequiredView(source, R.id.view_work_address, "field 'view_work_address'");
    target.vitae_ll = Utils.findRequiredView(source, R.id.vitae_ll, "field 'vitae_ll'");
    target.account_ll = Utils.findRequiredView(source, R.id.account_ll, "field 'account_ll'");
    target.ll_vcard_ext = Utils.findRequiredView(source, R.id.ll_vcard_ext, "field 'll_vcard_ext'");
    target.ll_1 = Utils.findRequiredView(source, R.id.ll_1, "field 'll_1'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every view field the constructor set on the activity, so after unbinding the activity
    // no longer references these views.
    target.nav_head_img = null;
    target.nav_name = null;
    target.employee = null;
    target.account = null;
    target.nav_sex = null;
    target.nav_signature = null;
    target.nav_qr_code = null;
    target.action_more = null;
    target.img_right_arrow = null;
    target.view_back = null;
    target.department = null;
    target.phone = null;
    target.mobile = null;
    target.email = null;
    target.container_employee = null;
    target.tv_add_or_del = null;
    target.container_job_position = null;
    target.tv_start_chat = null;
    target.start_chat = null;
    target.add_or_del = null;
    target.mobile_call = null;
    target.email_iv = null;
    target.phone_call = null;
    target.midea_cornet_call = null;
    target.phone_no_call = null;
    target.work_no_call = null;
    target.phone_no = null;
    target.work_no = null;
    target.work_address = null;
    target.job_position = null;
    target.img_modify_my_head = null;
    target.view_mobile = null;
    target.view_email = null;
    target.view_telephone = null;
    target.view_phone_no = null;
    target.view_work_no = null;
    target.view_work_address = null;
    target.vitae_ll = null;
    target.account_ll = null;
    target.ll_vcard_ext = null;
    target.ll_1 = null;

    // These fields are non-null here, because the constructor either set all of them or threw.
    // Each listener is an anonymous class that captures target. Detaching it stops the view from
    // keeping the activity reachable through that listener.
    viewActionMore.setOnClickListener(null);
    viewActionMore = null;
    viewImgRightArrow.setOnClickListener(null);
    viewImgRightArrow = null;
    viewViewBack.setOnClickListener(null);
    viewViewBack = null;
    viewTvStartChat.setOnClickListener(null);
    viewTvStartChat = null;
    viewAddOrDel.setOnClickListener(null);
    viewAddOrDel = null;
    viewMobileCall.setOnClickListener(null);
    viewMobileCall = null;
    viewEmailIv.setOnClickListener(null);
    viewEmailIv = null;
    viewPhoneCall.setOnClickListener(null);
    viewPhoneCall = null;
    viewPhoneNoCall.setOnClickListener(null);
    viewPhoneNoCall = null;
    viewWorkNoCall.setOnClickListener(null);
    viewWorkNoCall = null;

    // Clearing target last is what makes the check above reject a later call.
    this.target = null;
  }
}
