/*
 * Logs alice into the app, then uses a raw IM client as bob to create a group with her, switches
 * that group to the aid receive mode and sends one message. It then opens the message tab, taps
 * the group assistant entry, and checks that the AidActivity it opens shows the group's name and
 * last message. Timing relies on fixed settles and polling, and bob's connection is closed in
 * finally.
 */
package com.branoro.activity;

import android.app.Activity;

import com.branoro.bean.SettingBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: the aid session list. A group set to "receive but don't notify" (chat settings) gathers
 * under the group assistant session; opening it lists the group with its last message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class AidActivityTest {

    @Test
    public void quietGroupIsListedUnderTheGroupAssistant() throws Exception {
        MainActivity main = SyncedStart.toMain("alice", "alice1234");
        // Polls up to 50 times at 100 ms, about five seconds, until the IM server lists alice
        // online. The test carries on even if she never appears.
        for (int i = 0; i < 50 && !AppTestSupport.servers().im.onlineAccounts().contains("alice"); i++) {
            AppTestSupport.settle(100);
        }
        // Connects to the IM stub on localhost port 8090, using a key built from the app's
        // resource folder.
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            bob.login("bob", "bob1234", "pc", MIMClient.getAppKey());
            String team = GroupPaths.createGroup(bob, "Lunch club", null, "alice");
            AppTestSupport.settle(1000);
            // The quiet mode is set straight in the app's SettingBean rather than through the chat
            // settings screen.
            SettingBean.getInstance().setTeamRecMode(team, SettingBean.REC_MODE_AID);
            bob.sendMsg(team, team, "team_g", 1, 1, "Pizza today");
            AppTestSupport.settle(1500);

            AppTestSupport.click(main, "home_tab_message");
            // Polls until the group assistant label is on screen before tapping it, since the
            // session list fills in asynchronously.
            AppTestSupport.await(() -> AppTestSupport.findText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.session_group_aid)));
            AppTestSupport.tapText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.session_group_aid));
            Activity aid = AppTestSupport.openNext(3000);
            assertEquals(AidActivity.class, aid.getClass());
            AppTestSupport.settle(1500);
            String shown = AppTestSupport.texts(AppTestSupport.root(aid));
            assertTrue(shown, shown.contains("Lunch club"));
            assertTrue(shown, shown.contains("Pizza today"));
        } finally {
            // Closes bob's connection whether the assertions pass or fail.
            bob.close();
        }
    }
}
