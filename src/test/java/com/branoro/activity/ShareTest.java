/*
 * Opens the share sheet the way another page does, by an implicit intent carrying the page's
 * title, text, link and range, then uses two of its targets. The colleague target is checked
 * through the chooser intent it starts and the ShareInfo it carries; the favourites target through
 * the stub platform server, which must end up with one favourite holding the title.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.branoro.model.ShareInfo;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.OrganizationActionType;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job: share a page. A page asks for the share sheet by its action ({pkg}.ShareActivity, as the
 * news article does); within the company (range 1) the sheet offers a colleague and my favourites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ShareTest {

    @Test
    public void pageGoesToAColleagueOrMyFavourites() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // The action is built from the package name, so the sheet is found by action, not by
        // class.
        Intent ask = new Intent(main.getPackageName() + ".ShareActivity");
        ask.putExtra("openType", 2);
        ask.putExtra("widgetId", main.getPackageName());
        ask.putExtra("widgetExtra", "{\"id\":\"n7\",\"option\":\"detail\"}");
        ask.putExtra("title", "Canteen opens at noon");
        ask.putExtra("content", "The new canteen opens on Monday");
        ask.putExtra("url", "http://127.0.0.1:8093/news/n7");
        // Range 1 is the in-company case the class comment describes.
        ask.putExtra("shareRange", 1);
        main.startActivity(ask);
        Activity sheet = AppTestSupport.openNext(5000);
        // In that range the share_weixin_layout row is gone and the favourites star is shown.
        assertEquals(View.GONE, AppTestSupport.find(sheet, "share_weixin_layout").getVisibility());
        assertEquals(View.VISIBLE, AppTestSupport.find(sheet, "share_star").getVisibility());

        AppTestSupport.click(sheet, "share_connect_layout");
        Intent chooser = AppTestSupport.nextStarted(3000);
        // The chooser is only inspected, not run: its intent must mark a share and carry the
        // page's link and title.
        assertEquals(OrganizationActionType.SHARE, chooser.getSerializableExtra(ContactChooserActivity.ACTION_TYPE_EXTRA));
        ShareInfo shared = chooser.getParcelableExtra(ContactChooserActivity.SHARE_EXTRA);
        assertEquals("http://127.0.0.1:8093/news/n7", shared.getUrl());
        assertEquals("Canteen opens at noon", shared.getTitle());

        AppTestSupport.click(sheet, "share_star");
        List<JsonObject> favourites = null;
        // Saving a favourite is asynchronous; this polls the stub server up to 30 times, 100 ms
        // apart, about three seconds, until one appears.
        for (int i = 0; i < 30 && (favourites == null || favourites.isEmpty()); i++) {
            AppTestSupport.settle(100);
            favourites = AppTestSupport.servers().platform.getMyFavorites("alice");
        }
        assertEquals(1, favourites.size());
        // The content doubles as the failure message, so a mismatch shows what was saved.
        assertTrue(favourites.get(0).get("content").getAsString(), favourites.get(0).get("content").getAsString().contains("Canteen opens at noon"));
        // The sheet closes itself after the favourite is saved.
        assertTrue(sheet.isFinishing());
    }
}
