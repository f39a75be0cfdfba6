/*
 * Drives the started app to its main screen as alice, opens the contacts tab and then the
 * organisation page. It taps the action bar's right title and confirms the dialog to start an
 * organisation sync. It then polls the analytics receiver's messages for a user_custom_action
 * event named SyncOrg. That event must name the organisation page and alice's account.
 */
package com.branoro.mideacountlysdk;

import android.app.Activity;
import android.content.DialogInterface;

import com.branoro.activity.MainActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.CountlyEndpoints;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job: a user action the app counts (syncing the organisation) reaches the analytics receiver as a custom event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class CountlyEventsJobTest {

    @Test
    public void organisationSyncIsReported() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "organization_layout");
        Activity org = AppTestSupport.openNext(5000);
        assertNotNull(org);
        AppTestSupport.settle(500);
        // the user asks to sync the organisation and confirms
        AppTestSupport.click(org, "actionbar_title_right");
        AppTestSupport.settle(300);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject event = null;
        // Up to 30 rounds with 200 ms of settling each, about 6 seconds in all, are given for the
        // event; the loop stops once a match is held.
        for (int i = 0; i < 30 && event == null; i++) {
            // Every message is scanned each round, and a later match overwrites an earlier one, so
            // the last SyncOrg event found is the one checked.
            for (CountlyEndpoints.Message m : AppTestSupport.servers().modules.countly.messages()) {
                if ("user_custom_action".equals(m.topic) && m.json.has("button_link_name")
                        && "SyncOrg".equals(m.json.get("button_link_name").getAsString())) {
                    event = m.json;
                }
            }
            AppTestSupport.settle(200);
        }
        assertNotNull("no SyncOrg event at the receiver", event);
        assertEquals("OrganizationActivity", event.get("page_name").getAsString());
        assertEquals("alice", event.get("user_account").getAsString());
    }
}
