package com.branoro.fragment;

import android.support.v4.app.FragmentActivity;

/**
 * A page of a chooser activity. The activity calls refreshView (or refresh) after its selection
 * changed; each page overrides the hook for what it redraws.
 */
public class McBaseChooserFragment extends McBaseFragment {

    public void refreshView() {
        refresh();
    }

    public void refresh() {
        refreshList();
        refreshData();
        refreshAdapter();
        refreshSelectedList();
    }

    public void refreshList() {
    }

    public void refreshData() {
    }

    public void refreshAdapter() {
    }

    public void refreshSelectedList() {
    }

    /**
     * Called when the selection is emptied; pages that keep a selection of their own clear it.
     */
    public void onNoneSelected() {
    }

    /**
     * Closes the whole chooser.
     */
    public void closeChooser() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
