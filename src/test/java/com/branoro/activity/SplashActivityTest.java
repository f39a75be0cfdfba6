/*
 * Runs the app's entry screens against the local stub servers. The ad test registers an advert,
 * lets a first start to the main screen fetch and cache its picture, removes the advert, then
 * opens a new splash screen that shows the cached picture with its countdown. The login-link test
 * walks from the splash screen past any guide screens to the login screen. The last test ends the
 * IM connection after a login and checks that a new splash start goes to the main screen and logs
 * in again with a new token.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.SplashAdBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.MainFromType;
import com.branoro.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Jobs: the splash screen's ad and countdown, the login screen's links, and the silent re-login of a user already logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SplashActivityTest {

    @Test
    public void adFromTheServerShowsWithCountdownAndOpensItsPage() throws Exception {
        String link = "http://127.0.0.1:8091/spring-offer";
        // Registers a small picture and its link in the startpage slot on the stub platform
        // server.
        AppTestSupport.servers().platform.addAdvert("startpage", "spring.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, link);
        try {
            assertNotNull(AppTestSupport.startToMain("alice", "alice1234"));
            File cached = new File(FileUtil.getCachePath(RuntimeEnvironment.getApplication()), SplashAdBean.CURRENT_AD_PIC_CACHE);
            // Polls up to 50 times, 100 ms apart, about five seconds, for the picture to be
            // written to the cache.
            for (int i = 0; i < 50 && !cached.exists(); i++) {
                AppTestSupport.settle(100);
            }
            assertTrue("the ad the main screen fetched is cached", cached.exists());
        } finally {
            // The advert is removed even on failure, and before the splash screen runs, so the
            // cached copy alone must feed it.
            AppTestSupport.servers().platform.removeAdverts("startpage");
        }

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.settle(300);
        TextView skip = (TextView) AppTestSupport.find(splash, "skip_tips");
        // The skip tip is visible while an ad shows.
        assertEquals(View.VISIBLE, skip.getVisibility());
        // the countdown runs on the clock: from 2, a busy machine may already show 1
        String shown = skip.getText().toString();
        assertTrue(shown, shown.equals(splash.getString(com.branoro.connect.R.string.mc_skip_tips_format, 2))
                || shown.equals(splash.getString(com.branoro.connect.R.string.mc_skip_tips_format, 1)));
        AppTestSupport.click(splash, "ad_iv");
        Intent page = AppTestSupport.nextStarted(1000);
        // A tap on the ad opens the in-app web screen with the ad's link.
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("url"));
    }

    @Test
    public void linkFromTheServerShowsOnTheLoginScreenAndOpensItsPage() throws Exception {
        String link = "http://127.0.0.1:8091/help-desk";
        AppTestSupport.servers().platform.addLoginHref("Help desk", link, 0, 1);
        // Permissions are granted first so the splash screen goes on instead of asking for them.
        AppTestSupport.grantPermissions();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Guide screens may come between splash and login; each is skipped until the login screen
        // opens.
        while (!(current instanceof LoginActivity)) {
            current = AppTestSupport.openNext(20000);
            AppTestSupport.settle(1500);
            AppTestSupport.click(current, "guide_skip");
        }
        View links = AppTestSupport.find(current, "login_href_center");
        // The links arrive from the server after the screen opens, so the test waits for the text.
        AppTestSupport.await(() -> AppTestSupport.findText(links, "Help desk"));
        AppTestSupport.tapText(links, "Help desk");
        Intent page = AppTestSupport.nextStarted(1000);
        // The link opens outside the app as a plain view intent with the link as its data.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(link, page.getDataString());
    }

    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        assertNotNull(AppTestSupport.startToMain("alice", "alice1234"));
        // Kept to tell a new login from the old session.
        String firstToken = MIMClient.getIMUserInfo().getAccessToken();
        // the app's process ends (its IM connection with it); the user opens the app again
        MIMClient.disconnect();

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = AppTestSupport.nextStarted(20000);
        // A stored login skips the login screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainFromType.SPLASH, next.getSerializableExtra("from"));
        // Polls up to 100 times, 100 ms apart, about ten seconds, until the client is logged in
        // with a token different from the first.
        for (int i = 0; i < 100 && (MIMClient.getState() != AuthType.LOGIN_SUCCESS || MIMClient.getIMUserInfo() == null
                || firstToken.equals(MIMClient.getIMUserInfo().getAccessToken())); i++) {
            AppTestSupport.settle(100);
        }
        assertNotEquals("logged in again with the stored password", firstToken, MIMClient.getIMUserInfo().getAccessToken());
        assertEquals(AuthType.LOGIN_SUCCESS, MIMClient.getState());
        // The stub IM server lists alice as online again.
        assertTrue(AppTestSupport.servers().im.onlineAccounts().contains("alice"));
    }
}
