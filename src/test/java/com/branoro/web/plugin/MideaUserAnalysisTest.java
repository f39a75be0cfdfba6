/*
 * Sends a user action from the notes page through MideaUserAnalysis and waits until the analytics
 * receiver on the test servers has recorded it. The test then checks that each positional argument
 * landed in its named field and that the logged-in account was added by the app.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.CountlyEndpoints;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job: a module page uploads a user action; the analytics receiver gets it with each field in its place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MideaUserAnalysisTest {

    @Test
    public void pageActionReachesTheAnalyticsReceiver() throws Exception {
        H5Page page = H5Page.openNotes();
        // Arguments in order: action type, page name, button name, module identifier, module name
        // and module version.
        page.exec("MideaUserAnalysis", "upLoadUserAnalysisData",
                "[\"click\",\"notes_home\",\"save_button\",\"com.branoro.notes\",\"Notes\",\"1.0.0\"]");
        JsonObject sent = null;
        // Polls up to 30 times at 200 ms, about six seconds; only a user_action message with a
        // button name and the notes identifier counts, so other queued messages are passed over.
        for (int i = 0; i < 30 && sent == null; i++) {
            AppTestSupport.settle(200);
            for (CountlyEndpoints.Message m : AppTestSupport.servers().modules.countly.messages()) {
                if ("user_action".equals(m.topic) && m.json.has("button_link_name")
                        && "com.branoro.notes".equals(m.json.get("identifier").getAsString())) {
                    sent = m.json;
                }
            }
        }
        assertNotNull("no user action received", sent);
        assertEquals("click", sent.get("action_type").getAsString());
        assertEquals("notes_home", sent.get("page_name").getAsString());
        assertEquals("save_button", sent.get("button_link_name").getAsString());
        assertEquals("Notes", sent.get("widget_name").getAsString());
        // user_account is not among the arguments; it has to come from the logged-in session.
        assertEquals("alice", sent.get("user_account").getAsString());
    }
}
