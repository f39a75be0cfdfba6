/*
 * Checks that ConnectService reads its sync mode from the EXTRA_SYNC_MODE extra and not from the
 * Intent's flags. It runs under the Robolectric app from OrgRulesTest. The test adds a user to the
 * platform stub's directory, signs into IM, points the app at the stub's contact URL and resets
 * the OrganizationBean singleton, then starts the service twice. A nested listener on the default
 * EventBus records when a sync starts and when it finishes. After each start the local database is
 * checked for the added user.
 */
package com.branoro.org;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.bean.OrganizationBean;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.map.sdk.PlatformTestSupport;
import com.branoro.service.ConnectService;
import com.branoro.stub.platform.PlatformStubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The sync mode ConnectService is started with travels in its EXTRA_SYNC_MODE: Intent flags (which
 * Android uses itself, 8 = FLAG_DEBUG_LOG_RESOLUTION) start no sync; mode 8 forces a sync of the
 * organisation from the package server into the local database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class ConnectServiceSyncModeTest {

    /**
     * EventBus may deliver on the thread that posts, so the flags are AtomicBooleans to make each
     * update visible to the test thread.
     */
    public static class Events {
        final AtomicBoolean started = new AtomicBoolean();
        final AtomicBoolean done = new AtomicBoolean();

        @Subscribe
        public void onEvent(SyncOrganizationEvent event) {
            started.set(true);
        }

        @Subscribe
        public void onEvent(HideSyncLoadingEvent event) {
            done.set(true);
        }
    }

    @Test
    public void modeComesFromTheExtraNotTheFlags() throws Exception {
        OrgRulesTest.OrgTestApp app = (OrgRulesTest.OrgTestApp) RuntimeEnvironment.getApplication();
        PlatformStubServer server = PlatformTestSupport.server();
        server.getDirectory().addEmp("carol", "Carol", "3");
        PlatformTestSupport.imLogin(app, "alice");
        // orgServerUrl is private to the test app and is set through reflection so the sync reads
        // from the stub.
        Field url = OrgRulesTest.OrgTestApp.class.getDeclaredField("orgServerUrl");
        url.setAccessible(true);
        url.set(app, server.getContactUrl());
        // the bean keeps the application it was made with: make it with this test's one
        Field instance = OrganizationBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        final Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Intent byFlags = new Intent(app, ConnectService.class);
            byFlags.setFlags(ConnectService.FLAG_FORCE_SYNC_ORG);
            // Start id 1 with the sync mode value set only as an Intent flag, which must not start
            // a sync.
            Robolectric.buildService(ConnectService.class, byFlags).create().startCommand(0, 1);
            // The pause gives a wrongly started sync time to post its event. The callable then
            // yields null rather than false while no sync has started.
            Thread.sleep(500);
            PlatformTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return events.started.get() ? true : null;
                }
            });
            assertFalse("Intent flags must not start a sync", events.started.get());
            // With no sync, the user added to the directory must not be in the local database.
            assertNull(OrganizationUserDao.getInstance().queryForId("carol"));

            Intent byExtra = new Intent(app, ConnectService.class);
            byExtra.putExtra(ConnectService.EXTRA_SYNC_MODE, ConnectService.FLAG_FORCE_SYNC_ORG);
            // A new service instance with start id 2, now with the mode in the extra.
            Robolectric.buildService(ConnectService.class, byExtra).create().startCommand(0, 2);
            PlatformTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits for the finish event, which comes after the sync has written its data.
                    return events.done.get();
                }
            });
            assertTrue("forced sync started", events.started.get());
            assertTrue("forced sync finished", events.done.get());
            // Both the user added here and one this test did not add must now be stored locally,
            // so the whole directory was copied.
            assertNotNull(OrganizationUserDao.getInstance().queryForId("carol"));
            assertNotNull(OrganizationUserDao.getInstance().queryForId("bob"));
        } finally {
            // Unregistering keeps this listener from recording events posted in later tests on the
            // shared default bus.
            EventBus.getDefault().unregister(events);
        }
    }
}
