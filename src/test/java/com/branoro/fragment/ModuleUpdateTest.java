/*
 * Robolectric tests of updating a workbench module, built from the helpers in WorkbenchJobsTest
 * and the platform server. Each test publishes build 1, makes it alice's favourite, logs in, taps
 * it to install and waits until the database state is 3 and its index.html holds that build's
 * page. It then publishes build 2 and refreshes until the grid offers the update; a tap either
 * installs it or, with the bundle held back, shows a failure toast and keeps build 1 on disk.
 */
package com.branoro.fragment;

import com.branoro.activity.MainActivity;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.branoro.start.AppTestSupport.await;
import static com.branoro.fragment.WorkbenchJobsTest.installed;
import static com.branoro.fragment.WorkbenchJobsTest.installedPage;
import static com.branoro.fragment.WorkbenchJobsTest.openWorkbench;
import static com.branoro.fragment.WorkbenchJobsTest.platform;
import static com.branoro.fragment.WorkbenchJobsTest.publish;
import static com.branoro.fragment.WorkbenchJobsTest.refresh;
import static com.branoro.fragment.WorkbenchJobsTest.tap;

/** Job: update a module from the workbench (AppFragment, ModuleBean.update), and a failed update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ModuleUpdateTest {

    @Test
    public void updateAModule() throws Exception {
        publish("com.branoro.imsdk.timesheet", "Timesheet", "1", "<html>timesheet 1</html>");
        // The module is made a favourite of alice before she logs in, so the workbench shows it.
        platform().addFavorites("alice", "com.branoro.imsdk.timesheet");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppFragment apps = openWorkbench(main, "com.branoro.imsdk.timesheet");
        // The first tap downloads and installs build 1.
        tap(apps, "Timesheet");
        await(installed("com.branoro.imsdk.timesheet", "<html>timesheet 1</html>"));

        // a new build is published: the refreshed workbench offers it, a tap installs it
        publish("com.branoro.imsdk.timesheet", "Timesheet", "2", "<html>timesheet 2</html>");
        // Waits until the refreshed grid marks the module updatable, so the next tap fetches build
        // 2.
        refresh(apps, "com.branoro.imsdk.timesheet");
        tap(apps, "Timesheet");
        await(installed("com.branoro.imsdk.timesheet", "<html>timesheet 2</html>"));
        // The local module record now carries build "2".
        assertEquals("2", ModuleDao.getInstance(main).queryForIdentifier("com.branoro.imsdk.timesheet").getBuildNo());
    }

    /** A new build whose bundle can't be had: the download fails, the installed build stays and is kept on offer. */
    @Test
    public void failedUpdateKeepsTheInstalledModule() throws Exception {
        publish("com.branoro.imsdk.rota", "Rota", "1", "<html>rota 1</html>");
        platform().addFavorites("alice", "com.branoro.imsdk.rota");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppFragment apps = openWorkbench(main, "com.branoro.imsdk.rota");
        tap(apps, "Rota");
        await(installed("com.branoro.imsdk.rota", "<html>rota 1</html>"));

        // The server lists build 2 but withholds its bundle, so the download must fail.
        publish("com.branoro.imsdk.rota", "Rota", "2", "<html>rota 2</html>").bundleWithheld = true;
        refresh(apps, "com.branoro.imsdk.rota");
        tap(apps, "Rota");
        // The expected toast text, formatted with the module name.
        final String failed = main.getString(com.branoro.map.R.string.tips_module_download_failed, "Rota");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowToast.showedToast(failed);
            }
        });
        final ModuleDao dao = ModuleDao.getInstance(main);
        // After the failure the record's state must return to 0.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dao.queryForIdentifier("com.branoro.imsdk.rota").getState() == 0;
            }
        });
        // Build 2 must still be offered, so the user can try again.
        assertTrue("still offered", dao.queryForIdentifier("com.branoro.imsdk.rota").isUpdatable());
        // The files on disk are still those of build 1.
        assertEquals("<html>rota 1</html>", installedPage("com.branoro.imsdk.rota"));

        // once the bundle is there again, a tap installs the new build
        platform().publishModule("com.branoro.imsdk.rota", "Rota", "office", "1.2", "2",
                Collections.singletonMap("index.html", "<html>rota 2</html>")).bundleWithheld = false;
        // With build 2 published again and its bundle available, the same tap finishes the update.
        tap(apps, "Rota");
        await(installed("com.branoro.imsdk.rota", "<html>rota 2</html>"));
    }

}
