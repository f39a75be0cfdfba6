/*
 * Exercises the settings hub, reached from the Me tab through ShellSteps: font size, language, the
 * red packet switch, logout and the wallet page. Choices on the action sheets are made by index
 * through ShellSteps.pickAction. Each test checks the shown value and what is stored in ConfigBean
 * or LocaleHelper. The language tests follow the main screen that each switch restarts, stepping
 * through Chinese, then Japanese on the login screen, then back to English. Finished activities
 * stay alive under Robolectric, so extra started intents are drained before the next screen is
 * read. The logout tests check the IM server's online list, the launcher route and a per-user
 * workbench database.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.bean.ConfigBean;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.MainFromType;
import com.branoro.utils.FontSizeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;


/** Jobs of the settings hub, reached as the user reaches it: Me tab, Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SettingActivityTest {

    private static String text(SettingActivity setting, String idName) {
        return ((TextView) AppTestSupport.find(setting, idName)).getText().toString();
    }

    @Test
    public void fontSizeIsChosenAndKept() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        AppTestSupport.click(setting, "setting_font_size_ll");
        AppTestSupport.settle(300);
        // the sheet's #666 labels stand on white buttons (the theme's ActionSheetStyle)
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) setting.findViewById(102).getBackground()).getColor());
        // Index 1 of the font size sheet must be BIG; the label, the stored name and the chat font
        // size all follow from that choice.
        ShellSteps.pickAction(setting, 1);
        assertEquals(setting.getString(FontSizeHelper.FontSize.BIG.fontSizeTagRes), text(setting, "setting_font_size_value"));
        assertEquals("BIG", ConfigBean.getInstance().get("user_font_size"));
        // The chat font size is in sp, so the BIG dimension is converted with px2sp; the 0.01
        // tolerance absorbs float rounding.
        assertEquals(FontSizeHelper.px2sp(setting, setting.getResources().getDimension(FontSizeHelper.FontSize.BIG.fontSizeRes)),
                FontSizeHelper.getChatFontSize(), 0.01f);
    }

    @Test
    public void languageSwitchRestartsMainInTheNewLanguage() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        AppTestSupport.click(setting, "setting_language_ll");
        // Index 2 of the language sheet is Japanese: the label shows 日本語 and the stored code is
        // ja.
        ShellSteps.pickAction(setting, 2);
        assertEquals("日本語", text(setting, "setting_language_value"));
        assertEquals("ja", LocaleHelper.getLanguage(setting));
        // The switch restarts MainActivity with from set to MAIN; building a main screen from that
        // intent shows that its configuration locale is ja.
        Intent restart = AppTestSupport.nextStarted(3000);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(MainFromType.MAIN, restart.getSerializableExtra("from"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ja", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void chosenLanguageShowsOnTheMainTabsSettingsAndLogin() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        AppTestSupport.click(setting, "setting_language_ll");
        // Index 1 is Chinese, so the main tabs, the settings rows and the login screen must all
        // show Chinese labels.
        ShellSteps.pickAction(setting, 1);
        MainActivity main = (MainActivity) AppTestSupport.openNext(3000);
        assertEquals(Arrays.asList("消息", "通讯录", "工作台", "发现", "我"), AppTestSupport.textList(AppTestSupport.find(main, "home_tabs")));
        setting = ShellSteps.openSettings(main);
        assertTrue(AppTestSupport.textList(AppTestSupport.root(setting)).containsAll(Arrays.asList("设置", "语言", "中文", "退出登录")));
        AppTestSupport.click(setting, "setting_logout");
        ShellSteps.confirm();
        Activity login = AppTestSupport.openNext(5000);
        // the main screen that the switch finished (kept, not destroyed, under Robolectric) starts it twice
        AppTestSupport.nextStarted(1000);
        assertTrue(AppTestSupport.textList(AppTestSupport.root(login)).containsAll(Arrays.asList("登录", "语言")));

        // the login screen's own language row: 日本語
        AppTestSupport.click(login, "login_language");
        // The login screen's own language row uses the same order: index 2 switches to Japanese
        // and reopens login, so the new instance is taken with openNext.
        ShellSteps.pickAction(login, 2);
        login = AppTestSupport.openNext(3000);
        assertTrue(AppTestSupport.textList(AppTestSupport.root(login)).containsAll(Arrays.asList("ログイン", "言語")));
        ((EditText) AppTestSupport.find(login, "login_username_et")).setText("alice");
        ((EditText) AppTestSupport.find(login, "login_password_et")).setText("alice1234");
        AppTestSupport.click(login, "login");
        // Login is given up to 20 seconds; afterwards, the main tabs must keep the Japanese that
        // was chosen before login.
        main = (MainActivity) AppTestSupport.openNext(20000);
        assertEquals(Arrays.asList("メッセージ", "連絡先", "業務", "発見", "自分"), AppTestSupport.textList(AppTestSupport.find(main, "home_tabs")));

        // back to earlier languages from Settings: 中文, then English
        main = switchInSettings(main, 1);
        assertEquals(Arrays.asList("消息", "通讯录", "工作台", "发现", "我"), AppTestSupport.textList(AppTestSupport.find(main, "home_tabs")));
        main = switchInSettings(main, 0);
        assertEquals(Arrays.asList("Messages", "Contacts", "Workbench", "Discover", "Me"), AppTestSupport.textList(AppTestSupport.find(main, "home_tabs")));
        setting = ShellSteps.openSettings(main);
        assertTrue(AppTestSupport.textList(AppTestSupport.root(setting)).containsAll(Arrays.asList("Settings", "Language", "English", "Log out")));
    }

    /** Settings' language row: picks the language at index and opens the main screen it restarts. */
    private static MainActivity switchInSettings(MainActivity main, int index) throws Exception {
        SettingActivity setting = ShellSteps.openSettings(main);
        AppTestSupport.click(setting, "setting_language_ll");
        ShellSteps.pickAction(setting, index);
        main = (MainActivity) AppTestSupport.openNext(3000);
        // Each nextStarted waits up to one second, so the loop ends once no further start arrives
        // within that time.
        while (AppTestSupport.nextStarted(1000) != null) {
            // main screens the earlier switches finished (kept under Robolectric) restart theirs too
        }
        return main;
    }

    @Test
    public void autoOpenRedPacketSwitchIsKept() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        assertTrue(AppTestSupport.find(setting, "setting_redpack_ll").isShown());
        CheckBox box = (CheckBox) AppTestSupport.find(setting, "setting_redpack_cb");
        // The state is read first, so the test passes whichever way the box started; one click
        // must store the opposite in user_auto_repack.
        boolean was = box.isChecked();
        box.performClick();
        assertEquals(!was, ConfigBean.getInstance().getBoolean("user_auto_repack"));
    }

    @Test
    public void logoutGoesToLoginAndLeavesTheServer() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        // Alice must be online on the IM stub before logout, so her later absence shows that the
        // logout reached the server.
        assertTrue(AppTestSupport.servers().im.onlineAccounts().contains("alice"));
        AppTestSupport.click(setting, "setting_logout");
        ShellSteps.confirm();
        Intent next = AppTestSupport.nextStarted(5000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), AppTestSupport.activityClass(next).getName());
        assertTrue(setting.isFinishing());
        // The one-second settle lets the IM connection close before the online list is read again.
        AppTestSupport.settle(1000);
        assertFalse(AppTestSupport.servers().im.onlineAccounts().contains("alice"));

        // the launcher no longer logs in by itself
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A fresh splash screen must route to login rather than the main screen, which shows the
        // stored login was dropped.
        Intent launcher = AppTestSupport.nextStarted(10000);
        assertEquals(LoginActivity.class.getName(), AppTestSupport.activityClass(launcher).getName());
    }

    /** Another user who logs in after a logout, in the same process, gets a workbench database of their own. */
    @Test
    public void nextUserAfterLogoutHasTheirOwnWorkbenchDatabase() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        AppTestSupport.click(setting, "setting_logout");
        ShellSteps.confirm();
        Activity login = AppTestSupport.openNext(5000);
        ((EditText) AppTestSupport.find(login, "login_username_et")).setText("bob");
        ((EditText) AppTestSupport.find(login, "login_password_et")).setText("bob1234");
        AppTestSupport.click(login, "login");
        MainActivity main = (MainActivity) AppTestSupport.openNext(20000);
        assertNotNull(main);
        AppTestSupport.settle(1500);
        // Bob's workbench database file carries his name, so its presence shows that a database of
        // his own was opened after Alice logged out.
        assertTrue(main.getDatabasePath("midea_map_bob.db").exists());
    }

    /** Me tab, Wallet: the wallet signs the user in, and its page opens in the web screen. */
    @Test
    public void walletPageOpensFromTheMeTab() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.click(main, "wallet_layout");
        Intent opened = AppTestSupport.nextStarted(10000);
        // The latest toast is the failure message, so a sign-in that fails explains why no screen
        // opened.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), opened);
        com.branoro.commonui.model.H5WalletInfo wallet = (com.branoro.commonui.model.H5WalletInfo)
                opened.getSerializableExtra(com.branoro.commonui.util.WebHelper.EXTRA_H5_WALLET_INFO);
        // The wallet URL is the base_new_wallet string with auth/req.htm appended.
        assertEquals(main.getString(com.branoro.R.string.base_new_wallet) + "auth/req.htm", wallet.getUrl());
        Robolectric.buildActivity(AppTestSupport.activityClass(opened), opened).setup();
        // what the web screen shows: the wallet's page for the sign-in the screen posts
        okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(wallet.getUrl())
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), wallet.getParams()))
                .build()).execute();
        // The page is fetched with OkHttp, posting the same form params that the web screen gets;
        // the body must name alice and show Balance.
        String shown = page.body().string();
        assertTrue(shown, shown.contains("alice") && shown.contains("Balance"));
    }
}
