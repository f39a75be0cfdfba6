/*
 * Robolectric tests of the workbench, with package-level helpers that ModuleUpdateTest reuses. The
 * helpers reach the fragment's private views and adapter by reflection, lay the grid out at a
 * fixed size to find a cell by its text, answer the download prompt if one shows, and build await
 * conditions from the module database and the unpacked index.html. Tests publish modules on the
 * platform server and make them alice's favourites before login, then check removal, drag
 * reordering kept after a refresh, and the advert banner's picture, turning and dots.
 */
package com.branoro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.activity.MainActivity;
import com.branoro.adapter.FavoriteGridAdapter;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.platform.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.branoro.start.AppTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workbench (AppFragment on the Apps tab) and the platform SDK behind it (ModuleBean): remove a
 * module, a module's cordova.js, sort the home apps (updates: ModuleUpdateTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class WorkbenchJobsTest {

    /**
     * The shared platform server of the test servers; modules, favourites and adverts are set on
     * it.
     */
    static PlatformStubServer platform() throws Exception {
        return AppTestSupport.servers().platform;
    }

    /**
     * Publishes a module under the office category with one page; the version is derived from the
     * build, so build "2" gives version "1.2".
     */
    static PlatformStubServer.Module publish(String id, String name, String build, String page) throws Exception {
        return platform().publishModule(id, name, "office", "1." + build, build, Collections.singletonMap("index.html", page));
    }

    static AppFragment appFragment(FragmentActivity main) {
        // The workbench may sit inside another fragment, so the search goes down through child
        // managers.
        return find(main.getSupportFragmentManager().getFragments());
    }

    /**
     * Depth-first: returns the first AppFragment found, searching the children only of fragments
     * that are added; null when none is found.
     */
    private static AppFragment find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof AppFragment) return (AppFragment) f;
            AppFragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The Apps tab, once the workbench shows the module. */
    static AppFragment openWorkbench(MainActivity main, final String identifier) throws Exception {
        // Download serving is set up before the tab is opened, so module fetches started from the
        // workbench can be answered.
        AppTestSupport.serveDownloads();
        AppTestSupport.click(main, "home_tab_app");
        AppTestSupport.settle(1000);
        // Looked up after the tab click and wait, once the fragment has been added.
        final AppFragment apps = appFragment(main);
        assertNotNull("no workbench", apps);
        // The module must be in the grid's adapter, not just on the server, before the helper
        // returns.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(apps).findModule(identifier) != null;
            }
        });
        return apps;
    }

    static FavoriteGridAdapter grid(AppFragment apps) {
        // Private fields are read by name, so renaming them in AppFragment breaks these helpers.
        return ReflectionHelpers.getField(apps, "favoriteAdapter");
    }

    /** The module's cell as the grid lays it out (720x1280). */
    static View cell(AppFragment apps, String name) {
        // Measuring and laying out at 720x1280 makes the recycler's cells exist as children to
        // search.
        RecyclerView recycler = ReflectionHelpers.getField(apps, "recyclerView");
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            // A cell matches when any of its texts contains the name, so "Rota" would also match a
            // cell titled "Rotation".
            if (AppTestSupport.texts(child).contains(name)) return child;
        }
        // The error lists every text in the grid, to show what was drawn instead.
        throw new AssertionError(name + " not on the workbench:\n" + AppTestSupport.texts(recycler));
    }

    /**
     * Taps a cell to get the module: off Wi-Fi the app asks first (within a few seconds), and the
     * user says go; on Wi-Fi it goes ahead.
     */
    static void tap(AppFragment apps, String name) throws Exception {
        // Clears dialogs of earlier steps, so an old prompt is not taken for the one this tap
        // raises.
        ShadowDialog.reset();
        cell(apps, name).performClick();
        // Polls 30 times with 100 ms settles, about 3 s; when no dialog shows the loop ends and
        // the helper returns without failing, which is the Wi-Fi case.
        for (int i = 0; i < 30; i++) {
            Dialog asked = ShadowDialog.getLatestDialog();
            if (asked != null && asked.isShowing()) {
                // The prompt's confirm button; clicking it lets the download go ahead.
                asked.findViewById(id("ok_btn")).performClick();
                return;
            }
            AppTestSupport.settle(100);
        }
    }

    static int id(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Resolves a view id by name in the app's package; getIdentifier gives 0 when the name is
        // unknown.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    static TextView manage(AppFragment apps) {
        // Clicked once to start managing and, in sortHomeApps, again to save the order.
        return ReflectionHelpers.getField(apps, "manageButton");
    }

    static String installedPage(String identifier) throws Exception {
        File page = new File(URL.getModulePath(identifier), "index.html");
        // null when the module has no unpacked index.html, e.g. after removal; otherwise its
        // content read as UTF-8.
        return page.exists() ? new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8) : null;
    }

    static Callable<Boolean> installed(final String identifier, final String page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ModuleInfo m = ModuleDao.getInstance(RuntimeEnvironment.getApplication()).queryForIdentifier(identifier);
                // A state of 3 marks a finished install here; the page check also proves the
                // unpacked files are of the expected build.
                return m != null && m.getState() == 3 && page.equals(installedPage(identifier));
            }
        };
    }

    /** Pulls the workbench down and waits until it offers an update of the module. */
    static void refresh(AppFragment apps, final String identifier) throws Exception {
        // setRefreshing starts the pull-to-refresh as a pull by the user would.
        ReflectionHelpers.<com.handmark.pulltorefresh.library.PullToRefreshBase<?>>getField(apps, "pullRefreshLayout").setRefreshing();
        final FavoriteGridAdapter grid = grid(apps);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ModuleInfo m = grid.findModule(identifier);
                // Waits for the update flag and not just the module, since the module was already
                // in the grid.
                return m != null && m.isUpdatable();
            }
        });
        // the refreshed grid is drawn anew before the user taps it
        AppTestSupport.settle(1000);
    }

    @Test
    public void removeAModule() throws Exception {
        publish("com.branoro.imsdk.expenses", "Expenses", "1", "<html>expenses</html>");
        platform().addFavorites("alice", "com.branoro.imsdk.expenses");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        final AppFragment apps = openWorkbench(main, "com.branoro.imsdk.expenses");
        // The module is installed first, so removal has unpacked files to take away.
        tap(apps, "Expenses");
        await(installed("com.branoro.imsdk.expenses", "<html>expenses</html>"));
        // the start unpacked the app's web bundle (no "initialisation failed"), so the module got its cordova.js
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(main.getString(com.branoro.connect.R.string.tips_initialize_fail)));
        // The unpacked module must hold a cordova.js with the native bridge marker.
        File js = new File(URL.getModulePath("com.branoro.imsdk.expenses"), "cordova.js");
        assertTrue(js.exists() && new String(Files.readAllBytes(js.toPath()), StandardCharsets.UTF_8).contains("_cordovaNative"));

        // Manage, the module's delete mark, confirm
        manage(apps).performClick();
        // Lets the cells redraw with their delete marks.
        AppTestSupport.settle(300);
        // the module every workbench has can't be removed
        assertEquals(View.GONE, cell(apps, "Notes").findViewById(id("del_iv")).getVisibility());
        // Tapping the delete mark only asks; the positive button of the dialog confirms.
        cell(apps, "Expenses").findViewById(id("del_iv")).performClick();
        AppTestSupport.settle(300);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removal is complete only when the server's favourites, the grid and the unpacked files
        // have all lost the module.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !platform().favoriteModules("alice").contains("com.branoro.imsdk.expenses")
                        && grid(apps).findModule("com.branoro.imsdk.expenses") == null
                        && installedPage("com.branoro.imsdk.expenses") == null;
            }
        });
        // The local record stays, flagged as no longer a favourite.
        assertFalse(ModuleDao.getInstance(main).queryForIdentifier("com.branoro.imsdk.expenses").isFavorite());
    }

    @Test
    public void sortHomeApps() throws Exception {
        publish("com.branoro.imsdk.alpha", "Alpha", "1", "<html>a</html>");
        publish("com.branoro.imsdk.beta", "Beta", "1", "<html>b</html>");
        platform().addFavorites("alice", "com.branoro.imsdk.alpha", "com.branoro.imsdk.beta");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppFragment apps = openWorkbench(main, "com.branoro.imsdk.beta");
        FavoriteGridAdapter grid = grid(apps);
        // Grid order before the drag, as identifiers.
        java.util.List<String> before = Arrays.asList(grid.getModuleIdentifiers());
        int alpha = before.indexOf("com.branoro.imsdk.alpha");
        int beta = before.indexOf("com.branoro.imsdk.beta");
        // Alpha must start ahead of Beta, or moving Beta to Alpha's place would prove nothing.
        assertTrue(before.toString(), alpha >= 0 && alpha < beta);

        // Manage, drag Beta onto Alpha's place (the grid's touch helper moves it so), Save
        TextView manage = manage(apps);
        manage.performClick();
        // Moves the item at Beta's position to Alpha's; with Alpha at 0 and Beta at 1 the order
        // becomes Beta, Alpha.
        grid.onItemMove(beta, alpha);
        // The second click on manage ends managing and saves the order to the server.
        manage.performClick();
        // Waits until the server's favourites list has Beta ahead of Alpha.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                java.util.List<String> order = platform().favoriteModules("alice");
                return order.indexOf("com.branoro.imsdk.beta") >= 0
                        && order.indexOf("com.branoro.imsdk.beta") < order.indexOf("com.branoro.imsdk.alpha");
            }
        });
        // refreshed from the server, the workbench keeps the new order
        ReflectionHelpers.<com.handmark.pulltorefresh.library.PullToRefreshBase<?>>getField(apps, "pullRefreshLayout").setRefreshing();
        // Gives the refresh time to reload the grid from the server before the order is read
        // again.
        AppTestSupport.settle(2000);
        java.util.List<String> after = Arrays.asList(grid(apps).getModuleIdentifiers());
        assertTrue(after.toString(), after.indexOf("com.branoro.imsdk.beta") >= 0
                && after.indexOf("com.branoro.imsdk.beta") < after.indexOf("com.branoro.imsdk.alpha"));
    }

    /** The workbench banner shows the platform's advert pictures. */
    @Test
    public void bannerShowsTheAdvertPicture() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 64x32 PNG, encoded with ImageIO, served as the advert picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Adverts are filed under the position "homepage", which the workbench banner shows.
        platform().addAdvert("homepage", "summer.png", png.toByteArray(), "https://example.test/summer");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // Waits for the notes module, which every workbench has, since no other module is
        // published here.
        AppFragment apps = openWorkbench(main, "com.branoro.notes");
        android.view.ViewGroup banner = (android.view.ViewGroup) apps.getView().findViewById(com.branoro.connect.R.id.bv_main);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ImageView picture = AppTestSupport.findView(banner, android.widget.ImageView.class);
                // Passes once the banner holds an image view that shows a picture.
                return picture != null && AppTestSupport.showsPicture(picture);
            }
        });
    }

    /** Puts up the given number of workbench adverts in place of any others. */
    static void adverts(int count) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // Earlier adverts are removed first, so the server ends with exactly count of them.
        platform().removeAdverts("homepage");
        for (int i = 0; i < count; i++) {
            // Each advert gets its own file name and link, ad0 onwards.
            platform().addAdvert("homepage", "ad" + i + ".png", png.toByteArray(), "https://example.test/ad" + i);
        }
    }

    /** The workbench whose banner shows the given number of adverts. */
    static AppFragment workbenchWithAdverts(int count) throws Exception {
        adverts(count);
        final AppFragment apps = openWorkbench(AppTestSupport.startToMain("alice", "alice1234"), "com.branoro.notes");
        // Waits until the banner's adapter holds exactly count pages.
        await(() -> banner(apps).getAdapter().getCount() == count);
        return apps;
    }

    /** Fetches the home page again, as the workbench does when it first shows, and waits for its adverts. */
    static void reloadAdverts(final AppFragment apps, int count) throws Exception {
        adverts(count);
        // Loads the home page again, picking up the new set of adverts.
        apps.loadHomePage();
        await(() -> banner(apps).getAdapter().getCount() == count);
    }

    static com.branoro.widget.banner.BannerViewOne banner(AppFragment apps) {
        // The banner is a private field of AppFragment, read by reflection.
        return ReflectionHelpers.getField(apps, "bv_main");
    }

    /** The banner, held longer than it takes to turn and then let go, turns on its own again. */
    @Test
    public void bannerTurnsAgainAfterAHeldTouch() throws Exception {
        com.branoro.widget.banner.BannerViewOne banner = banner(workbenchWithAdverts(2));
        long t = android.os.SystemClock.uptimeMillis();
        // A press is dispatched and held for 11 s of looper time, then released with a matching
        // event time.
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(11, java.util.concurrent.TimeUnit.SECONDS);
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 11000, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        // The page shown on release; with two adverts the next turn must land on the other one.
        int page = banner.getCurrentItem();
        // Another 11 s without touch; 1 - page maps page 0 to 1 and page 1 to 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(11, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1 - page, banner.getCurrentItem());
    }

    /** With a later advert shown, fewer adverts arrive: the dot of the page shown is the one lit. */
    @Test
    public void bannerDotFollowsThePageAfterFewerAdverts() throws Exception {
        AppFragment apps = workbenchWithAdverts(3);
        // Shows the third advert, index 2, which no longer exists after the reload with two.
        banner(apps).setCurrentItem(2);
        reloadAdverts(apps, 2);
        // The dot row, one child per advert, each holding a banner_item_v view.
        android.view.ViewGroup dots = ReflectionHelpers.getField(apps, "ll_bv_guide");
        java.util.List<Integer> lit = new java.util.ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            android.view.View dot = dots.getChildAt(i).findViewById(com.branoro.connect.R.id.banner_item_v);
            // A dot counts as lit when its background was created from banner_focused_bg.
            if (shadowOf(dot.getBackground()).getCreatedFromResId() == com.branoro.connect.R.drawable.banner_focused_bg) lit.add(i);
        }
        // Exactly one dot must be lit, the one at the current item.
        assertEquals(Collections.singletonList(banner(apps).getCurrentItem()), lit);
    }

    /** The turning banner, its adverts taken down, goes on without them. */
    @Test
    public void bannerTurningWhenTheAdvertsAreTakenDown() throws Exception {
        AppFragment apps = workbenchWithAdverts(2);
        // The reload leaves no adverts while the banner is turning.
        reloadAdverts(apps, 0);
        // 21 s lets any scheduled turn run; the banner must go on with an empty adapter without
        // failing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(21, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, banner(apps).getAdapter().getCount());
    }
}
