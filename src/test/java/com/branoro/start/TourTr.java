package com.branoro.start;

import android.app.Activity;
import android.widget.EditText;

import com.branoro.activity.LoginActivity;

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
 * row (中文), the main tabs and Settings in Chinese; log out to the login screen in Chinese.
 * Run: mvn -B -q -o test -Dtest=TourTr -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartedApp.class)
public class TourTr {

    @Test
    public void tour() throws Exception {
        AppTestSupport.servers();
        AppTestSupport.grantPermissions();
        Activity current = Robolectric.buildActivity(com.branoro.activity.SplashActivity.class).setup().get();
        while (!(current instanceof LoginActivity)) {
            current = AppTestSupport.openNext(20000);
            AppTestSupport.settle(1500);
            if (current.getClass().getSimpleName().equals("GuidePageActivity")) {
                AppTestSupport.click(current, "guide_skip");
            }
        }
        pick(current, "login_language", "日本語");
        Activity login = AppTestSupport.openNext(3000);
        AppTestSupport.shot(login, "tr-ja-login");
        ((EditText) AppTestSupport.find(login, "login_username_et")).setText("alice");
        ((EditText) AppTestSupport.find(login, "login_password_et")).setText("alice1234");
        AppTestSupport.click(login, "login");
        Activity main = AppTestSupport.openNext(20000);
        Activity setting = tabsAndSettings(main, "ja");

        pick(setting, "setting_language_ll", "中文");
        main = AppTestSupport.openNext(3000);
        setting = tabsAndSettings(main, "zh");
        AppTestSupport.click(setting, "setting_logout");
        AppTestSupport.settle(300);
        AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppTestSupport.settle(1000);
        android.content.Intent next;
        do { // screens the switches finished stay alive under Robolectric and start theirs too
            next = AppTestSupport.nextStarted(5000);
        } while (AppTestSupport.activityClass(next) != LoginActivity.class);
        AppTestSupport.shot(AppTestSupport.open(next), "tr-zh-login");
    }

    private static void pick(Activity activity, String row, String language) throws Exception {
        AppTestSupport.click(activity, row);
        AppTestSupport.settle(300);
        AppTestSupport.shot(activity, "tr-sheet-" + row);
        AppTestSupport.clickText(AppTestSupport.root(activity), language);
        AppTestSupport.settle(300);
    }

    private static Activity tabsAndSettings(Activity main, String lang) throws Exception {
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
        AppTestSupport.root(setting).findViewById(100).performClick(); // the sheet's cancel
        AppTestSupport.settle(300);
        return setting;
    }
}
