package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.service.ConnectService;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs of the organisation screens, from the app's start: the directory synced at login and on
 * demand from the package server, browsing the tree, and the quick colleague search.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text is measured as drawn
@Config(application = StartedApp.class)
public class OrganizationJobsTest {

    /** Tells when a sync of the directory has finished. */
    public static class SyncDone {
        volatile boolean done;

        @Subscribe
        public void onEvent(HideSyncLoadingEvent event) {
            done = true;
        }
    }

    /**
     * Waits (running what the app started, as Android would) until a sync of the directory has
     * finished and the directory holds uid.
     */
    public static OrganizationUser awaitUser(String uid) throws Exception {
        SyncDone sync = new SyncDone();
        EventBus.getDefault().register(sync);
        try {
            for (int i = 0; i < 100; i++) {
                AppTestSupport.runStartedServices(ConnectService.class);
                OrganizationUser user = sync.done ? OrganizationUserDao.getInstance().queryForId(uid) : null;
                if (user != null) {
                    return user;
                }
                AppTestSupport.settle(200);
            }
            return null;
        } finally {
            EventBus.getDefault().unregister(sync);
        }
    }

    /** The main screen, with the directory synced after login; then the organisation screen. */
    public static Activity openOrganization() throws Exception {
        return openOrganization(startSynced());
    }

    /** The main screen after login, with the directory synced as ConnectService does it. */
    public static MainActivity startSynced() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull("logged in", main);
        AppTestSupport.serveDownloads();
        assertNotNull("directory synced after login", awaitUser("alice"));
        return main;
    }

    public static Activity openOrganization(MainActivity main) throws Exception {
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "organization_layout");
        Activity org = AppTestSupport.openNext(5000);
        assertTrue(org instanceof OrganizationActivity);
        AppTestSupport.settle(1500);
        return org;
    }

    @Test
    public void browseAndSyncTheOrganisation() throws Exception {
        Activity org = openOrganization();
        // opens on the user's own department chain: Branoro > Research, with Alice in it
        String shown = AppTestSupport.texts(org.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Research"));
        assertTrue(shown, shown.contains("Alice"));
        // the bar's title and its sync label sit side by side
        android.graphics.Rect title = new android.graphics.Rect(), sync = new android.graphics.Rect();
        assertTrue(AppTestSupport.find(org, "actionbar_title").getGlobalVisibleRect(title));
        assertTrue(AppTestSupport.find(org, "actionbar_title_right").getGlobalVisibleRect(sync));
        assertTrue(title + " " + sync, !android.graphics.Rect.intersects(title, sync));
        assertEquals(0, ((android.widget.TextView) AppTestSupport.find(org, "actionbar_title")).getLayout().getEllipsisCount(0));

        // a colleague joins on the server; the user syncs by hand and confirms
        AppTestSupport.servers().platform.getDirectory().addEmp("dave", "Dave", "3");
        AppTestSupport.click(org, "actionbar_title_right");
        AppTestSupport.settle(500);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("synced on demand", awaitUser("dave"));
        AppTestSupport.settle(1000);

        // up to Branoro (breadcrumb: group, Branoro, Research), into Sales: Bob and now Dave
        ((RecyclerView) AppTestSupport.find(org, "recyclerView")).findViewHolderForAdapterPosition(1).itemView.performClick();
        AppTestSupport.settle(1000);
        ListView list = (ListView) AppTestSupport.find(org, "listView");
        int sales = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Sales".equals(((OrganizationNode) list.getItemAtPosition(i)).getName())) sales = i;
        }
        assertTrue("Sales under Branoro", sales >= 0);
        list.performItemClick(null, sales, 0);
        AppTestSupport.settle(1000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((OrganizationNode) list.getItemAtPosition(i)).getName());
        assertTrue(names.toString(), names.contains("Bob") && names.contains("Dave"));

        // a colleague's row opens the card
        list.performItemClick(null, names.indexOf("Bob"), 0);
        Intent card = AppTestSupport.nextStarted(3000);
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bob", card.getStringExtra("uid"));
    }

    /** Head pictures wait while the organisation view scrolls and load again once it stops. */
    @Test
    public void headPicturesLoadAgainWhenScrollingStops() throws Exception {
        Activity org = openOrganization();
        android.widget.ScrollView scroll = ((com.handmark.pulltorefresh.library.PullToRefreshMideaScrollView)
                AppTestSupport.find(org, "pullToRefreshMideaScrollView")).getRefreshableView();
        android.view.View content = new android.view.View(org);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        scroll.measure(android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        com.bumptech.glide.RequestManager glide = com.bumptech.glide.Glide.with(com.branoro.commonui.CommonApplication.getAppContext());
        scroll.scrollTo(0, 300);
        assertTrue("paused while scrolling", glide.isPaused());
        AppTestSupport.settle(500);
        assertTrue("resumed when scrolling stopped", !glide.isPaused());
    }

    @Test
    public void orgSearchOpensTheColleaguesCard() throws Exception {
        Activity org = openOrganization();
        AppTestSupport.click(org, "search_iv");
        Activity search = AppTestSupport.openNext(5000);
        assertTrue(search instanceof OrgSearchActivity);
        ((EditText) AppTestSupport.find(search, "search")).setText("bo");
        AppTestSupport.settle(2000);
        RecyclerView list = (RecyclerView) AppTestSupport.find(search, "recycle_view");
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.branoro.map.R.id.container).performClick();
        Intent card = AppTestSupport.nextStarted(3000);
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bob", card.getStringExtra("uid"));
    }

    /** A sync by hand that ends while the screen is in the background: back on it, the progress is gone. */
    @Test
    public void syncEndingInTheBackgroundLeavesNoProgress() throws Exception {
        Activity org = openOrganization();
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) org).getSupportFragmentManager();
        AppTestSupport.click(org, "actionbar_title_right");
        AppTestSupport.settle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(500);
        assertNotNull("progress shown", fragments.findFragmentByTag("OrgProgressFragment"));
        android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        inst.callActivityOnPause(org);
        inst.callActivityOnStop(org);
        inst.callActivityOnSaveInstanceState(org, new android.os.Bundle());
        assertNotNull("synced", awaitUser("alice"));
        inst.callActivityOnRestart(org);
        inst.callActivityOnStart(org);
        inst.callActivityOnResume(org);
        AppTestSupport.settle(500);
        assertNull(fragments.findFragmentByTag("OrgProgressFragment"));
    }
}
