package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.branoro.events.AccessChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A main tab whose views depend on the user's app access: they are set once the views exist and
 * again whenever the access list changes.
 */
public abstract class McBaseAccessFragment extends McBaseFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshAccessState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccessChangeEvent event) {
        if (getView() != null) {
            refreshAccessState();
        }
    }

    public abstract void refreshAccessState();
}
