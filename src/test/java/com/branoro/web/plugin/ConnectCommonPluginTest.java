/*
 * Exercises four actions of the common plugin from an opened Notes page and checks each against
 * what the app or the test servers recorded. Synchronous answers are read straight from exec's
 * result, and started screens from the next started intent. createDisscuss answers later, so its
 * result is polled from the page's last callback. The discussion test chains its steps: the team
 * id returned by creation is the one passed to intoDisscuss.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.activity.ChatActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.model.ShareInfo;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/** Jobs of the common plugin from a module page: token, share, colleague card, discussion group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ConnectCommonPluginTest {

    @Test
    public void getTokenAnswersTheSessionThePlatformIssued() throws Exception {
        H5Page page = H5Page.openNotes();
        JSONArray result = page.exec("MideaCommonPlugin", "getToken", "[]");
        assertTrue(result.toString(), result.getBoolean(0));
        String token = (String) H5Page.message(result);
        // The token counts as issued only if the test platform server holds a secret key for it.
        assertEquals(AppTestSupport.servers().platform.secretKeyOf(token) != null, true);
    }

    @Test
    public void shareAndVcardOpenTheChooserAndTheColleagueCard() throws Exception {
        H5Page page = H5Page.openNotes();
        // One share object with title, subTitle and url; only title and url are checked on the
        // ShareInfo the chooser receives.
        page.exec("MideaCommonPlugin", "mcShare",
                "[{\"title\":\"Minutes\",\"subTitle\":\"Monday\",\"url\":\"http://example.test/m\"}]");
        Intent share = AppTestSupport.nextStarted(2000);
        assertNotNull(share);
        assertEquals(ContactChooserActivity.class, AppTestSupport.activityClass(share));
        ShareInfo info = share.getParcelableExtra(ContactChooserActivity.SHARE_EXTRA);
        assertEquals("Minutes", info.getTitle());
        assertEquals("http://example.test/m", info.getUrl());

        JSONArray result = page.exec("MideaCommonPlugin", "vcard", "[\"bob\"]");
        assertTrue(result.toString(), result.getBoolean(0));
        Intent card = AppTestSupport.nextStarted(2000);
        assertEquals(VCardActivity.class, AppTestSupport.activityClass(card));
        assertEquals("bob", card.getStringExtra("uid"));

        // vcard with no uid must fail rather than start a card screen.
        result = page.exec("MideaCommonPlugin", "vcard", "[]");
        assertFalse(result.toString(), result.getBoolean(0));
    }

    @Test
    public void createDiscussionThenEnterIt() throws Exception {
        H5Page page = H5Page.openNotes();
        // Three arrays: the group name, the member uids and the description.
        page.exec("MideaCommonPlugin", "createDisscuss", "[[\"Planning\"],[\"alice\",\"bob\"],[\"weekly sync\"]]");
        JSONArray result = null;
        // Polls up to 50 times at 200 ms, about 10 s, since exec's own short settle can end before
        // the server round trip answers.
        for (int i = 0; i < 50 && result == null; i++) {
            AppTestSupport.settle(200);
            result = page.result(page.lastId("MideaCommonPlugin"));
        }
        assertNotNull("no answer", result);
        assertTrue(result.toString(), result.getBoolean(0));
        String teamId = ((JSONObject) H5Page.message(result)).getString("disscussId");
        // Compared as sets so the order in which the server lists members does not matter.
        assertEquals(new HashSet<>(Arrays.asList("alice", "bob")),
                new HashSet<>(AppTestSupport.servers().im.teamMembers(teamId)));
        JsonObject team = AppTestSupport.servers().im.teamInfo(teamId);
        assertEquals("Planning", team.get("name").getAsString());
        // the description is no task id: the group is tied to no task
        assertFalse(team.toString(), team.has("taskmng_id") && "weekly sync".equals(team.get("taskmng_id").getAsString()));

        AppTestSupport.settle(1000);
        result = page.exec("MideaCommonPlugin", "intoDisscuss", "[\"" + teamId + "\"]");
        assertTrue(result.toString(), result.getBoolean(0));
        Intent chat = AppTestSupport.nextStarted(2000);
        assertEquals(ChatActivity.class, AppTestSupport.activityClass(chat));
        assertEquals(teamId, chat.getStringExtra("sid"));

        // An unknown team id fails, with a message object whose result field is -1.
        result = page.exec("MideaCommonPlugin", "intoDisscuss", "[\"no-such-team\"]");
        assertFalse(result.toString(), result.getBoolean(0));
        assertEquals(-1, ((JSONObject) H5Page.message(result)).getInt("result"));
    }
}
