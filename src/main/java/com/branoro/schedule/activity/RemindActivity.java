/*
 * Lets the user pick a reminder lead time and returns it to the caller as the int extra "remind"
 * with RESULT_OK. The current value arrives as the int extra "fdid", which defaults to 0, and
 * afterViews ticks the checkbox that matches it. Each of the seven option views finishes the
 * screen with one fixed value: tv_no sends -1, tv_10 10, tv_20 20, tv_30 30, tv_1h 60, tv_2h 120
 * and tv_1d 1440. The same values are used both for the preselection and for the result.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;

public class RemindActivity extends MdBaseActivity {

    @BindView(R.id.checkbox)
    CheckBox checkBox;
    @BindView(R.id.checkbox1)
    CheckBox checkBox1;
    @BindView(R.id.checkbox2)
    CheckBox checkBox2;
    @BindView(R.id.checkbox3)
    CheckBox checkBox3;
    @BindView(R.id.checkbox4)
    CheckBox checkBox4;
    @BindView(R.id.checkbox5)
    CheckBox checkBox5;
    @BindView(R.id.checkbox6)
    CheckBox checkBox6;

    CommonApplication application;
    int remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        ButterKnife.bind(this);
        // The default of 0 matches no option, so no box is ticked when the extra is absent.
        remind=getIntent().getIntExtra("fdid",0);
        // These option views are looked up directly rather than bound. Each one is null-checked,
        // so a layout without one of them simply lacks that choice.
        View backbtn=findViewById(R.id.tv_no);
        View back10=findViewById(R.id.tv_10);
        View back20=findViewById(R.id.tv_20);
        View back30=findViewById(R.id.tv_30);
        View back1h=findViewById(R.id.tv_1h);
        View back2h=findViewById(R.id.tv_2h);
        View back1d=findViewById(R.id.tv_1d);
        if (backbtn!=null){
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTime();
                }
            });
        }
        if (back10!=null){
            back10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click10();
                }
            });
        }
        if (back20!=null){
            back20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click20();
                }
            });
        }
        if (back30!=null){
            back30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click30();
                }
            });
        }
        if (back1h!=null){
            back1h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click1h();
                }
            });
        }
        if (back2h!=null){
            back2h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click2h();
                }
            });
        }
        if (back1d!=null){
            back1d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click1d();
                }
            });
        }

        afterViews();
    }


    void afterViews() {
        application = (CommonApplication) getApplication();
        getCustomActionBar().setTitle("添加提醒");
        // Only the seven listed values tick a box; any other value, for example 0 or 45, leaves
        // every checkbox unticked.
        if (remind == -1) {
            checkBox.setChecked(true);
        }else if (remind == 10) {
            checkBox1.setChecked(true);
        }else if (remind == 20) {
            checkBox2.setChecked(true);
        }else if (remind == 30) {
            checkBox3.setChecked(true);
        }else if (remind == 60) {
            checkBox4.setChecked(true);
        }else if (remind == 120) {
            checkBox5.setChecked(true);
        }else if (remind == 1440) {
            checkBox6.setChecked(true);
        }
    }

    /**
     * Each click method builds a result intent holding only the "remind" extra, sets RESULT_OK and
     * finishes. For example, tapping tv_30 sends 30 back. Leaving by the back button sets no
     * result, so the caller gets RESULT_CANCELED.
     */
    void clickTime() {
        Intent intent = new Intent();
        intent.putExtra("remind", -1);
        setResult(RESULT_OK, intent);
        finish();
    }


    void click10() {
        Intent intent = new Intent();
        intent.putExtra("remind", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    void click20() {
        Intent intent = new Intent();
        intent.putExtra("remind", 20);
        setResult(RESULT_OK, intent);
        finish();
    }

    void click30() {
        Intent intent = new Intent();
        intent.putExtra("remind", 30);
        setResult(RESULT_OK, intent);
        finish();
    }

    void click1h() {
        Intent intent = new Intent();
        intent.putExtra("remind", 60);
        setResult(RESULT_OK, intent);
        finish();
    }

    void click2h() {
        Intent intent = new Intent();
        intent.putExtra("remind", 120);
        setResult(RESULT_OK, intent);
        finish();
    }
    void click1d() {
        Intent intent = new Intent();
        intent.putExtra("remind", 1440);
        setResult(RESULT_OK, intent);
        finish();
    }
}
