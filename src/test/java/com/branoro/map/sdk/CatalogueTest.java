/*
 * Tests the app-catalogue flow end to end against a platform stub server. The server is seeded
 * with a category and a published module with a one-file bundle. A logged-in user's catalogue
 * refresh is stored into the category and module DAOs. Adding the module as a favourite is then
 * expected to reach the server, trigger a download and install, and show up as a favourite on the
 * next refresh. Waits use PlatformTestSupport.waitFor polling, since getWidgets and the install
 * finish asynchronously.
 */
package com.branoro.map.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.stub.platform.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job: list the app catalogue (app/widgets) into the map database, and put a module on the workbench. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueTest {

    @Test
    public void catalogueIsStoredAndFavoritesFollowTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformStubServer server = PlatformTestSupport.server();
        // The new category is given sort value 2, so the test expects it to come after "office" in
        // queryAllBySort.
        server.addCategory("tools", "Tools", 2);
        // The published module carries a single index.html file, which is later checked on disk
        // after install.
        server.publishModule("com.branoro.clock", "Clock", "tools", "2.1", "21",
                Collections.singletonMap("index.html", "<html>clock</html>"));
        PlatformTestSupport.imLogin(app, "alice");

        // Blocks until the catalogue callback has fired, so the DAO reads below see the stored
        // result.
        refresh(app);
        List<CategoryInfo> categories = CategoryDao.getInstance(app).queryAllBySort();
        assertEquals("office", categories.get(0).getName());
        assertEquals("tools", categories.get(1).getName());
        ModuleInfo clock = ModuleDao.getInstance(app).queryForIdentifier("com.branoro.clock");
        assertNotNull(clock);
        assertEquals("tools", clock.getCategoryName());
        assertEquals("21", clock.getBuildNo());
        // A freshly listed module is not yet a favourite.
        assertFalse(clock.isFavorite());
        // the fixed module is on every workbench
        List<ModuleInfo> favorites = ModuleDao.getInstance(app).queryForFavorite();
        // Before any user change, the only favourite is the fixed notes module, and both the clock
        // and notes modules count as effective.
        assertEquals(1, favorites.size());
        assertEquals("com.branoro.notes", favorites.get(0).getIdentifier());
        assertEquals(2, ModuleDao.getInstance(app).queryForEffective().size());

        // add the clock to the workbench: the server keeps it, the next catalogue says so
        ModuleBean.getInstance(app).addFavorite(clock);
        // Polls until the server-side favourite comes back as a second local favourite; the null
        // check on the server covers polling after teardown.
        PlatformTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PlatformTestSupport.server() != null
                        && ModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryForFavorite().size() == 2;
            }
        });
        // once on the workbench the module is downloaded and installed (state 3, bundle unpacked)
        assertNotNull("module not installed", PlatformTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for state 3 and for the long-running task flag to clear, since a refresh
                // during an install would not update the catalogue.
                ModuleInfo m = ModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryForIdentifier("com.branoro.clock");
                // and done with it: the catalogue is not refreshed while an install runs
                return m.getState() == 3 && !ModuleBean.getInstance(RuntimeEnvironment.getApplication()).hasLongTimeTask();
            }
        }));
        // The bundle file published above must now exist under the module's install path.
        assertTrue(new File(URL.getModulePath("com.branoro.clock"), "index.html").exists());
        // A second refresh must keep the favourite and report the module as deletable and not
        // updatable.
        refresh(app);
        ModuleInfo stored = ModuleDao.getInstance(app).queryForIdentifier("com.branoro.clock");
        assertTrue(stored.isFavorite());
        assertEquals(2, stored.getDisplayType());
        assertTrue(stored.isDeletable());
        assertFalse(stored.isUpdatable());
        assertTrue(ModuleBean.getInstance(app).isExits(stored));
    }

    /**
     * Starts a catalogue fetch and waits until its doAfter callback sets the flag; a null from
     * waitFor fails with "catalogue not loaded".
     */
    private static void refresh(Application app) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        ModuleBean.getInstance(app).getWidgets(new AfterGetWidgets() {
            @Override
            public void doAfter() {
                done.set(true);
            }
        }, false);
        assertNotNull("catalogue not loaded", PlatformTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get();
            }
        }));
    }
}
