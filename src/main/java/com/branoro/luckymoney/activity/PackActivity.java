/*
 * Shows a packed envelope with close and send buttons and reports back to whichever activity
 * started it. onCreate reads type, isLeader, jid and quantity from the starting intent and hides
 * the send button in leader mode. On send it returns jid directly with RESULT_OK or, for
 * directional envelopes, first starts ChooseContactGroupActivity and passes its OK result through.
 * Close returns RESULT_CANCELED.
 */
package com.branoro.luckymoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.luckymoney.R;
import com.branoro.luckymoney.type.RedEnvelopeType;

public class PackActivity extends FragmentActivity {
  /**
   * Request code for ChooseContactGroupActivity; onActivityResult forwards only results that carry
   * it.
   */
  public static final int REQUEST_PACK = 100;
  @BindView(R.id.lm_pack_ok_send)
  ImageView lm_pack_ok_send;
  boolean isLeader;
  RedEnvelopeType type;
  String jid;
  int quantity;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lm_pack);
    ButterKnife.bind(this);
    type = (RedEnvelopeType) getIntent().getSerializableExtra("type");
    isLeader = getIntent().getBooleanExtra("isLeader", false);
    jid = getIntent().getStringExtra("jid");
    // quantity defaults to 0, and jid is null, when those extras are absent.
    quantity = getIntent().getIntExtra("quantity", 0);
    afterViews();
  }

  public void afterViews() {
    // Leader mode hides send, so close remains the only button that ends the screen.
    lm_pack_ok_send.setVisibility(isLeader ? View.GONE : View.VISIBLE);
  }

  @OnClick(R.id.lm_pack_ok_close)
  void clickClose() {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  @OnClick(R.id.lm_pack_ok_send)
  void clickSend() {
    // With a null or empty jid the tap does nothing and the screen stays open.
    if (!TextUtils.isEmpty(jid)) {
      if (type == RedEnvelopeType.Direct) {
        Intent intent = new Intent(this, ChooseContactGroupActivity.class);
        intent.putExtra("jid", jid);
        intent.putExtra("quantity", quantity);
        intent.putExtra("type", type);
        startActivityForResult(intent, REQUEST_PACK);
      } else {
        // Returns the jid in a new intent; the zero transition after finish closes the screen
        // without animation.
        setResult(Activity.RESULT_OK, new Intent().putExtra("jid", jid));
        finish();
        overridePendingTransition(0, 0);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any other result, including a cancel from the contact chooser, leaves this screen open so
    // the user can send again or close.
    if (resultCode == RESULT_OK && requestCode == REQUEST_PACK) {
      // The chooser's data becomes this activity's result unchanged.
      setResult(Activity.RESULT_OK, data);
      finish();
    }
  }
}
