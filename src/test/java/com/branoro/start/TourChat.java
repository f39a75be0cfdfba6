/*
 * Logs in as alice, then drives a second IM client as bob, which sends alice a message so that
 * bob's chat shows up on the messages tab. The walk then goes through screens in a fixed order,
 * each one started from the last: the chat, the message menu (which saves bob's message as a
 * favourite), the chat settings, history and its search, and finally favourites under Me. The
 * favourite's detail is only reachable because the long-press step earlier saved that message.
 */
package com.branoro.start;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.branoro.activity.MainActivity;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.branoro.widget.chatpopup.ChatPopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat part's screens as a user walks to them from the launcher, each written to
 * target/screens/chat-*.png: bob's chat with its input bar and panels, the message menu, chat
 * history and its search, favourites and a favourite's detail. Not a test: run it with
 * `mvn -B -q -o test -Dtest=TourChat -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartedApp.class)
public class TourChat {
    @Test
    public void tour() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        bob.login("bob", "bob1234", "pc", com.branoro.im.sdk.MIMClient.getAppKey());
        // This text is used again later to find the message to long-press and the favourite to
        // open, so all three strings must stay the same.
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "the report is ready, page 3 has the figures");
        AppTestSupport.settle(2000);

        // the messages tab: bob's chat
        AppTestSupport.tapText(AppTestSupport.root(main), "bob");
        // openNext picks up the chat Activity that the tap started, and the steps below work on
        // that Activity rather than on main.
        Activity chat = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        ((EditText) AppTestSupport.find(chat, "edit_input_text")).setText("thanks, reading it now");
        AppTestSupport.click(chat, "button_send");
        AppTestSupport.settle(1500);
        AppTestSupport.shot(chat, "chat-1-messages");
        // Each panel button is clicked a second time after its shot, so every panel is captured
        // starting from the same input bar.
        for (String panel : new String[]{"btn_record", "btn_expression", "btn_add"}) {
            AppTestSupport.click(chat, panel);
            AppTestSupport.settle(500);
            AppTestSupport.shot(chat, "chat-2-panel-" + panel);
            AppTestSupport.click(chat, panel);
        }

        // the message menu: long-press bob's message, Favourite
        AppTestSupport.findText(AppTestSupport.root(chat), "the report is ready, page 3 has the figures").performLongClick();
        AppTestSupport.settle(500);
        // The popup menu lives in its own window outside the chat's view tree, so its root view is
        // drawn to a bitmap and written out directly instead of going through AppTestSupport.shot.
        View menu = ChatPopupMenu.getInstance().getPopupWindow().getContentView().getRootView();
        android.graphics.Bitmap popup = android.graphics.Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        menu.draw(new android.graphics.Canvas(popup));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/chat-2-message-menu.png")) {
            popup.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The label is read from the string resource, so the tap matches whatever text the menu
        // shows.
        AppTestSupport.tapText(menu, chat.getString(com.branoro.connect.R.string.chat_popup_favorite));
        AppTestSupport.settle(1500);

        // chat history from the chat's settings, and its search
        shadowOf(chat).clickMenuItem(1);
        Activity settings = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        AppTestSupport.click(settings, "view_check_chat_record");
        Activity history = AppTestSupport.openNext(5000);
        AppTestSupport.settle(2500);
        AppTestSupport.shot(history, "chat-3-history");
        AppTestSupport.click(history, "search");
        Activity search = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        ((EditText) AppTestSupport.find(search, "search")).setText("report");
        AppTestSupport.settle(2500);
        AppTestSupport.shot(search, "chat-4-history-search");

        // favourites under Me, and the favourite's detail
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "fav_layout");
        Activity favourites = AppTestSupport.openNext(5000);
        AppTestSupport.settle(2000);
        AppTestSupport.shot(favourites, "chat-5-favourites");
        // This is the favourite that the message menu step saved earlier.
        AppTestSupport.tapText(AppTestSupport.root(favourites), "the report is ready, page 3 has the figures");
        Activity detail = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        AppTestSupport.shot(detail, "chat-6-favourite-detail");
        bob.close();
    }
}
