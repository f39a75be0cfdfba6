/*
 * Shows a single calendar entry and offers edit and cancel actions from a bubble popup under the
 * toolbar's more item. onCreate reads the entry from the "fdid" extra, binds views and places a
 * MeetingInfoFragment into the info container. onResume then asks that fragment to load the
 * calendar by the entry's calendar id; the onCreate order guarantees the fragment exists by then.
 * Edit and cancel are each allowed only when the current user's uid equals the entry's user id;
 * otherwise a fixed toast is shown and nothing else happens.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.melletix.k9.R;
import com.branoro.schedule.fragment.MeetingInfoFragment;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.FragmentUtil2;

public class MeetingEditInfoActivity extends MdBaseActivity{
    @BindView(com.branoro.schedule.R.id.container_meeting_info)
    View container_meeting_info;
    @BindView(com.branoro.schedule.R.id.container_meeting_edit)
       View container_meeting_edit;

    /**
     * The entry passed in by the caller; editing forwards this same object to MeetingEditActivity
     * under the same "fdid" key.
     */
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    private MeetingInfoFragment meetingInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_meeting_edit_info);
        ButterKnife.bind(this);
        // onResume and both bubble handlers read this entry, so callers must supply a serialisable
        // entry under "fdid".
        item = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) (getIntent().getSerializableExtra("fdid"));
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.branoro.schedule.R.menu.more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    void afterViews() {
        getCustomActionBar().setTitle(getString(com.branoro.schedule.R.string.meeting_info));
        meetingInfoFragment = new MeetingInfoFragment();
        FragmentUtil2.replaceFragment(getSupportFragmentManager(),meetingInfoFragment,com.branoro.schedule.R.id.container_meeting_info);
    }

    /**
     * Gives callers such as the hosted fragment the entry that was passed in; returns null when
     * none was.
     */
    public CalendarInfoResult.DataBean.CalendarsBean.UnitsBean getFdID(){
               return item !=null ? item : null;
    }

    @Override
    protected void onResume() {
        // This runs on every resume, including the return from the edit screen, so the shown
        // calendar is reloaded each time.
        meetingInfoFragment.loadCalendar(item.getUcalendarid());
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.branoro.schedule.R.id.action_more) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // A fresh bubble is inflated on each press of the more item; it is final so the edit
            // handler can hide it after starting the edit screen.
            final BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(com.branoro.schedule.R.layout.view_more_menu, null);
            bubbleLayout.findViewById(com.branoro.schedule.R.id.edit_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the creator may edit: the current user's uid must equal the entry's
                    // user id, compared with equals on the uid.
                    if(application.getMcUser().getUid().equals(MeetingEditInfoActivity.this.item.getUserid())){
                        Intent intent = new Intent(context, MeetingEditActivity.class);
                        intent.putExtra("fdid",MeetingEditInfoActivity.this.item);
                        startActivity(intent);
                        bubbleLayout.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(context,"您不是该日程的创建者,无法修改!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            bubbleLayout.findViewById(com.branoro.schedule.R.id.cancle_meeting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(application.getMcUser().getUid().equals(
                            MeetingEditInfoActivity.this.item.getUserid())){
                        // Deletion is handed to the fragment, but only after the same creator
                        // check as editing.
                        meetingInfoFragment.onDeleteClick();
                    }else{
                        Toast.makeText(context,"您不是该日程的创建者,无法修改!",Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // The popup is anchored to the view found under the action_more id in the window's
            // decor view, the same id the menu inflates.
            BubblePopupHelper.create(this, bubbleLayout).showAsDropDown(getWindow().getDecorView().findViewById(com.branoro.schedule.R.id.action_more));
            return true;
        }
        // Any other item is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
