/*
 * Seeds the shared test servers with two homepage adverts built from one generated PNG, a news
 * module fixed on the workbench and two recommended news documents with picture paths, then starts
 * the app and logs in. It waits until the workbench banner's ImageView shows a picture, and then
 * the news list's row icon. Each screen is shot twice, a second apart, because the first drawing
 * only starts the picture's fade-in. All seeding runs before startToMain.
 */
package com.branoro.start;

import android.app.Activity;

import com.branoro.activity.MainActivity;
import com.branoro.stub.StubServers;
import com.branoro.stub.modules.NewsEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stand-in servers' answers as the user sees them, from the launcher: the workbench banner's
 * picture and the news list's pictures. Screenshots in target/screens/.
 * Run: mvn -B -q -o test -Dtest=TourServers -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourServers {

    @Test
    public void tour() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(640, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Blue rises with x/4 from 0xA0. At x=384 it reaches 0xA0+96=256 and carries into green,
        // giving 0x206100, so the right part of the picture shows a second ramp.
        for (int x = 0; x < 640; x++) for (int y = 0; y < 240; y++) picture.setRGB(x, y, 0x2060A0 + (x / 4));
        javax.imageio.ImageIO.write(picture, "png", png);
        StubServers servers = AppTestSupport.servers();
        // Both adverts use the same bytes under two names, so the banner has two pages to hold.
        servers.platform.addAdvert("homepage", "tour.png", png.toByteArray(), "https://example.test/tour");
        servers.platform.addAdvert("homepage", "tour2.png", png.toByteArray(), "https://example.test/tour2");
        servers.platform.publishModule("com.branoro.news", "News", "office", "1.0.0", "1", null).fixed = true;
        NewsEndpoints news = servers.modules.news;
        news.addDoc("recommend", "Quarterly results", "<p>Revenue grew</p>", "bob", "/img/results.png");
        news.addDoc("recommend", "New canteen", "<p>Soup</p>", "bob", "/img/canteen.png");
        AppTestSupport.serveDownloads();

        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_app");
        android.view.View banner = AppTestSupport.find(main, "bv_main");
        // Polls until the first ImageView inside the banner holds a picture. Shooting before then
        // would capture the empty placeholder.
        AppTestSupport.await(() -> AppTestSupport.showsPicture(AppTestSupport.findView(banner, android.widget.ImageView.class)));
        AppTestSupport.shot(main, "servers-workbench-banner"); // the first drawing starts the picture's fade-in
        // The second shot, under the same name, comes after the fade-in has had a second to
        // finish.
        AppTestSupport.settle(1000);
        AppTestSupport.shot(main, "servers-workbench-banner");

        Screens.openFromWorkbench(main, "News");
        Activity list = AppTestSupport.openNext(5000);
        android.view.View row = AppTestSupport.find(list, "item_icon");
        // find returns a plain View, so the cast is needed for showsPicture.
        AppTestSupport.await(() -> AppTestSupport.showsPicture((android.widget.ImageView) row));
        AppTestSupport.shot(list, "servers-news-pictures");
        AppTestSupport.settle(1000);
        AppTestSupport.shot(list, "servers-news-pictures");

    }
}
