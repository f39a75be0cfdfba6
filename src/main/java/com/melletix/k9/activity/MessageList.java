/*
 * Builds the mailbox screen in code: a toolbar row (back, a centred title, search, compose) above
 * a frame that hosts a MessageListFragment for the LocalSearch passed in the intent.
 * actionDisplaySearch packs the search and the threading flag into the intent, and onCreate reads
 * the search back out. The search button copies the fragment's current mails, the INBOX folder
 * type and the first folder name into the DataStore singleton before it starts
 * MailSearchMailActivity, so that screen finds its input there.
 */
package com.melletix.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletix.k9.R;
import com.melletix.k9.fragment.MessageListFragment;
import com.melletix.k9.midea.DataStore;
import com.melletix.k9.midea.MailEvent;
import com.melletix.k9.midea.MailSearchMailActivity;
import com.melletix.k9.midea.StatusBarCompat;
import com.melletix.k9.search.LocalSearch;

/**
 * The mailbox: one folder's messages (MessageListFragment) under a bar with back, compose and search.
 */
public class MessageList extends AppCompatActivity {
    public static final String EXTRA_SEARCH = "search";
    public static final String EXTRA_NO_THREADING = "no_threading";
    /**
     * onCreate uses this fixed id both to tag the content frame and to look up the fragment. After
     * the system recreates the activity, the restored fragment is found again instead of a second
     * one being added.
     */
    private static final int CONTAINER_ID = 0x0b0c0001;

    private MessageListFragment mFragment;

    /**
     * When newTask is true, FLAG_ACTIVITY_NEW_TASK is added. Android needs that flag when the
     * caller's context is not an Activity.
     */
    public static void actionDisplaySearch(Context context, LocalSearch search, boolean noThreading, boolean newTask) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_SEARCH, search);
        intent.putExtra(EXTRA_NO_THREADING, noThreading);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        // Declared final so the search button's listener can read its folder names when it is
        // clicked.
        final LocalSearch search = (LocalSearch) getIntent().getSerializableExtra(EXTRA_SEARCH);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(getResources().getColor(R.color.toolBarColor));
        TextView back = barButton("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = barButton("收件箱");
        title.setGravity(Gravity.CENTER);
        TextView searchButton = barButton("搜索");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mails are read at click time, so DataStore holds the list as the fragment
                // shows it at that moment.
                DataStore.getInstance().setList(mFragment.getMails());
                DataStore.getInstance().setType(MailEvent.FolderType.INBOX);
                // If the search has no folder names, null is stored instead of calling get(0) on
                // an empty list. For folders [A, B], only A is stored.
                DataStore.getInstance().setFolderName(search.getFolderNames().isEmpty() ? null : search.getFolderNames().get(0));
                startActivity(new Intent(MessageList.this, MailSearchMailActivity.class));
            }
        });
        TextView compose = barButton("写邮件");
        compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MessageList.this, MessageCompose.class));
            }
        });
        bar.addView(back);
        // Zero width with weight 1 gives the title all the width left between back and the
        // right-hand buttons, so its centred text sits in that gap.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(searchButton);
        bar.addView(compose);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTAINER_ID);
        // Height 0 with weight 1 makes the fragment frame fill everything below the bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // A fragment restored from saved state is reused, so a new one is created only on the
        // first launch.
        mFragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        if (mFragment == null) {
            mFragment = MessageListFragment.newInstance(search);
            // commitNow adds the fragment synchronously, so mFragment is attached before onCreate
            // returns and the search button can call getMails on it.
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, mFragment).commitNow();
        }
    }

    /**
     * Padding values passed to setPadding are pixels, not dp.
     */
    private TextView barButton(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setPadding(24, 28, 24, 28);
        return view;
    }
}
