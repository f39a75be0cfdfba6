/*
 * Provides the link tab of the chat record screen. Once its views are set up, it shows only the
 * empty view. Its options menu adds an edit item whose title switches between cancel and edit with
 * the inherited edit mode. The bottom action bar is visible only while editing.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.branoro.connect.R;

public class ChatRecordLinkFragment extends ChatRecordBaseFragment {


    @BindView(R.id.btn_transmit)
    Button btnTransmit;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    @BindView(R.id.bottom_layout)
    View bottomLayout;
    @BindView(com.branoro.R.id.empty_layout)
    View emptyLayout;
    private int pageSize = 100;
    private int offset = 0;

    /**
     * Set only here and never changed in this class, so the edit item is always visible.
     */
    private boolean editEnabled = true;

    public static ChatRecordLinkFragment newInstance(String sid) {
        ChatRecordLinkFragment fragment = new ChatRecordLinkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        emptyLayout.setVisibility(View.VISIBLE);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat_record_link;
    }


    @Override
    protected void refreshActionBar() {
        super.refreshActionBar();
        bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_record_edit, menu);

        MenuItem item = menu.findItem(R.id.action_edit);
        // Reads "cancel" while in edit mode, so the same item is used to leave editing.
        item.setTitle(editMode ? com.melletix.k9.R.string.cancel : R.string.chat_record_edit);
        item.setVisible(editEnabled);

        // The superclass handler runs after the edit item has been inflated and configured.
        super.onCreateOptionsMenu(menu, inflater);
    }

}
