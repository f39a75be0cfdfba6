/*
 * Shows a group's announcement and lets a permitted user edit and publish it, then mention the
 * other members in chat. onCreate reads the intent extras, and afterRegister requests the current
 * bulletin; the GetTeamBulletinEvent reply fills the text and an author-and-date line. The edit
 * menu item makes the input editable and swaps in a publish item. Publishing sends a new
 * BulletinInfo through the group chat manager. Its GroupBulletAddEvent reply either uses the
 * members extra or asks for the members, and then posts a ChatAtEvent and closes the screen; the
 * sendTeamBulletin and clickAble flags link these asynchronous steps.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.ChatAtEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.model.OrganizationUser;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupAnnouncementActivity extends McBaseActivity {
    public static final String SID_EXTRA = "sid";
    public static final String EDIT_ABLE_EXTRA = "editAble";
    public static final String MEMBERS_EXTRA = "members";
    public static final String UID_EXTRA = "uid";

    /**
     * sid is the team id used by every bulletin and member request. A non-empty members list lets
     * publishing skip the member lookup.
     */
    String sid;
    ArrayList<Member> members;
    String uid;
    boolean editAble;
    GroupChatManager groupChatManager;

    @BindView(R.id.input)
    EmojiconEditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announcement);
        ButterKnife.bind(this);
        // Each extra is optional, and a missing one leaves its field at its default (null or
        // false). With editAble false, both menu items stay hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SID_EXTRA))
                sid = bundle.getString(SID_EXTRA);
            if (bundle.containsKey(EDIT_ABLE_EXTRA))
                editAble = bundle.getBoolean(EDIT_ABLE_EXTRA);
            if (bundle.containsKey(MEMBERS_EXTRA))
                members = (ArrayList<Member>) bundle.getSerializable(MEMBERS_EXTRA);
            if (bundle.containsKey(UID_EXTRA))
                uid = bundle.getString(UID_EXTRA);

        }
        // afterViews runs after ButterKnife.bind because it uses the bound input and word_number
        // views.
        afterViews();
    }

    @BindView(R.id.word_number)
    TextView word_number;

    void afterViews() {
        // groupChatManager is set here in onCreate, before afterRegister (onStart) first uses it
        // from a background task.
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        getCustomActionBar().setTitle(getString(R.string.chat_setting_group_announcements));
        getCustomActionBar().showBottomLine(true);
        // The input starts read-only, and only clickEdit makes it focusable again, and only when
        // editAble is set.
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count through the count-limit format string; three
                // typed characters format it with 3.
                word_number.setText(String.format(getString(R.string.announcement_count_limit), input.getText().toString().length()));
            }
        });
    }

    /** The announcement is asked for once this screen listens (onStart), so its answer can't come first. */
    @Override
    protected void afterRegister() {
        getTeamBulletin();
    }

    void getTeamBulletin() {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                // The reply arrives as GetTeamBulletinEvent and is handled on the main thread
                // below.
                groupChatManager.getTeamBulletin(sid, MapSDK.getUid(), 1, 1);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamBulletinEvent event) {
        if (event.getResult() == ResultType.FAIL) {
            Toast.makeText(this, R.string.mc_hit_get_annotation_failed, Toast.LENGTH_SHORT).show();
        } else {
            refreshAnnouncement(event.getBulletinInfo());
        }
    }


    void refreshAnnouncement(BulletinInfo bulletinInfo) {
        // A null bulletin, null content or empty content all count as no announcement: the hint is
        // shown and the count line is cleared.
        if (bulletinInfo == null || bulletinInfo.getContent() == null || bulletinInfo.getContent().length() <= 0) {
            input.setHint(R.string.mc_hit_no_annotation);
            word_number.setText("");
        } else {
            input.setText(bulletinInfo.getContent());
            // The author line prefers getCn of the matching local user and falls back to the raw
            // account when the lookup returns null.
            OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(bulletinInfo.getAccount(), null);
            // updated_at is in seconds, so it is multiplied by 1000L for Date, and the long
            // literal makes the product use long arithmetic.
            Date date = new Date(bulletinInfo.getUpdated_at() * 1000L);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String time = format.format(date);
            if (user != null) {
                word_number.setText(user.getCn() + "  " + time);
            } else {
                word_number.setText(bulletinInfo.getAccount() + "  " + time);
            }
        }
    }


    /**
     * This is set only after a successful bulletin add, so the GetTeamMembersEvent handler ignores
     * member lists fetched for any other reason. sendAnnounce resets it.
     */
    boolean sendTeamBulletin = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        if (event.getResult() == ResultType.SUCCESS && sendTeamBulletin) {
            // This is the reply to getTeamMember, requested when no members extra was available.
            ArrayList<Member> mMembers = (ArrayList<Member>) event.getMemberList().getMemberlist();
            sendAnnounce(mMembers);
        }
    }

    void sendAnnounce(ArrayList<Member> mem) {
        if (mem != null) {
            // Mention every member except the current user
            String accounts[] = new String[mem.size() - 1];
            String accountApps[] = new String[mem.size() - 1];
            for (int i = 0, j = 0; i < mem.size(); i++) {
                if (!MapSDK.getUid().equals(mem.get(i).getAccount())) {
                    accounts[j] = mem.get(i).getAccount();
                    accountApps[j] = mem.get(i).getAccountApp();
                    j++;
                }
            }
            // The text and the parallel account and app arrays go out as a ChatAtEvent for other
            // subscribers, then the screen closes.
            EventBus.getDefault().post(new ChatAtEvent(input.getText().toString(), accounts, accountApps));
            sendTeamBulletin = false;
            Toast.makeText(this, R.string.mc_post_annotation_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupBulletAddEvent event) {
        if (event.getResult() == ResultType.SUCCESS && event.getInfo() != null) {
            // Any successful add, including one by another member, arms the member-list path and
            // shows the new content.
            sendTeamBulletin = true;
            input.setText(event.getInfo().getContent());
            // Only the publisher's own screen sends the mention. It uses the members extra when it
            // has entries; otherwise it requests the team members and continues in the
            // GetTeamMembersEvent handler.
            if (TextUtils.equals(event.getFrom(), MapSDK.getUid())) {
                if (event.getInfo() == null || event.getInfo().getContent() == null || event.getInfo().getContent().length() > 0) {
                    if (members != null && members.size() > 0)
                        sendAnnounce(members);
                    else getTeamMember(event.getTeamId());
                } else finish();
            }
        } else {
            Toast.makeText(this, R.string.mc_post_annotation_failed, Toast.LENGTH_SHORT).show();
            // Publish is re-enabled only on failure so the user can retry, because the publisher's
            // success path finishes the screen instead.
            clickAble = true;
        }
    }

    void getTeamMember(final String teamId) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupChatManager.getTeamMembers(teamId, MapSDK.getUid(), "");
            }
        });
    }

    boolean showPublish = false;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_announcement, menu);
        MenuItem item = menu.findItem(R.id.action_edit);
        MenuItem item1 = menu.findItem(R.id.action_publish);
        item1.setTitle(getString(R.string.group_announcement_publish));
        // showPublish picks between edit and publish, and editAble false then overrides it and
        // hides both.
        if (showPublish) {
            item.setVisible(false);
            item1.setVisible(true);
        } else {
            item.setVisible(true);
            item1.setVisible(false);
        }
        if (!editAble) {
            item.setVisible(false);
            item1.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    boolean clickAble = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                clickEdit();
                break;
            case R.id.action_publish:
                // clickAble blocks repeated publish taps while a request is pending, and only a
                // failed GroupBulletAddEvent sets it back.
                if (clickAble) {
                    clickAble = false;
                    clickPublish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    void clickEdit() {
        if (editAble) {
            showPublish = true;
            // Invalidating the menu reruns onCreateOptionsMenu, which now shows publish instead of
            // edit.
            getCustomActionBar().invalidateOptionsMenu();
            input.setFocusableInTouchMode(true);
            input.setFocusable(true);
            input.requestFocus();
            input.setSelection(input.getText().length());
            word_number.setText(String.format(getString(R.string.announcement_count_limit), input.getText().toString().length()));
            SystemUtil.showSoftInput(this, input);
        }
    }

    void clickPublish() {
        BulletinInfo bulletinInfo = new BulletinInfo();
        // Math.random() is in [0,1), so the cast gives 0 to 8999 and the id falls in 1000 to 9999;
        // for example, 0.5 gives 4500 + 1000 = 5500.
        int requestId = (int) (Math.random() * 9000) + 1000;
        bulletinInfo.setBulletin_id(requestId);
        bulletinInfo.setTeam_id(sid);
        bulletinInfo.setAccount(MapSDK.getUid());
        bulletinInfo.setSubject(null);
        bulletinInfo.setContent(input.getText().toString());
        bulletinInfo.setTag(null);
        addTeamBulletin(bulletinInfo);

    }

    void addTeamBulletin(final BulletinInfo info) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                // The outcome comes back as GroupBulletAddEvent, which drives the mention and
                // finish steps.
                groupChatManager.addTeamBulletin(sid, MapSDK.getUid(), info);
            }
        });
    }
}
