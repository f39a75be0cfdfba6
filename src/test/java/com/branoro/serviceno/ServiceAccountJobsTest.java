/*
 * Drives the app's service-account screens from a logged-in start, tapping through them as a user
 * would, and checks both what the screens show and what the service-account server recorded. Each
 * test logs in with AppTestSupport.startToMain. It then reaches screens by clicking views by id
 * name, builds each newly started screen with openNext, and lets the main looper run with settle
 * while the server answers on other threads. The server belongs to the set that AppTestSupport
 * starts once per JVM, so a subscription made in one test stays for the later tests of that run.
 * The user is identified to that server by the app's access token.
 */
package com.branoro.serviceno;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.branoro.activity.MainActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.WebHelper;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.chat.ServiceNoEndpoints;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service-account jobs from the app's start (contacts tab, service accounts) against the
 * stand-in service-account server: list, add, search, detail, history, and the service chat with
 * its menu and keyword replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ServiceAccountJobsTest {

    /**
     * AppTestSupport.servers() starts the whole set on first use and caches it, so every test here
     * talks to the same instance.
     */
    private static ServiceNoEndpoints server() throws Exception {
        return AppTestSupport.servers().chat.serviceNo;
    }

    /** The user as the service-account server knows them (the app's access token). */
    private static String me() {
        // isSubscribed and the sub_sno request take this token as the user, the same value the app
        // sends.
        return CommonApplication.getAppContext().getAccessToken();
    }

    private static Activity openServiceList(MainActivity main) throws Exception {
        // The short settle lets the contacts tab show before its service entry is clicked.
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "service_layout");
        // openNext builds and shows the screen from the started Intent; nextStarted triples waits
        // of 1 s or more, so this 5000 ms becomes up to 15 s.
        Activity list = AppTestSupport.openNext(5000);
        // The Activity's string is the failure message, so a wrong screen, or null when none came,
        // shows in the report.
        assertTrue(String.valueOf(list), list instanceof ServiceGroupActivity);
        // The longer settle gives the list's request time to be answered and fill the rows.
        AppTestSupport.settle(1500);
        return list;
    }

    /** Service accounts, +: the accounts not subscribed yet; one's detail, subscribe; it is listed. */
    @Test
    public void addAnAccountFromTheList() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity list = openServiceList(main);
        // The add item of the list's options menu opens the screen of accounts not yet subscribed.
        shadowOf(list).clickMenuItem(com.branoro.serviceno.R.id.add);
        Activity add = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(add), add instanceof ServiceAddActivity);
        AppTestSupport.settle(1500);
        // tapText clicks the nearest clickable view around the shown text, or performs the item
        // click of the list row that holds it.
        AppTestSupport.tapText(AppTestSupport.root(add), "IT Helpdesk");
        Activity detail = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(detail), detail instanceof ServiceDetailActivity);
        AppTestSupport.settle(1500);
        // The summary only shows once the detail request has been answered; if it is missing, the
        // screen's texts become the failure message.
        assertNotNull(AppTestSupport.texts(AppTestSupport.root(detail)), AppTestSupport.findText(AppTestSupport.root(detail), "Ask the IT helpdesk"));
        AppTestSupport.click(detail, "subscribe_btn");
        AppTestSupport.settle(1500);
        // The subscription is checked on the server, not on the screen.
        assertTrue(server().isSubscribed(me(), 102));
        // the list shows it when the user comes back
        list.finish();
        // A new list screen is built for the return, and it shows the account just subscribed.
        Activity again = openServiceList(main);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(again), "IT Helpdesk"));
    }

    /** Add screen, search: "canteen" finds the Canteen; its detail and its pushed history. */
    @Test
    public void searchAnAccountAndReadItsHistory() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity list = openServiceList(main);
        shadowOf(list).clickMenuItem(com.branoro.serviceno.R.id.add);
        Activity add = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        ((android.view.View) AppTestSupport.find(add, "et_search").getParent()).performClick(); // the search bar
        // The search field's parent bar takes the click above, and it opens the app's shared
        // SearchActivity rather than ServiceSearchActivity.
        Activity search = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(search), search instanceof SearchActivity);
        ((EditText) AppTestSupport.find(search, "search")).setText("news");
        // Setting the text starts the search; the settle gives the server time to answer before
        // the result is tapped.
        AppTestSupport.settle(2000);
        AppTestSupport.tapText(AppTestSupport.root(search), "Company News");
        Activity detail = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(detail), detail instanceof ServiceDetailActivity);
        AppTestSupport.settle(1500);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(detail), "News from the company"));
        // The detail's history entry opens the list of messages the account has pushed.
        AppTestSupport.click(detail, "history_lyout");
        Activity history = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(history), history instanceof ServiceHistoryActivity);
        AppTestSupport.settle(2000);
        // texts joins every shown text one per line, and contains is used because each message
        // sits among other labels.
        String shown = AppTestSupport.texts(AppTestSupport.root(history));
        assertTrue(shown, shown.contains("Welcome to the new office"));
        assertTrue(shown, shown.contains("Quarterly results"));
        // Reading an account's detail and history from the search does not subscribe the user to
        // it.
        assertFalse(server().isSubscribed(me(), 101));
    }

    /** The service-account search screen lists the accounts whose name holds the text typed, and none when none does. */
    @Test
    public void searchScreenListsAccountsByName() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        // The search screen is built directly rather than reached by taps; startToMain still runs
        // first so that the servers are up and a user is logged in.
        Activity search = Robolectric.buildActivity(ServiceSearchActivity.class).setup().get();
        ((EditText) AppTestSupport.find(search, "search")).setText("news");
        AppTestSupport.settle(2000);
        assertNotNull(AppTestSupport.texts(AppTestSupport.root(search)), AppTestSupport.findText(AppTestSupport.root(search), "Company News"));
        ((EditText) AppTestSupport.find(search, "search")).setText("newsletter");
        AppTestSupport.settle(2000);
        // The typed text is looked for inside account names, not the other way round: no name
        // holds the longer text, so the earlier result is gone and the empty view shows.
        assertNull(AppTestSupport.findText(AppTestSupport.root(search), "Company News"));
        assertEquals(android.view.View.VISIBLE, AppTestSupport.find(search, "empty_layout").getVisibility());
    }

    /** A subscribed account's chat: its menu shows, and a keyword gets the account's reply. */
    @Test
    public void serviceChatAnswersAKeyword() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", me());
        params.put("sid", "102");
        // The subscription is made directly on the server, with the token and sid the app would
        // send, so the list opened next already holds the account.
        server().handle("sub_sno", params);
        Activity list = openServiceList(main);
        // For a subscribed account, the list row opens the chat instead of the detail screen.
        AppTestSupport.tapText(AppTestSupport.root(list), "IT Helpdesk");
        Activity chat = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(chat), chat instanceof ServiceChatActivity);
        AppTestSupport.settle(2000);
        // A label from the account's menu shows once the chat's request has been answered.
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(chat), "Help"));
        AppTestSupport.click(chat, "chat_keyboard");
        // The keyboard toggle is clicked before typing, and the short settle lets that switch take
        // effect before the text field is used.
        AppTestSupport.settle(300);
        ((EditText) AppTestSupport.find(chat, "chat_content")).setText("I forgot my password");
        AppTestSupport.click(chat, "chat_send");
        AppTestSupport.settle(2000);
        String shown = AppTestSupport.texts(AppTestSupport.root(chat));
        assertTrue(shown, shown.contains("I forgot my password"));
        // After sending, the screen shows both the user's message and the account's reply to its
        // keyword.
        assertTrue(shown, shown.contains("Reset your password at the self-service portal."));
    }

    /** An article opened while the chat holds no account info yet (it comes with the account's fetch): its page opens. */
    @Test
    public void articleOpensBeforeTheAccountInfoCame() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        ServiceBean.getInstance();
        // The empty loop drains every Intent started so far, at start-up and by the ServiceBean
        // call, so the next one read is the article's page.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ServiceMessageInfo article = new ServiceMessageInfo();
        article.setMsgId(1);
        article.setMsgType(1);
        article.setOpenType(2);
        article.setSid(101);
        article.setTitle("Quarterly results");
        article.setJumpUrl("http://127.0.0.1/article/1");
        // The second argument is null: no account info goes with the event, and the article
        // carries only its own sid and jump URL.
        EventBus.getDefault().post(new ServiceOpenContentEvent(article, null));
        // nextStarted triples this 1 s wait to 3 s.
        Intent page = AppTestSupport.nextStarted(1000);
        assertNotNull("no page opened", page);
        String url = page.getStringExtra(WebHelper.EXTRA_URL);
        // With no account info present, the page URL still carries the sid that the article holds.
        assertTrue(url, url.contains("sid=101"));
    }
}
