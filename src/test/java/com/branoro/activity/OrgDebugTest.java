/*
 * Reaches the organisation debug screen through a menu on the feedback screen. The test polls the
 * screen's report until its contact_access section appears. It then checks that both organisation
 * endpoints are reported as connected and that the counts in the report match the local database
 * after a sync.
 */
package com.branoro.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Job: the organisation debug screen (feedback → debug menu → "Debug Organization"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class OrgDebugTest {

    @Test
    public void reportsTheServerAndTheSyncedOrganisation() throws Exception {
        MainActivity main = SyncedStart.toMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.settle(300);
        AppTestSupport.click(main, "nav_feedback");
        Activity feedback = AppTestSupport.openNext(3000);
        View title = AppTestSupport.find(feedback, "actionbar_title");
        // Ten taps on the title are what this test relies on to open the menu, which it then takes
        // as the latest dialog.
        for (int i = 0; i < 10; i++) {
            title.performClick();
        }
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list position 8 with id 8 and no view, and expects the next started screen to be
        // the debug report.
        menu.getListView().performItemClick(null, 8, 8);
        Activity debug = AppTestSupport.openNext(3000);
        String report = "";
        // Polls up to 50 times, settling for 100 between tries, and stops early once the report
        // contains contact_access.
        for (int i = 0; i < 50 && !report.contains("contact_access"); i++) {
            AppTestSupport.settle(100);
            report = ((TextView) AppTestSupport.find(debug, "content_container")).getText().toString();
        }
        assertTrue(report, report.contains("try to connect:\nhttp://127.0.0.1:8092/organization/orgs\nconnect success\n"));
        assertTrue(report, report.contains("http://127.0.0.1:8092/organization/emps\nconnect success\n"));
        // The user count is read straight from the DAO, so the report must show the same number;
        // requiring it to be above zero rules out both sides being empty.
        long users = com.branoro.database.dao.OrganizationUserDao.getInstance().getDao().countOf();
        assertTrue(report, users > 0 && report.contains("db user record count:" + users + "\n"));
        // The department count must be present and must not be zero.
        assertTrue(report, report.contains("db department record count:") && !report.contains("db department record count:0\n"));
        assertTrue(report, report.contains("contact_access:\n[]"));
    }
}
