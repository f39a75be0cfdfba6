/*
 * Hosts a GroupChooseFragment inside the my_group_frame container. After ButterKnife binds the
 * views in onCreateView, setupTabs creates the child through the overridable createGroupChooser
 * and reads four label strings. It then replaces the frame's content using the child fragment
 * manager.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.connect.R;
import com.branoro.utils.FragmentUtil;
import com.branoro.widget.NestRadioGroup;

public class GroupAndDiscussionChooseFragment extends McBaseChooserFragment{

    @BindView(R.id.my_group_frame)
    FrameLayout my_group_frame;
    @BindView(R.id.tabs)
    NestRadioGroup tabs;
    GroupChooseFragment groupChooseFragment;

    String groupChatLabel;
    String groupTitle;
    String discussionAddLabel;
    String groupAddLabel;

    public static GroupAndDiscussionChooseFragment newInstance() {
        return new GroupAndDiscussionChooseFragment();
    }

    /**
     * Intentionally empty: this screen reloads nothing when asked to refresh.
     */
    @Override
    public void refreshData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_discussion, container, false);
        ButterKnife.bind(this, view);
        setupTabs();
        return view;
    }

    void setupTabs() {
        createGroupChooser();
        groupChatLabel = getString(R.string.groupchat);
        groupTitle = getString(R.string.group_title);
        discussionAddLabel = getString(R.string.discussion_add);
        groupAddLabel = getString(R.string.group_add);
        FragmentUtil.replaceFragment(getChildFragmentManager(), groupChooseFragment, R.id.my_group_frame);
    }

    /**
     * Subclasses may override this to supply a different chooser. It must assign
     * groupChooseFragment, because setupTabs passes that field to replaceFragment immediately
     * afterwards.
     */
    protected void createGroupChooser() {
        groupChooseFragment = new GroupChooseFragment();
    }


}
