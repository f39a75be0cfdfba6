/*
 * Covers the update check on the About screen, opened from Settings, against the release that the
 * platform stub publishes. The first test publishes 9.9.9 with a build number five above the app's
 * own. It confirms the update dialog, then checks the install intent and the downloaded file in
 * the cache. Its finally block publishes 1.0.0 again, so later tests in the same process see no
 * newer release. The second test relies on that release and expects the latest-version label and
 * toast.
 */
package com.branoro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.branoro.common.sdk.util.URL;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job: about (Settings, About) and the update check: a newer release is offered, downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SettingAboutActivityTest {

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() throws Exception {
        byte[] apk = "PK-new-release".getBytes("UTF-8");
        AppTestSupport.serveDownloads();
        SettingActivity setting = ShellSteps.openSettings();
        // The release is published after Settings opens but before About opens, so the check that
        // About runs sees the new build.
        AppTestSupport.servers().platform.publishApp("9.9.9", URL.APP_BUILD + 5, "Faster start", false, apk);
        try {
            Activity about = ShellSteps.clickToOpen(setting, "setting_about_us_ll");
            AppTestSupport.settle(1500);
            assertEquals("9.9.9", ((TextView) AppTestSupport.find(about, "setting_about_version")).getText().toString());
            TextView message = (TextView) ShellSteps.dialog().findViewById(android.R.id.message);
            // The dialog message is the formatted update tip, then a newline, then the release
            // notes given to publishApp.
            assertEquals(about.getString(com.branoro.connect.R.string.tips_version_update, "9.9.9") + "\nFaster start",
                    message.getText().toString());

            ShellSteps.confirm();
            // The wait is up to 10 seconds, because the package must download from the stub before
            // the install intent starts.
            Intent install = AppTestSupport.nextStarted(10000);
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().endsWith("9.9.9.apk"));
            // The data uri must use the app's FileProvider authority, and the cached
            // ExampleApp9.9.9.apk must match the published bytes exactly.
            assertEquals("com.branoro.fileprovider", install.getData().getAuthority());
            assertArrayEquals(apk, Files.readAllBytes(new File(URL.CACHE_PATH, "ExampleApp9.9.9.apk").toPath()));
        } finally {
            AppTestSupport.servers().platform.publishApp("1.0.0", 1, "First release", false, new byte[]{'P', 'K'});
        }
    }

    @Test
    public void noNewerReleaseSaysSo() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        Activity about = ShellSteps.clickToOpen(setting, "setting_about_us_ll");
        AppTestSupport.settle(1500);
        assertEquals(about.getString(com.branoro.connect.R.string.mc_hit_newest_version),
                ((TextView) AppTestSupport.find(about, "setting_about_version")).getText().toString());
        // Both the version label and the toast must report that no newer build exists.
        assertEquals(about.getString(com.branoro.connect.R.string.setting_about_is_latest_version), ShadowToast.getTextOfLatestToast());
    }
}
