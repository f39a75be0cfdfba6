/*
 * Lists every schedule item of one user by placing a ListFragment, given the uid as an argument,
 * in a FrameLayout built in code. Unlike the calendar screen, only a null uid extra falls back to
 * the signed-in user; an empty string is passed on as it is.
 */
package com.branoro.schedule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.ListFragment;
import com.branoro.schedule.util.FragmentUtil2;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * All items of a user ("uid", default: me) as one list.
 */
public class ScheduleListActivity extends MdBaseActivity {

    @BindView(R.id.container_list)
    View container_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container_list);
        setContentView(container);
        // Binding must follow setContentView, since container_list is found by the id just set on
        // the container.
        ButterKnife.bind(this);
        getCustomActionBar().setTitle("日程列表");
        String uid = getIntent().getStringExtra("uid");
        if (uid == null) {
            uid = application.getMcUser().getUid();
        }
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        FragmentUtil2.addFragment(getSupportFragmentManager(), fragment, R.id.container_list);
    }
}
