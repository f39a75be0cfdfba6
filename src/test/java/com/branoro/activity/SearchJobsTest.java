package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Global search from the contacts tab's search box: a colleague found by name opens the card, and
 * the keyword is kept in the search history shown on the blank page; a word no colleague has
 * finds the messages and offers to sync the organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SearchJobsTest {

    @Test
    public void globalSearchFindsColleague() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        AppTestSupport.serveDownloads();
        assertNotNull(OrganizationJobsTest.awaitUser("bob"));
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "search");
        Activity search = AppTestSupport.openNext(5000);
        assertTrue(search instanceof SearchActivity);

        ((EditText) AppTestSupport.find(search, "search")).setText("Bob");
        AppTestSupport.settle(2500);
        RecyclerView results = (RecyclerView) AppTestSupport.find(search, "recyclerView");
        String shown = AppTestSupport.texts(results);
        assertTrue(shown, shown.contains("Bob"));

        // the colleague's row opens the card
        assertTrue(AppTestSupport.clickText(results, "Bob") || clickRowOf(results, "Bob"));
        Intent card = AppTestSupport.nextStarted(3000);
        assertEquals(VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("bob", card.getStringExtra("uid"));

        // back on the blank page the keyword is in the history
        AppTestSupport.settle(300);
        ((EditText) AppTestSupport.find(search, "search")).setText("");
        AppTestSupport.settle(2000);
        shown = AppTestSupport.texts(results);
        assertTrue(shown, shown.contains("Bob"));
    }

    /** A Chinese name is found by its pinyin, whole or by initials: "chen" and "cxm" find 陈晓明. */
    @Test
    public void globalSearchFindsColleagueByPinyin() throws Exception {
        AppTestSupport.servers().platform.getDirectory().addEmp("e2048", "陈晓明", "3");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.serveDownloads();
        assertNotNull(OrganizationJobsTest.awaitUser("e2048"));
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "search");
        Activity search = AppTestSupport.openNext(5000);
        RecyclerView results = (RecyclerView) AppTestSupport.find(search, "recyclerView");
        for (String keyword : new String[]{"chen", "cxm"}) {
            ((EditText) AppTestSupport.find(search, "search")).setText(keyword);
            AppTestSupport.settle(2500);
            String shown = AppTestSupport.texts(results);
            assertTrue(keyword + ": " + shown, shown.contains("陈晓明"));
        }
    }

    @Test
    public void wordNoColleagueHasOffersTheOrganisationSync() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        com.branoro.stub.im.RawImClient bob = ChatScreens.login("bob", "pc");
        try {
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "lunch at noon?");
            AppTestSupport.settle(1500);
        } finally {
            bob.close();
        }
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "search");
        Activity search = AppTestSupport.openNext(5000);
        ((EditText) AppTestSupport.find(search, "search")).setText("lunch");
        AppTestSupport.settle(2500);
        RecyclerView results = (RecyclerView) AppTestSupport.find(search, "recyclerView");
        String shown = AppTestSupport.texts(results);
        assertTrue(shown, shown.contains("lunch at noon?"));

        // no colleague is called so: the list offers to sync the organisation
        while (shadowOf(search).getNextStartedService() != null) {
            // the services started before the tap
        }
        assertTrue(shown, AppTestSupport.clickText(results, search.getString(com.branoro.connect.R.string.search_org_sync)));
        Intent sync = shadowOf(search).getNextStartedService();
        assertEquals(com.branoro.service.ConnectService.class.getName(), sync.getComponent().getClassName());
        assertEquals(8, sync.getIntExtra(com.branoro.service.ConnectService.EXTRA_SYNC_MODE, 0));
    }

    /** Clicks the row of the list that shows text (the row itself takes the click). */
    private static boolean clickRowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i).performClick();
            }
        }
        return false;
    }
}
