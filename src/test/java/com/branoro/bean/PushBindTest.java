/*
 * Checks push registration for alice. Logging in must add exactly two binds at the push endpoints,
 * all with alias alice and at least one signed with the master secret, and the vendor push must be
 * bound on her device. The second test opens the push demo screen, goes to the vendor page, binds
 * there and reads the page's log.
 */
package com.branoro.bean;

import android.app.Activity;
import android.widget.TextView;

import com.branoro.PushMainActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.PushEndpoints;
import com.branoro.xiaomi.XiaoMiPushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: push binding at login (both push-centre clients) and the push demo screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class PushBindTest {

    @Test
    public void loginBindsMeAtThePushCentre() throws Exception {
        PushEndpoints push = AppTestSupport.servers().modules.push;
        // Binds recorded before this login are counted and skipped, so only the ones this login
        // adds are checked.
        int before = push.binds().size();
        AppTestSupport.startToMain("alice", "alice1234");
        // Waits up to 30 rounds of 100 ms for two new binds; fewer after that fails at the size
        // check.
        for (int i = 0; i < 30 && push.binds().size() < before + 2; i++) {
            AppTestSupport.settle(100);
        }
        List<PushEndpoints.Bind> binds = push.binds().subList(before, push.binds().size());
        assertEquals(2, binds.size());
        assertTrue(push.boundOn("alice").contains("mi")); // this device's vendor push, token set
        boolean master = false;
        for (PushEndpoints.Bind bind : binds) {
            assertEquals("alice", bind.alias);
            // With |= the flag stays true once any bind carries that secret; which of the two
            // binds carries it is not fixed.
            master |= bind.secret.equals("local-push-master-secret");
        }
        assertTrue("the app's own push client signs with the master secret", master);
    }

    @Test
    public void demoScreenBindsTheAccountOnXiaomi() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        Activity demo = Robolectric.buildActivity(PushMainActivity.class).setup().get();
        AppTestSupport.click(demo, "open_xiaomi");
        Activity xiaomi = AppTestSupport.openNext(3000);
        assertEquals(XiaoMiPushActivity.class, xiaomi.getClass());
        AppTestSupport.click(xiaomi, "push_bind");
        // The log is split into lines and only the first line is checked, so the account bind must
        // be the first thing logged on that screen.
        List<String> log = java.util.Arrays.asList(((TextView) AppTestSupport.find(xiaomi, "push_log")).getText().toString().split("\n"));
        assertEquals("setUserAccount alice", log.get(0));
    }
}
