/*
 * Checks the update query end to end. After an IM login, the test publishes a release on the
 * shared platform server and fetches it through the map REST client. It then checks the version,
 * note, force flag and newer-version flag. A second publish at the app's own build number must
 * then report no newer version.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job: about / update check (app/checkupdate) against the release the server published. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckUpdateTest {

    @Test
    public void newerReleaseIsOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformTestSupport.imLogin(app, "alice");
        // The build number URL.APP_BUILD + 5 is above the running app's build, so this release is
        // expected to count as newer than the installed one.
        PlatformTestSupport.server().publishApp("9.9.9", URL.APP_BUILD + 5, "Faster start", true, new byte[]{1, 2, 3});

        // Retry renews an expired token once and repeats the request before the result arrives,
        // and blockingFirst waits for that single emission.
        Result<CheckUpdate> result = MapSDK.provideMapRestClient(app).checkUpdate()
                .compose(new Retry<Result<CheckUpdate>>()).blockingFirst();
        assertTrue(result.isSuccess());
        VersionInfo latest = result.getData().getLatestVersion();
        assertEquals("9.9.9", latest.getVersion());
        assertEquals("Faster start", latest.getReleaseNote());
        assertTrue(latest.isForceUpdate());
        assertTrue(latest.hasNewVersion());

        // Publishing again at exactly URL.APP_BUILD replaces the earlier release. An equal build
        // is not newer, so hasNewVersion turns false even though the version string changed.
        PlatformTestSupport.server().publishApp("0.0.1", URL.APP_BUILD, "", false, new byte[]{1});
        // No Retry is composed here because the token from the first login is still valid.
        latest = MapSDK.provideMapRestClient(app).checkUpdate().blockingFirst().getData().getLatestVersion();
        assertFalse(latest.hasNewVersion());
    }
}
