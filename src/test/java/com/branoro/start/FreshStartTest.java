package com.branoro.start;

import android.widget.TextView;

import com.branoro.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;

/**
 * Each test starts the app as a fresh install (StartedApp): whoever logs in finds their own name
 * on the Me tab, not the one who logged in in the test before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class FreshStartTest {

    private static void logsInAs(String user, String password, String name) throws Exception {
        MainActivity main = AppTestSupport.startToMain(user, password);
        assertNotNull("logged in", main);
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.await(() -> name.contentEquals(((TextView) AppTestSupport.find(main, "nav_name")).getText()));
    }

    @Test
    public void aliceLogsIn() throws Exception {
        logsInAs("alice", "alice1234", "Alice");
    }

    @Test
    public void bobLogsIn() throws Exception {
        logsInAs("bob", "bob1234", "Bob");
    }
}
