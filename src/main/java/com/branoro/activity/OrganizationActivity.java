/*
 * Hosts the organization browser fragment under a custom action bar and drives a manual
 * organization sync. The back key and the bar's left button first ask the fragment to go back one
 * level and close the screen only when it cannot; the close button closes directly. The right text
 * opens a confirmation dialog whose OK starts the sync service. Sync events then disable and
 * re-enable the fragment's pull action and refresh the new-content badge.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import butterknife.ButterKnife;

import com.branoro.bean.OrganizationBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.connect.R;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.fragment.OrganizationFragment;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.service.ConnectService;
import com.branoro.utils.FragmentUtil;
import com.branoro.utils.NetWorkUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组织机构
 */
public class OrganizationActivity extends McBaseActivity {

    String organization;
    OrganizationFragment organizationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        ButterKnife.bind(this);

        organization = getString(com.branoro.R.string.organization);
        // isLm defaults to false when the starting intent omits the extra; it must be read before
        // afterViews, which passes it to the fragment.
        isLm = getIntent().getBooleanExtra("isLm",false);
        afterViews();
    }

    boolean isLm;
    private View badge;

    void afterViews() {
        getCustomActionBar().setTitle(organization);
        getCustomActionBar().setActionBarListener(new CustomActionBar.ActionBarClickListener() {
            @Override
            public void leftClick() {
                // goBack returning false means the fragment has nothing left to go back to, and
                // only then does the left button finish the activity.
                if (!organizationFragment.goBack()) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
        getCustomActionBar().setRightText(getString(com.branoro.R.string.mc_org_sync));
        getCustomActionBar().setRightTextVisible(true);
        getCustomActionBar().getActionBarView().findViewById(R.id.actionbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null && !activity.isFinishing()){
                    activity.finish();
                }
            }
        });
        // The badge shows OrganizationBean's new-content flag at creation and is refreshed again
        // only when a HideSyncLoadingEvent arrives.
        badge = getCustomActionBar().getActionBarView().findViewById(R.id.has_new_badge);
        badge.setVisibility(OrganizationBean.getInstance().orgHasNew() ? View.VISIBLE : View.GONE);

        organizationFragment = OrganizationFragment.newInstance(isLm);

        FragmentUtil.replaceFragment(getSupportFragmentManager(), organizationFragment, com.branoro.map.R.id.container);
    }

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_custom_actionbar_organization;
    }

    @Override
    public void onRightTextClick() {
        showDialog();
    }

    private void syncOrganization() {
        // Records an analytics event, shows the progress dialog, then asks ConnectService for a
        // forced organization sync through the sync-mode extra.
        Countly.sharedInstance().customEvent(getClass().getSimpleName(), "SyncOrg");
        OrganizationBean.getInstance().showProgressDialog(this);
        Intent intent = new Intent(this, ConnectService.class);
        intent.putExtra(ConnectService.EXTRA_SYNC_MODE, ConnectService.FLAG_FORCE_SYNC_ORG);
        startService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event) {
        // Only a progress value of 0 disables pulling; other progress values leave it as it is
        // until the hide event re-enables it.
        if (event.getProgress() == 0) {
            organizationFragment.setPullEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        organizationFragment.setPullEnabled(true);
        badge.setVisibility(OrganizationBean.getInstance().orgHasNew() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (organizationFragment.goBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.organization, menu);
        boolean b = super.onCreateOptionsMenu(menu);
        // The sync menu item's visibility follows the fragment's own state each time the menu is
        // created; the fragment already exists because afterViews ran in onCreate.
        showSyncMenu(organizationFragment.isSyncMenuEnabled());
        return b;
    }

    public void showSyncMenu(boolean b) {
        try {
            // Skipped while finishing, and any exception from the action bar is logged rather than
            // thrown, so callers never fail on it.
            if (!isFinishing()) {
                getCustomActionBar().setMenuVisible(R.id.action_synchronous, b);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private void showDialog() {
        String msg = getString(com.branoro.R.string.mc_org_update_msg);
        String mobile = getString(com.branoro.R.string.mc_org_update_mobile_msg);
        String wifi = getString(com.branoro.R.string.mc_org_update_wifi_msg);
        SpannableStringBuilder spanString = new SpannableStringBuilder(msg);
        // The first two spans stop one character short of the message's end: for a 10-character
        // message they cover offsets 0 to 9, end exclusive, so characters 0 through 8 get 17dp
        // black text.
        spanString.setSpan(new AbsoluteSizeSpan(17, true), 0, msg.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, msg.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A network type of 4 appends the wifi text; any other value appends the mobile data text.
        if (NetWorkUtil.getNetWorkType(this) == 4) {
            spanString.append(wifi);
        } else {
            spanString.append(mobile);
        }
        // The appended text, from msg.length() to the end, is sized 14dp; with a 10-character
        // message and a 20-character suffix it covers offsets 10 to 30.
        spanString.setSpan(new AbsoluteSizeSpan(14, true), msg.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the positive button starts a sync; cancel has a null listener, so it only dismisses
        // the dialog.
        McDialogFragment.newInstance(new AlertDialog.Builder(this).setMessage(spanString).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                syncOrganization();
            }
        }).setNegativeButton(com.melletix.k9.R.string.cancel, null).create()).showDialog(getSupportFragmentManager());
    }

}
