/*
 * Drives the language switch through the UI. It publishes a fixed Schedule module, creates a
 * group, grants permissions, and steps from the splash screen through each started activity until
 * the login screen appears, skipping the guide on the way. It picks Japanese on the login screen
 * and logs in. tabsAndSettings then walks chat, group settings, red packet, schedule, the three
 * tabs and Settings, and returns the open Settings activity. Chinese is picked there and the same
 * walk repeats, and a log-out ends at the login screen.
 */
package com.branoro.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.branoro.activity.GroupPaths;
import com.branoro.activity.LoginActivity;
import com.branoro.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The language switch as the user makes it, with screenshots in target/screens/tr-*.png: the login
 * screen's language row (日本語), log in, the main tabs and Settings in Japanese; Settings' language
 * row (中文), the main tabs and Settings in Chinese; log out to the login screen in Chinese. In each
 * language also a group's chat with its + panel, the group's settings, a new red packet and a new
 * schedule item.
 * Run: mvn -B -q -o test -Dtest=TourTr -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartedApp.class)
public class TourTr {

    @Test
    public void tour() throws Exception {
        AppTestSupport.servers().platform.publishModule("com.branoro.mission.schedule", "Schedule", "office", "1.0.0", "1", null).fixed = true;
        GroupPaths paths = new GroupPaths();
        GroupPaths.createGroup(paths.peer("alice", "pc"), "Tour club", null, "bob", "carol");
        AppTestSupport.grantPermissions();
        Activity current = Robolectric.buildActivity(com.branoro.activity.SplashActivity.class).setup().get();
        // Each pass takes the next started activity, waiting up to 20000. The guide is recognised
        // by its simple class name and skipped with its own button.
        while (!(current instanceof LoginActivity)) {
            current = AppTestSupport.openNext(20000);
            AppTestSupport.settle(1500);
            if (current.getClass().getSimpleName().equals("GuidePageActivity")) {
                AppTestSupport.click(current, "guide_skip");
            }
        }
        pick(current, "login_language", "日本語");
        // Picking a language starts a fresh login screen, so the new instance is taken rather than
        // the old one.
        Activity login = AppTestSupport.openNext(3000);
        AppTestSupport.shot(login, "tr-ja-login");
        ((EditText) AppTestSupport.find(login, "login_username_et")).setText("alice");
        ((EditText) AppTestSupport.find(login, "login_password_et")).setText("alice1234");
        AppTestSupport.click(login, "login");
        Activity main = AppTestSupport.openNext(20000);
        // The Settings activity comes back still open, so its language row can be used next.
        Activity setting = tabsAndSettings(main, "ja");

        pick(setting, "setting_language_ll", "中文");
        // Picking Chinese in Settings starts a new main screen, which is the one walked again.
        main = AppTestSupport.openNext(3000);
        setting = tabsAndSettings(main, "zh");
        AppTestSupport.click(setting, "setting_logout");
        AppTestSupport.settle(300);
        // The latest dialog is the log-out confirmation, and its confirm button is found by its
        // shown text.
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppTestSupport.settle(1000);
        android.content.Intent next;
        do { // screens the switches finished stay alive under Robolectric and start theirs too
            next = AppTestSupport.nextStarted(5000);
        } while (AppTestSupport.activityClass(next) != LoginActivity.class);
        // The login screen is built from that intent only for its screenshot.
        AppTestSupport.shot(AppTestSupport.open(next), "tr-zh-login");
        paths.close();
    }

    /**
     * Opens a language sheet by clicking its row, shoots the sheet under the row's id, then taps
     * the entry whose text is the language name. The 300 settles let the sheet open and the choice
     * take effect.
     */
    private static void pick(Activity activity, String row, String language) throws Exception {
        AppTestSupport.click(activity, row);
        AppTestSupport.settle(300);
        AppTestSupport.shot(activity, "tr-sheet-" + row);
        AppTestSupport.clickText(AppTestSupport.root(activity), language);
        AppTestSupport.settle(300);
    }

    /**
     * Shot names carry lang, so each language's screens land in separate files.
     */
    private static Activity tabsAndSettings(Activity main, String lang) throws Exception {
        Activity groups = GroupPaths.openGroupList((com.branoro.activity.MainActivity) main);
        AppTestSupport.tapText(AppTestSupport.root(groups), "Tour club");
        Activity chat = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        // The + panel is opened before the chat shot so the panel appears in it.
        AppTestSupport.click(chat, "btn_add");
        AppTestSupport.settle(500);
        AppTestSupport.shot(chat, "tr-" + lang + "-chat");
        // The group-settings label comes from the string resources, so it matches whichever
        // language is active.
        AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(R.string.mc_chat_tip_setting));
        AppTestSupport.shot(AppTestSupport.openNext(5000), "tr-" + lang + "-group-settings");
        // The red-packet home is built directly with an intent naming its class rather than
        // reached through the UI.
        Activity home = Robolectric.buildActivity(com.branoro.luckymoney.activity.MainActivity.class,
                new Intent().setClassName(main, "com.branoro.luckymoney.activity.MainActivity")).setup().get();
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_luckymoney), true);
        AppTestSupport.settle(500);
        AppTestSupport.tapText(AppTestSupport.root(home), home.getString(R.string.lm_common_luckymoney), true);
        // next() gives the screen started by the last tap.
        AppTestSupport.shot(AppTestSupport.next(), "tr-" + lang + "-red-packet");
        Screens.openFromWorkbench(main, "Schedule");
        Activity calendar = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        AppTestSupport.tapText(AppTestSupport.root(calendar), "\u65b0\u5efa", true);
        AppTestSupport.shot(AppTestSupport.next(), "tr-" + lang + "-schedule");
        // Each main tab is clicked in turn and given 1500 to load before its shot.
        for (String tab : new String[]{"home_tab_message", "home_tab_app", "home_tab_me"}) {
            AppTestSupport.click(main, tab);
            AppTestSupport.settle(1500);
            AppTestSupport.shot(main, "tr-" + lang + "-" + tab);
        }
        AppTestSupport.click(main, "nav_setting");
        Activity setting = AppTestSupport.openNext(5000);
        AppTestSupport.shot(setting, "tr-" + lang + "-settings");
        AppTestSupport.click(setting, "setting_font_size_ll");
        AppTestSupport.shot(setting, "tr-" + lang + "-font-size");
        // The view is looked up by the fixed id 100 in the Settings root.
        AppTestSupport.root(setting).findViewById(100).performClick(); // the sheet's cancel
        AppTestSupport.settle(300);
        return setting;
    }
}
