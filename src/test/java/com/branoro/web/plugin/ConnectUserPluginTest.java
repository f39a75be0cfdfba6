/*
 * Drives the user plugin's actions from an opened Notes page. Actions that open a picker are
 * checked in two halves: first the intent the plugin started, then the result fed back through
 * deliver, after which the page's last callback holds the answer. The contact chooser is really
 * built and confirmed. The department chooser is skipped, and its answer is written by hand as the
 * extra the plugin reads.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.choose.DepartChooseActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs of the user plugin from a module page: colleague card, people pick, department pick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ConnectUserPluginTest {

    @Test
    public void peoplePickedInTheChooserComeBackToThePage() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("MideaUserPlugin", "orgMuChoose", "[\"bob\"]");
        Intent chooser = AppTestSupport.nextStarted(2000);
        assertEquals(ContactChooserActivity.class, AppTestSupport.activityClass(chooser));
        assertEquals("contactPlugin", chooser.getStringExtra("from"));

        // the user keeps the colleague the page offered and confirms
        Activity screen = Robolectric.buildActivity(ContactChooserActivity.class, new Intent(chooser)).setup().get();
        // Gives the chooser time to load the colleague passed in the request before ok is pressed.
        AppTestSupport.settle(500);
        AppTestSupport.click(screen, "ok");
        // Waits up to 30 times 200 ms, about 6 s, for the chooser to finish after confirming.
        for (int i = 0; i < 30 && !screen.isFinishing(); i++) {
            AppTestSupport.settle(200);
        }
        assertTrue("chooser not finished", screen.isFinishing());
        // The result code and data are taken from the finished chooser and returned to the page's
        // host as Android would.
        page.deliver(chooser, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONArray result = page.result(page.lastId("MideaUserPlugin"));
        assertNotNull(result);
        JSONObject answer = (JSONObject) H5Page.message(result);
        assertTrue(answer.toString(), answer.getBoolean("result"));
        // The answer is an object with result true and an array whose first entry carries bob's
        // uid.
        assertEquals("bob", answer.getJSONArray("array").getJSONObject(0).getString("uid"));
    }

    @Test
    public void departmentPickedComesBackToThePage() throws Exception {
        H5Page page = H5Page.openNotes();
        // A limit of 0 is refused at once; no chooser is started.
        JSONArray refused = page.exec("MideaUserPlugin", "departmentChoose", "[{\"limit\":0}]");
        assertFalse(refused.toString(), refused.getBoolean(0));

        page.exec("MideaUserPlugin", "departmentChoose", "[{\"limit\":3}]");
        Intent chooser = AppTestSupport.nextStarted(2000);
        assertEquals(DepartChooseActivity.class, AppTestSupport.activityClass(chooser));
        // The limit from the page is passed on unchanged as the chooser's limit extra.
        assertEquals(3, chooser.getIntExtra("limit", 0));
        // choose_depart holds a JSON string; the plugin maps departmentNumber to orgId and
        // displayName to orgName, as the next two checks show.
        page.deliver(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_depart", "[{\"departmentNumber\":\"2\",\"displayName\":\"Research\"}]"));
        JSONObject answer = (JSONObject) H5Page.message(page.result(page.lastId("MideaUserPlugin")));
        assertEquals("2", answer.getJSONArray("array").getJSONObject(0).getString("orgId"));
        assertEquals("Research", answer.getJSONArray("array").getJSONObject(0).getString("orgName"));
    }

    @Test
    public void vcardOpensTheColleagueCard() throws Exception {
        H5Page page = H5Page.openNotes();
        // The second argument becomes the card's appkey extra.
        JSONArray result = page.exec("MideaUserPlugin", "vcard", "[\"bob\",\"branoroconnect01\"]");
        assertTrue(result.toString(), result.getBoolean(0));
        Intent card = AppTestSupport.nextStarted(2000);
        assertEquals(VCardActivity.class, AppTestSupport.activityClass(card));
        assertEquals("bob", card.getStringExtra("uid"));
        assertEquals("branoroconnect01", card.getStringExtra("appkey"));
        // With no uid, vcard fails without starting a screen.
        assertFalse(page.exec("MideaUserPlugin", "vcard", "[]").getBoolean(0));

    }

    @Test
    public void passwordIsOnlyForWhitelistedModules() throws Exception {
        H5Page page = H5Page.openNotes();
        // Notes is on no whitelist: the page gets no password
        JSONArray result = page.exec("MideaUserPlugin", "getUserPassword", "[]");
        // The call still succeeds; the page just gets an empty string instead of a password.
        assertTrue(result.toString(), result.getBoolean(0));
        assertEquals("", H5Page.message(result));
    }
}
