/*
 * Shows one schedule item, passed as a Serializable "fdid" extra, in a ScheduleInfoFragment, and
 * finishes at once when that extra is missing. The item is held here and exposed through getFdID.
 * The edit and delete menu actions act only for the item's creator: edit opens the editor with the
 * item, and delete is handed to the fragment. After the activity comes back to the front,
 * onRestart asks the fragment to reload the item by its ucalendarid.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.branoro.schedule.R;
import com.branoro.schedule.fragment.ScheduleInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.FragmentUtil2;

/**
 * One schedule item (the UnitsBean under "fdid"): its details, and for its creator edit and
 * delete.
 */
public class ScheduleEditInfoActivity extends MdBaseActivity {

    private static final int MENU_EDIT = 1;
    private static final int MENU_DELETE = 2;

    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    private ScheduleInfoFragment scheduleInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container_meeting_info);
        setContentView(container);
        item = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) getIntent().getSerializableExtra("fdid");
        // Without an item there is nothing to show; returning skips the title and fragment setup,
        // so scheduleInfoFragment stays null.
        if (item == null) {
            finish();
            return;
        }
        getCustomActionBar().setTitle("日程详情");
        scheduleInfoFragment = new ScheduleInfoFragment();
        FragmentUtil2.replaceFragment(getSupportFragmentManager(), scheduleInfoFragment, R.id.container_meeting_info);
    }

    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID() {
        return item;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the editor: show the saved values
        scheduleInfoFragment.loadUserCalendar(item.getUcalendarid());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_EDIT, 0, "编辑");
        menu.add(0, MENU_DELETE, 1, "删除");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == MENU_EDIT || id == MENU_DELETE) {
            // Both actions share this creator check: the signed-in uid must equal the item's
            // userid, compared null-tolerantly; otherwise a toast is shown instead.
            if (!TextUtils.equals(application.getMcUser().getUid(), item.getUserid())) {
                Toast.makeText(context, "您不是该日程的创建者,无法修改!", Toast.LENGTH_SHORT).show();
            } else if (id == MENU_EDIT) {
                // The editor receives the same item under "fdid".
                startActivity(new Intent(context, MeetingEditActivity.class).putExtra("fdid", item));
            } else {
                // Deleting is left to the fragment that shows the item.
                scheduleInfoFragment.onDeleteClick();
            }
            // Returns true even when refused, so the selection counts as handled.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
