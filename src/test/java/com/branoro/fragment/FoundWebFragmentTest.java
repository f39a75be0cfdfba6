/*
 * Robolectric tests of the discover tab, set up through the platform server's menu list. With two
 * menus the tab lists them, and tapping the module's entry starts the module web activity on its
 * installed page. With one menu the tab embeds the module page, and the test calls its plugin
 * actions directly to hide and show the bottom bar and to set the tab badge.
 */
package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.web.plugin.H5Page;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs of the discover tab: a menu that names an installed module opens it; with a single menu the tab shows the
 * module's page itself, which may hide the bottom bar and set the tab's badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class FoundWebFragmentTest {
    /**
     * Menu target naming the module by identifier rather than by a web address.
     */
    private static final String NOTES = "{\"mc_widget_identifier\":\"com.branoro.notes\"}";

    @After
    public void tearDown() throws Exception {
        // The platform server outlives a single test, so menus added here are removed after each
        // one.
        AppTestSupport.servers().platform.clearFindMenus();
    }

    @Test
    public void discoverMenuOpensTheModule() throws Exception {
        AppTestSupport.servers().platform.addFindMenu("Work", "Team notes", "Team notes", NOTES, 1);
        // A second menu, pointing at a web address, keeps the tab from embedding a single page.
        AppTestSupport.servers().platform.addFindMenu("Work", "Handbook", "Handbook", "http://127.0.0.1:8091/handbook", 2);
        // Opening the notes page once leaves the module installed; its activity is closed so the
        // main activity is shown again.
        H5Page installed = H5Page.openNotes();
        installed.activity.finish();

        AppTestSupport.click(installed.main, "home_tab_found");
        AppTestSupport.settle(500);
        // Taps the view showing the menu's title; the intent it starts is checked rather than the
        // screen.
        AppTestSupport.tapText(AppTestSupport.root(installed.main), "Team notes", true);
        Intent opened = AppTestSupport.nextStarted(3000);
        assertEquals(ModuleWebActivity.class, AppTestSupport.activityClass(opened));
        H5Page page = H5Page.open(installed.main, opened);
        // The page is loaded from the installed module's files, ending in its index.html.
        assertTrue(page.loadedUrl(), page.loadedUrl().endsWith("com.branoro.notes/index.html"));
    }

    @Test
    public void singleMenuPageSetsBarAndBadge() throws Exception {
        AppTestSupport.servers().platform.addFindMenu("Work", "Team notes", "Team notes", NOTES, 1);
        H5Page installed = H5Page.openNotes();
        installed.activity.finish();
        Activity main = installed.main;

        AppTestSupport.click(main, "home_tab_found");
        // A longer wait than in the first test, since the tab has to load the embedded page and
        // not just a list.
        AppTestSupport.settle(1500);
        View tab = main.findViewById(com.branoro.connect.R.id.home_pager);
        // Wraps the web view inside the tab's pager so plugin calls go to the embedded page.
        H5Page page = H5Page.of(installed.main, main, tab);
        assertTrue(page.loadedUrl(), page.loadedUrl().endsWith("com.branoro.notes/index.html"));

        // The bar is hidden and shown again through the plugin, each step checked on the home_tabs
        // view.
        page.exec("MideaCommonPlugin", "hideBottomBar", "[]");
        assertEquals(View.GONE, AppTestSupport.find(main, "home_tabs").getVisibility());
        page.exec("MideaCommonPlugin", "showBottomBar", "[]");
        assertEquals(View.VISIBLE, AppTestSupport.find(main, "home_tabs").getVisibility());

        // The identifier is passed as a JSON string, so its quotes are escaped, giving arguments
        // of the form [3,"{\"mc_widget_identifier\":...}"].
        JSONArray result = page.exec("MideaCommonPlugin", "updateTabUnread", "[3,\"" + NOTES.replace("\"", "\\\"") + "\"]");
        // The plugin reports success in the first element of its result.
        assertTrue(result.toString(), result.getBoolean(0));
        AppTestSupport.settle(300);
        TextView badge = (TextView) AppTestSupport.find(main, "home_badge_found");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // the count needs the page it is for
        assertTrue(!page.exec("MideaCommonPlugin", "updateTabUnread", "[4]").getBoolean(0));
        // a page elsewhere sets no badge of this tab
        assertTrue(page.exec("MideaCommonPlugin", "updateTabUnread", "[5,\"http://127.0.0.1:8091/other\"]").getBoolean(0));
        // Waits for any posted update before checking that the badge kept 3.
        AppTestSupport.settle(300);
        assertEquals("3", badge.getText().toString());
    }
}
