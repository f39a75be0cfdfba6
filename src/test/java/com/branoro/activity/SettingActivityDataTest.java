/*
 * Checks the Settings entries that act on stored data: the cache size line with its clear action,
 * and clearing chat history. The cache test writes a 3000-byte file under URL.CACHE_PATH and
 * expects the shown value to be FileUtil's formatted size of the whole cache path. After the clear
 * is confirmed, the file must be gone and the value must be recomputed. In the history test, bob
 * sends one message over a raw IM client; once both a session and a message are stored, the clear
 * is confirmed and both counts must be zero.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.branoro.common.sdk.util.URL;
import com.branoro.database.dao.SessionDao;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.branoro.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Settings jobs on the app's stored data: cache size and clear, clear chat history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SettingActivityDataTest {

    private static String text(SettingActivity setting, String idName) {
        return ((TextView) AppTestSupport.find(setting, idName)).getText().toString();
    }

    /**
     * Counts rows of the IM database's Message table directly; count(*) always returns exactly one
     * row, so moveToFirst needs no check.
     */
    private static int messageCount() {
        try (Cursor c = IMSQLiteOpenHelper.getHelper().getWritableDatabase().rawQuery("SELECT count(*) FROM Message", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        File cached = new File(URL.CACHE_PATH, "chat/picture.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        // The size is measured after the write and before Settings opens, so the expected label
        // includes the 3000 bytes plus whatever the cache already held.
        long before = FileUtil.getAllSize(URL.CACHE_PATH);
        SettingActivity setting = ShellSteps.openSettings(main);
        AppTestSupport.settle(500);
        assertEquals(FileUtil.convertFileSize(before), text(setting, "setting_cache_value"));

        AppTestSupport.click(setting, "setting_cache_ll");
        ShellSteps.confirm();
        AppTestSupport.settle(1000);
        assertFalse(cached.exists());
        // The expected value is measured again after the clear instead of assumed to be zero, so
        // the check holds whatever remains in the folder.
        assertEquals(FileUtil.convertFileSize(FileUtil.getAllSize(URL.CACHE_PATH)), text(setting, "setting_cache_value"));
    }

    @Test
    public void clearChatHistoryEmptiesSessionsAndMessages() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            bob.login("bob", "bob1234", "pc");
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "before the clear");
        } finally {
            bob.close();
        }
        // Polls up to 100 times at 200 ms, about 20 seconds, until both the message and its
        // session are stored; the asserts below fail if the loop runs out.
        for (int i = 0; i < 100 && (messageCount() == 0 || SessionDao.getInstance().getCount() == 0); i++) {
            AppTestSupport.settle(200);
        }
        assertTrue(SessionDao.getInstance().getCount() > 0);
        // Exactly one message must be stored, the one bob sent, so the zero after the clear is a
        // real change.
        assertEquals(1, messageCount());

        SettingActivity setting = ShellSteps.openSettings(main);
        AppTestSupport.click(setting, "setting_clear_ll");
        ShellSteps.confirm();
        AppTestSupport.settle(1500);
        assertEquals(0, SessionDao.getInstance().getCount());
        assertEquals(0, messageCount());
    }
}
