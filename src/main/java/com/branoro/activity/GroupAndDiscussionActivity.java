package com.branoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.branoro.bean.SessionBean;
import com.branoro.connect.R;
import com.branoro.fragment.GroupFragment;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.utils.FragmentUtil;
import com.branoro.widget.NestRadioGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;

/**
 * 我的群组: the groups I created or joined (GroupFragment). The tree has no separate discussion
 * list, so only the group tab is shown.
 */
public class GroupAndDiscussionActivity extends McBaseActivity {
    NestRadioGroup tabs;
    FrameLayout my_group_frame;
    FrameLayout my_discussion_frame;
    View group_line;
    View discussion_line;

    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_and_discussion);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(R.string.groupchat);
        tabs.setVisibility(View.GONE);
        my_discussion_frame.setVisibility(View.GONE);
        discussion_line.setVisibility(View.GONE);
        my_group_frame.setVisibility(View.VISIBLE);
        if (savedInstanceState == null) {
            FragmentUtil.replaceFragment(getSupportFragmentManager(), GroupFragment.newInstance(false, 0), R.id.my_group_frame);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A group created from here opens its chat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        if (!stopped && event.getData() != null) {
            SessionBean.getInstance().cacheTeamInfo(event.getData());
            ChatActivity.intent(this).sid(event.getData().getTeam_id()).name(event.getData().getName())
                    .uid(event.getData().getTeam_id()).start();
        }
    }
}
