/*
 * Lets the user pick a repeat cycle and returns it to the caller as the int extra "repeat" with
 * RESULT_OK. Four of the bound text views get click listeners: tv_time sends 0, tv_day 1, tv_week
 * 2 and tv_month 3, and each then finishes the screen. No current value is read from the intent,
 * so no option is shown as preselected.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.wrap.R;

public class RepeatCycleActivity extends MdBaseActivity {
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_day)
    TextView tv_day;
    @BindView(R.id.tv_week)
    TextView tv_week;
    @BindView(R.id.tv_month)
    TextView tv_month;
    @BindView(R.id.tv_custom)
    TextView tv_custom;
    CommonApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_repeat_cycle);
        ButterKnife.bind(this);
        // Required Butter Knife bindings throw before this point if a view is missing, so these
        // checks guard only the case where a field was left null.
        if (tv_time != null){
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTime();
                }
            });
        }
        if (tv_day != null){
            tv_day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickDay();
                }
            });
        }
        if (tv_week != null){
            tv_week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickWeek();
                }
            });
        }
        if (tv_month != null){
            tv_month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickMonth();
                }
            });
        }
        afterViews();
    }




    void afterViews() {
        application = (CommonApplication) getApplication();
        getCustomActionBar().setTitle("重复周期");

    }

    /**
     * The caller learns the choice only through this result intent; for example, tapping tv_week
     * gives repeat 2. Leaving by the back button returns RESULT_CANCELED with no extra.
     */
    void clickTime() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 0);
        setResult(RESULT_OK, intent);
        finish();
    }


    void clickDay() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    void clickWeek() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    void clickMonth() {
        Intent intent = new Intent();
        intent.putExtra("repeat", 3);
        setResult(RESULT_OK, intent);
        finish();
    }
}
