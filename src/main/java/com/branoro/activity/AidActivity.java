/*
 * Shows one aid session list chosen by an integer type from the launching intent. Type 1 puts a
 * SessionTeamFragment under the group-aid title, type 2 a SessionFragment under the sn-aid title,
 * and the type is passed to the fragment as aid_type. Opening and finishing the screen both clear
 * that type's unread list off the main thread and post a SessionChangeEvent. An
 * AidSessionRemoveEvent for the same type closes the screen.
 */
package com.branoro.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.branoro.bean.SessionBean;
import com.branoro.connect.R;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.fragment.SessionFragment;
import com.branoro.fragment.SessionTeamFragment;
import com.branoro.utils.FragmentUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AidActivity extends McBaseActivity {

    public static final String EXTRA_TYPE = "type";

    /**
     * Defaults to 0 when the intent lacks the extra, and is kept across recreation through the
     * saved state.
     */
    private Integer aidType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aid);
        ButterKnife.bind(this);
        fillExtras();
        afterView();
    }

    private void fillExtras() {
        if(getIntent() != null) {
            aidType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        }
    }

    private void afterView(){
        // The unread clear and the event are handed to application.doInBackground, so the fragment
        // set-up below does not wait for them.
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                SessionBean.getInstance().clearAidUnReadList(aidType);
                EventBus.getDefault().post(new SessionChangeEvent(null));
            }
        });

        SessionFragment fragment = null;
        switch (aidType){
            case 1: {
                getCustomActionBar().setTitle(R.string.session_group_aid);
                fragment = new SessionTeamFragment();
                break;
            }
            case 2: {
                getCustomActionBar().setTitle(R.string.session_sn_aid);
                fragment = new SessionFragment();
                break;
            }
        }
        Bundle bundle = new Bundle(); //利用这个 bundle对象来传递参数
        bundle.putInt("aid_type", aidType);

        fragment.setArguments(bundle); //将参数传递给fragment
        FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.container_session);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_TYPE, aidType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so afterView has already used the intent value; the restored
        // type only affects later event matching and finish.
        if (savedInstanceState != null) {
            aidType = savedInstanceState.getInt(EXTRA_TYPE, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidSessionRemoveEvent event) {
        if(event.getAidType() == aidType) {
            finish();
        }
    }

    @Override
    public void finish() {
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                SessionBean.getInstance().clearAidUnReadList(aidType);
                SessionChangeEvent event = new SessionChangeEvent(null);
                // Marked onlyMain, unlike the event posted when the screen opens.
                event.setOnlyMain(true);
                EventBus.getDefault().post(event);
            }
        });
        super.finish();
    }
}
