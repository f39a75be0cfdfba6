/*
 * Acts as the entry screen of the lucky-money feature and routes each button tap to another
 * activity. The fight-luck, common and directional buttons start CreateActivity with a
 * RedEnvelopeType under "type", and the leader button also sets "isLeader". The my-lucky-money
 * button opens an action sheet whose two entries lead to the sent and received lists, which also
 * have their own buttons. Handlers are package-private so the generated binding class can call
 * them.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.widget.ActionSheet;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.type.RedEnvelopeType;

public class MainActivity extends BaseActivity {
  /**
   * Titles for the two action-sheet entries; ButterKnife.bind fills them during onCreate.
   */
  @BindString(R.string.lm_my_send_luckymoney)
  String lm_my_send_luckymoney;
  @BindString(R.string.lm_my_received_luckymoney)
  String lm_my_received_luckymoney;
  @BindView(R.id.lm_main_button_leader)
  Button lm_main_button_leader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate so the flag is already in place when the base class's
    // onCreate runs.
    noActionBar = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lm_main);
    ButterKnife.bind(this);
    StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
  }

  @OnClick(R.id.lm_main_back)
  void clickBack() {
    finish();
  }

  @OnClick(R.id.lm_main_my_luckymoney)
  void clickMy() {
    // Dismissal, whether by cancel or otherwise, needs no action here.
    ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
      @Override
      public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

      }

      @Override
      public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index follows the order of setOtherButtonTitles: 0 is the sent list and 1 the
        // received list; any other index is ignored.
        switch (index) {
          case 0:
            startActivity(new Intent(MainActivity.this, SendedActivity.class));
            break;
          case 1:
            startActivity(new Intent(MainActivity.this, ReceivedActivity.class));
            break;
          default:
            break;
        }
      }
    };
    // Tapping outside the sheet also dismisses it.
    ActionSheet.createBuilder(this, getSupportFragmentManager())
            .setCancelButtonTitle(R.string.cancel)
            .setOtherButtonTitles(lm_my_send_luckymoney, lm_my_received_luckymoney)
            .setCancelableOnTouchOutside(true)
            .setListener(listener).build()
            .show();
  }

  @OnClick(R.id.lm_main_button_fightluck)
  void clickFight() {
    Intent intent = new Intent(this, CreateActivity.class);
    // The enum is passed as a Serializable under the "type" key.
    intent.putExtra("type", RedEnvelopeType.Lucky);
    startActivity(intent);
  }

  @OnClick(R.id.lm_main_button_common)
  void clickCommon() {
    Intent intent = new Intent(this, CreateActivity.class);
    intent.putExtra("type", RedEnvelopeType.Common);
    startActivity(intent);
  }

  @OnClick(R.id.lm_main_button_directional)
  void clickDir() {
    Intent intent = new Intent(this, CreateActivity.class);
    intent.putExtra("type", RedEnvelopeType.Direct);
    startActivity(intent);
  }

  @OnClick(R.id.lm_main_directional_luckymoney_introduction)
  void clickDirIntroduction() {
    startActivity(new Intent(this, IntroduceActivity.class));
  }

  @OnClick(R.id.lm_main_button_leader)
  void clickLeader() {
    // Leader mode reuses the Lucky type; the added isLeader=true is the only difference from
    // clickFight.
    Intent intent = new Intent(this, CreateActivity.class);
    intent.putExtra("type", RedEnvelopeType.Lucky);
    intent.putExtra("isLeader", true);
    startActivity(intent);
  }

  @OnClick(R.id.lm_main_my_send_luckymoney)
  void clickMySend() {
    startActivity(new Intent(this, SendedActivity.class));
  }

  @OnClick(R.id.lm_main_my_received_luckymoney)
  void clickMyReceive() {
    startActivity(new Intent(this, ReceivedActivity.class));
  }
}
