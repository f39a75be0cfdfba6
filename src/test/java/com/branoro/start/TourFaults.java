/*
 * Takes the app through three screens a user reaches from the launcher: a global search for a word
 * found only in a chat message, a store module's screenshot in the picture viewer, and the splash
 * screen showing the advert that the main screen cached. It first puts a generated advert and a
 * module screenshot on the stub platform, then logs in. A raw IM client sends the message the
 * search should find. Each screen is captured with AppTestSupport.shot after a settle pause, so
 * later steps can rely on the earlier asynchronous loads having finished.
 */
package com.branoro.start;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.branoro.activity.MainActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.bean.SplashAdBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.branoro.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Three screens from the launcher: global search for a word no colleague
 * has, a module's screenshot in the picture viewer, and the splash advert the main screen cached. Screenshots in target/screens/faults-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourFaults {

    /**
     * Draws a single solid colour over the whole width by height RGB image with AWT and returns it
     * encoded as PNG bytes. For example, png(64, 48, colour) gives a 64 by 48 image, which the
     * stub platform then serves as a module screenshot.
     */
    private static byte[] png(int width, int height, Color colour) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Only the children currently laid out in the list are searched, not every adapter item. The
     * first child whose texts contain the given text is returned, and null is returned when none
     * does.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void tour() throws Exception {
        // The advert and the Notes snapshot are registered before the app starts, so they are
        // already on the platform when the screens that load them come up.
        AppTestSupport.servers().platform.addAdvert("startpage", "spring.png", png(360, 640, new Color(0x33, 0x99, 0x66)), "http://127.0.0.1:8091/spring-offer");
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/shots/notes-1.png", png(64, 48, new Color(0xCC, 0x66, 0x33)));
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");

        // bob writes about lunch; alice searches for the word: no colleague, the message, the sync offer
        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        // The second user logs in with the app's own key and sends a text message. The settle
        // gives the message time to reach the app, and close runs even if the login or the send
        // throws.
        try {
            bob.login("bob", "bob1234", "pc", MIMClient.getAppKey());
            bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "lunch at noon?");
            AppTestSupport.settle(1500);
        } finally {
            bob.close();
        }
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.click(main, "search");
        // openNext waits up to the given number of milliseconds for the activity the search tap
        // starts.
        Activity search = AppTestSupport.openNext(5000);
        ((EditText) AppTestSupport.find(search, "search")).setText("lunch");
        AppTestSupport.settle(2500);
        AppTestSupport.shot(search, "faults-01-search-no-colleague");
        search.finish();

        // workbench → add → the store's Notes module → its first screenshot in the picture viewer
        AppTestSupport.click(main, "home_tab_app");
        AppTestSupport.settle(1000);
        RecyclerView workbench = AppTestSupport.findView(AppTestSupport.find(main, "pull_refresh_layout"), RecyclerView.class);
        // The workbench's last visible child is taken as the add entry, because each visible child
        // replaces the one found before it.
        View add = null;
        for (int i = 0; i < workbench.getChildCount(); i++) {
            if (workbench.getChildAt(i).getVisibility() == View.VISIBLE) add = workbench.getChildAt(i);
        }
        add.performClick();
        Activity store = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        // rowWith finds the store row that shows the module name, and clicking it opens the
        // module's detail screen.
        rowWith(AppTestSupport.findView(AppTestSupport.find(store, "pull_refresh_layout"), RecyclerView.class), "Notes").performClick();
        Activity detail = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        RecyclerView shots = (RecyclerView) AppTestSupport.find(detail, "recyclerView");
        // The first screenshot row's image view is clicked, which opens the picture viewer.
        shots.getChildAt(0).findViewById(com.branoro.connect.R.id.image_iv).performClick();
        Activity viewer = AppTestSupport.openNext(3000);
        AppTestSupport.settle(2000);
        AppTestSupport.shot(viewer, "faults-02-picture-viewer");

        // the app opened again: the splash shows the advert the main screen cached
        File cached = new File(FileUtil.getCachePath(RuntimeEnvironment.getApplication()), SplashAdBean.CURRENT_AD_PIC_CACHE);
        // The cached advert file is polled up to 50 times, 100 ms apart, so the wait is at most
        // about 5 s. The loop stops as soon as the file exists, and the splash screen is built
        // either way.
        for (int i = 0; i < 50 && !cached.exists(); i++) {
            AppTestSupport.settle(100);
        }
        // setup drives the new splash activity through its lifecycle to the resumed state, so it
        // reads the cache as it would on a real start.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.settle(300);
        System.out.println("TourFaults: " + AppTestSupport.shot(splash, "faults-04-splash-advert"));
    }
}
