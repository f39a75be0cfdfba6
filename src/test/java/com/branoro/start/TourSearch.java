package com.branoro.start;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.activity.MainActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * A walk to the global and service-account search, the mail screens and a news article from the launcher,
 * a screenshot of each in target/screens/search-*.png. Not run by default:
 * `mvn -B -q -o test -Dtest=TourSearch -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartedApp.class)
public class TourSearch {

    @Test
    public void searchScreens() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "search");
        Activity search = AppTestSupport.next();
        ((EditText) AppTestSupport.find(search, "search")).setText("Bob");
        AppTestSupport.settle(2500);
        AppTestSupport.shot(search, "search-1-global");
        search.finish();
        AppTestSupport.click(main, "service_layout");
        Activity services = AppTestSupport.next();
        AppTestSupport.settle(1500);
        shadowOf(services).clickMenuItem(com.branoro.serviceno.R.id.add);
        Activity add = AppTestSupport.next();
        AppTestSupport.settle(1500);
        ((View) AppTestSupport.find(add, "et_search").getParent()).performClick();
        Activity serviceSearch = AppTestSupport.next();
        ((EditText) AppTestSupport.find(serviceSearch, "search")).setText("news");
        AppTestSupport.settle(2000);
        AppTestSupport.shot(serviceSearch, "search-2-service");
    }

    @Test
    public void mailScreensHaveOnlyTheirOwnBar() throws Exception {
        int imap;
        int smtp;
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            imap = a.getLocalPort();
            smtp = b.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        try {
            String me = "alice@branoro.example";
            mail.setUser(me, me, "alice1234");
            GreenMailUtil.sendAttachmentEmail(me, "bob@branoro.example", "Quarterly plan", "The plan is attached.",
                    "the plan".getBytes(StandardCharsets.UTF_8), "text/plain", "plan.txt", "plan", mail.getSmtp().getServerSetup());
            AppTestSupport.servers().platform.setMailConfig("127.0.0.1", imap, smtp);
            MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
            AppTestSupport.click(main, "home_tab_me");
            AppTestSupport.settle(1500);
            AppTestSupport.click(main, "nav_setting");
            Activity settings = AppTestSupport.openNext(3000);
            AppTestSupport.settle(1000);
            AppTestSupport.click(settings, "mail_config_ll");
            AppTestSupport.openNext(3000);
            Activity setup = AppTestSupport.openNext(3000);
            AppTestSupport.settle(1500);
            AppTestSupport.shot(setup, "search-3-mail-setup");
            AppTestSupport.click(setup, "text_right");
            Activity inbox = AppTestSupport.openNext(20000);
            ListView list = AppTestSupport.findView(AppTestSupport.root(inbox), ListView.class);
            AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            AppTestSupport.settle(500);
            AppTestSupport.shot(inbox, "search-4-mail-inbox");
            AppTestSupport.tapText(AppTestSupport.root(inbox), "Quarterly plan");
            Activity message = AppTestSupport.openNext(3000);
            AppTestSupport.settle(1500);
            AppTestSupport.shot(message, "search-5-mail-message");
            AppTestSupport.tapText(AppTestSupport.root(message), AppTestSupport.textList(AppTestSupport.root(message)).stream()
                    .filter(t -> t.contains("plan.txt")).findFirst().get(), true);
            Activity attachment = AppTestSupport.openNext(3000);
            AppTestSupport.settle(500);
            AppTestSupport.shot(attachment, "search-6-mail-attachment");
        } finally {
            mail.stop();
        }
    }

    @Test
    public void newsArticle() throws Exception {
        AppTestSupport.servers().platform.publishModule("com.branoro.news", "News", "office", "1.0.0", "1", null).fixed = true;
        AppTestSupport.servers().modules.news.addDoc("in", "New canteen opens", "<p>The canteen opens on Monday.</p>", "bob", "/img/i.png");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Screens.openFromWorkbench(main, "News");
        Activity news = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        AppTestSupport.tapText(AppTestSupport.root(news), news.getString(com.branoro.R.string.news_tab_innews), true);
        AppTestSupport.settle(1500);
        AppTestSupport.tapText(AppTestSupport.root(news), "New canteen opens", true);
        Activity article = AppTestSupport.next();
        WebView wv = (WebView) AppTestSupport.find(article, "wv");
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/detail.html");
        AppTestSupport.settle(1500);
        AppTestSupport.shot(article, "search-7-news-article");
        // the page draws its article by script in the web view, which fills the room below the title bar
        System.out.println("TourSearch: web view " + wv.getWidth() + "x" + wv.getHeight() + " shown=" + wv.isShown()
                + ", last script " + shadowOf(wv).getLastLoadedUrl());
    }
}
