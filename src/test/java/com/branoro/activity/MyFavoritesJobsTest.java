/*
 * Covers favourites end to end against the stub servers. Bob sends alice a chat message from a raw
 * IM client, and alice favourites it from the message's long-press popup. The test then checks the
 * server's list, the Me > Favourites screen, the detail screen, forwarding into the contact
 * chooser and deletion. onServer reads the live list through MyFavoritesBean's client, so each UI
 * step is checked against the server too. A second test adds a favourite with empty content
 * straight through that client, checks that a row is still drawn, and deletes it afterwards.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.branoro.bean.MyFavoritesBean;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.result.MyFavoritesListResult;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.OrganizationActionType;
import com.branoro.widget.chatpopup.ChatPopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourites: a chat message added from its long-press menu, listed under Me >
 * Favourites, its detail forwarded into the chooser and deleted on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MyFavoritesJobsTest {

    /**
     * Blocks for the first emission and returns its data list; the uid comes from MapSDK, so the
     * list belongs to whoever the app is logged in as.
     */
    private static List<MyFavoritesListResult.FavEntity> onServer(Activity activity) {
        return MyFavoritesBean.getFavouriteClient(activity).myFavoritesList(MapSDK.getUid(), null).blockingFirst().getData().getList();
    }

    @Test
    public void addListForwardDelete() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        com.branoro.stub.im.RawImClient bob = ChatScreens.login("bob", "pc");
        ChatScreens.textAsTheApp(bob, "alice", "alice_bob", "minutes of Monday");
        // Gives the message time to reach alice before her chat is opened.
        AppTestSupport.settle(1500);
        // alice long-presses bob's message in their chat and picks Favourite
        ChatActivity chat = ChatScreens.openSession(main, "bob");
        // performLongClick returns true only when a listener handled it, so this checks that the
        // message row has a long-press handler.
        assertTrue(AppTestSupport.findText(ChatScreens.messageList(chat), "minutes of Monday").performLongClick());
        AppTestSupport.settle(300);
        // The popup menu is a singleton; its content view is searched for the Favourite label read
        // from the app's resources.
        AppTestSupport.tapText(ChatPopupMenu.getInstance().getPopupWindow().getContentView(),
                chat.getString(com.branoro.connect.R.string.chat_popup_favorite));
        AppTestSupport.settle(1500);
        bob.close();
        // Exactly one favourite must exist on the server after the single tap.
        assertEquals(1, onServer(main).size());

        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.click(main, "fav_layout");
        // openNext waits up to 5000 ms and must yield the favourites list screen.
        Activity list = AppTestSupport.openNext(5000);
        assertTrue(list instanceof MyFavoritesActivity);
        AppTestSupport.settle(1500);
        RecyclerView rows = (RecyclerView) AppTestSupport.find(list, "recycle_view");
        assertTrue(AppTestSupport.texts(rows), AppTestSupport.texts(rows).contains("minutes of Monday"));

        // Row 0 is the only favourite, and tapping it must start an intent for the detail screen.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = AppTestSupport.nextStarted(3000);
        // The started intent is only captured, so the detail screen is built and set up by hand
        // from it.
        Activity detail = org.robolectric.Robolectric.buildActivity(MyFavoriteDetailActivity.class, open).setup().get();
        AppTestSupport.settle(1000);
        String shown = AppTestSupport.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("minutes of Monday") && shown.contains("bob"));

        // forward: the chooser gets the message
        String[] menu = detail.getResources().getStringArray(com.branoro.connect.R.array.mc_my_favorite_menu);
        // Both actions sit behind the overflow item; in this test menu[0] is used for forwarding
        // and menu[1] for deleting.
        shadowOf(detail).clickMenuItem(com.branoro.wrap.R.id.action_more);
        AppTestSupport.settle(500);
        assertTrue(AppTestSupport.clickText(detail.getWindow().getDecorView(), menu[0]));
        Intent forward = AppTestSupport.nextStarted(3000);
        assertEquals(ContactChooserActivity.class.getName(), forward.getComponent().getClassName());
        // The chooser must be in forwarding mode, and the messages extra holds a list whose first
        // body is the favourited text.
        assertEquals(OrganizationActionType.FORWARDING, forward.getSerializableExtra(ContactChooserActivity.ACTION_TYPE_EXTRA));
        assertEquals("minutes of Monday", ((List<IMMessage>) forward.getSerializableExtra("messages")).get(0).getBody());
        AppTestSupport.settle(500);

        // delete: gone on the server, and from the list the detail returns to
        shadowOf(detail).clickMenuItem(com.branoro.wrap.R.id.action_more);
        AppTestSupport.settle(500);
        assertTrue(AppTestSupport.clickText(detail.getWindow().getDecorView(), menu[1]));
        AppTestSupport.settle(1500);
        assertTrue(detail.isFinishing());
        assertEquals(0, onServer(main).size());
        // Results are not delivered on their own here, so the detail screen's result code and
        // intent are handed back to the list by hand, after which its adapter must be empty.
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void favouriteWithoutContentIsListed() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Map<String, String> fields = new HashMap<>();
        fields.put("user_id", MapSDK.getUid());
        fields.put("source_name", "bob");
        // Empty content is the edge case this test covers.
        fields.put("content", "");
        MyFavoritesBean.getFavouriteClient(main).myFavoritesAdd(fields).blockingFirst();
        // get(0) relies on the server holding no other favourites, since the first test deletes
        // the one it made.
        String id = onServer(main).get(0).getId();
        try {
            AppTestSupport.click(main, "home_tab_me");
            AppTestSupport.click(main, "fav_layout");
            Activity list = AppTestSupport.openNext(5000);
            AppTestSupport.settle(1500);
            RecyclerView rows = (RecyclerView) AppTestSupport.find(list, "recycle_view");
            // getChildCount counts the rows actually laid out, so one means the empty favourite
            // was drawn.
            assertEquals(1, rows.getChildCount());
        } finally {
            // Deleting in finally leaves the server's list empty for later tests, even when the
            // assertion fails.
            MyFavoritesBean.getFavouriteClient(main).myFavoritesDel(id).blockingFirst();
        }
    }
}
