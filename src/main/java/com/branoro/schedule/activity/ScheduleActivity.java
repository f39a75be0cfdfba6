/*
 * Shows one user's calendar: the uid comes from the "uid" extra, falling back to the signed-in
 * user when it is missing or empty, and is handed to a CalendarFragment placed in a container
 * built in code. The title is the "userName" extra if given, else a default that the sticky
 * Message2 event then replaces with the shown month or week. The uid field is shared state: isMine
 * compares it with the signed-in user to decide which menu items exist, and the list entry passes
 * it on.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.branoro.schedule.R;
import com.branoro.schedule.ScheduleResult2;
import com.branoro.schedule.fragment.CalendarFragment;
import com.branoro.schedule.util.FragmentUtil2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Calendar of a user ("uid", default: me) in month and week view with the chosen day's items.
 * For my own calendar the menu opens the list view, a new item, and the two share lists.
 */
public class ScheduleActivity extends MdBaseActivity {

    /**
     * Menu item ids; each must differ from the others, since onOptionsItemSelected tells the items
     * apart only by these values.
     */
    private static final int MENU_LIST = 1;
    private static final int MENU_ADD = 2;
    private static final int MENU_SHARE = 3;
    private static final int MENU_SHARED_TO_ME = 4;

    String uid;
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id because the fragment is added into R.id.container_list;
        // without it the fragment has no view to attach to.
        container.setId(R.id.container_list);
        setContentView(container);
        uid = getIntent().getStringExtra("uid");
        userName = getIntent().getStringExtra("userName");
        // TextUtils.isEmpty treats both a missing extra (null) and "" as absent, so either falls
        // back to the signed-in user.
        if (TextUtils.isEmpty(uid)) {
            uid = application.getMcUser().getUid();
        }
        getCustomActionBar().setTitle(TextUtils.isEmpty(userName) ? "日程" : userName);
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        // The fragment gets the resolved uid, never null or empty, through its arguments.
        args.putString("uid", uid);
        fragment.setArguments(args);
        FragmentUtil2.addFragment(getSupportFragmentManager(), fragment, R.id.container_list);
    }

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_schedule_actionbar;
    }

    boolean isMine() {
        // TextUtils.equals tolerates null on either side, so a null uid yields false instead of
        // throwing.
        return TextUtils.equals(uid, application.getMcUser().getUid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_LIST, 0, "列表");
        // Another user's calendar gets only the list entry; add and the two share lists appear
        // only for the signed-in user's own calendar.
        if (isMine()) {
            menu.add(0, MENU_ADD, 1, "新建");
            menu.add(0, MENU_SHARE, 2, "共享我的日程");
            menu.add(0, MENU_SHARED_TO_ME, 3, "查看他人日程");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LIST:
                // Passes the same uid so the list shows the user whose calendar is open.
                startActivity(new Intent(this, ScheduleListActivity.class).putExtra("uid", uid));
                return true;
            case MENU_ADD:
                // No extra is passed, so the editor gets no existing item to edit.
                startActivity(new Intent(this, MeetingEditActivity.class));
                return true;
            case MENU_SHARE:
                startActivity(new Intent(this, ShareUserListActivity.class)
                        .putExtra(ShareUserListActivity.EXTRA_TYPE, ShareUserListActivity.TYPE_MY_SHARE));
                return true;
            case MENU_SHARED_TO_ME:
                startActivity(new Intent(this, ShareUserListActivity.class)
                        .putExtra(ShareUserListActivity.EXTRA_TYPE, ShareUserListActivity.TYPE_SHARE_TO_ME));
                return true;
        }
        // Ids not matched above are passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The month or week page the calendar shows, e.g. "2024年3月", as the title.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ScheduleResult2.Message2 message) {
        // A title from userName is kept; only the default title follows the shown page.
        if (TextUtils.isEmpty(userName)) {
            getCustomActionBar().setTitle(message.getText());
        }
    }
}
