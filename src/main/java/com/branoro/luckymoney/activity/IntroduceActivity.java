/*
 * Shows the directional lucky-money introduction screen: it inflates its layout, lets ButterKnife
 * fill the title string, tints the status bar, and sets that string as the action bar title.
 */
package com.branoro.luckymoney.activity;

import android.os.Bundle;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.luckymoney.R;

public class IntroduceActivity extends BaseActivity {
  @BindString(R.string.lm_directional_luckymoney_introduction)
  String lm_directional_luckymoney_introduction;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lm_introduction);
    ButterKnife.bind(this);
    StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
    // Relies on ButterKnife.bind above having filled the string field; before that call the field
    // is null.
    getCustomActionBar().setTitle(lm_directional_luckymoney_introduction);
  }
}
