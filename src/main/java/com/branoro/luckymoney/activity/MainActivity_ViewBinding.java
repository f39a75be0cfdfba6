/*
 * Wires MainActivity to its layout. It looks up nine required views, stores the leader button in
 * the activity's field, and gives each of the nine a debouncing click listener that calls the
 * matching package-private handler. It also copies the two action-sheet title strings from the
 * source view's resources. unbind nulls the one bound field, removes each listener and clears
 * target, and it throws if called again.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Only leaderView matches an activity field; the other eight are held here solely so unbind can
   * detach their listeners.
   */
  private View leaderView;

  private View backView;

  private View myLuckymoneyView;

  private View fightluckView;

  private View commonView;

  private View directionalView;

  private View introductionView;

  private View mySendView;

  private View myReceiveView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The leader button is the one view that is both a field and a click target, so it is looked
    // up once; castView then fails with the quoted text if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.lm_main_button_leader, "field 'lm_main_button_leader' and method 'clickLeader'");
    target.lm_main_button_leader = Utils.castView(view, R.id.lm_main_button_leader, "field 'lm_main_button_leader'", Button.class);
    leaderView = view;
    // A repeat tap arriving before this click has been handled is dropped, so a double tap starts
    // CreateActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickLeader();
      }
    });
    // Views bound only for clicks are never cast, since any View accepts a listener.
    view = Utils.findRequiredView(source, R.id.lm_main_back, "method 'clickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_luckymoney, "method 'clickMy'");
    myLuckymoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickMy();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_fightluck, "method 'clickFight'");
    fightluckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickFight();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_common, "method 'clickCommon'");
    commonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickCommon();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_directional, "method 'clickDir'");
    directionalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickDir();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_directional_luckymoney_introduction, "method 'clickDirIntroduction'");
    introductionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickDirIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_send_luckymoney, "method 'clickMySend'");
    mySendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickMySend();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_received_luckymoney, "method 'clickMyReceive'");
    myReceiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickMyReceive();
      }
    });

    // Set here so clickMy has both titles; unbind leaves them in place because strings hold no
    // view.
    Resources res = source.getResources();
    target.lm_my_send_luckymoney = res.getString(R.string.lm_my_send_luckymoney);
    target.lm_my_received_luckymoney = res.getString(R.string.lm_my_received_luckymoney);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulled so the activity no longer holds a view from the unbound layout.
    target.lm_main_button_leader = null;

    // Each listener captures target; removing it breaks the link from the view back to the
    // activity.
    leaderView.setOnClickListener(null);
    leaderView = null;
    backView.setOnClickListener(null);
    backView = null;
    myLuckymoneyView.setOnClickListener(null);
    myLuckymoneyView = null;
    fightluckView.setOnClickListener(null);
    fightluckView = null;
    commonView.setOnClickListener(null);
    commonView = null;
    directionalView.setOnClickListener(null);
    directionalView = null;
    introductionView.setOnClickListener(null);
    introductionView = null;
    mySendView.setOnClickListener(null);
    mySendView = null;
    myReceiveView.setOnClickListener(null);
    myReceiveView = null;

    this.target = null;
  }
}
