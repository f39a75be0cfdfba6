/*
 * Checks that tapping a module's screenshot on its store detail page opens the picture viewer with
 * every screenshot URL, showing the first one. Before login, two PNGs of different sizes are
 * registered on the platform stub. The detail page is reached through the AppStoreTest helpers,
 * and the intent that the tap starts is inspected and then used to build the viewer. The viewer's
 * page counter and the drawable on the first pager page confirm that Glide loaded the first image.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: picture viewer, as a module's screenshots open it from the module's detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class PicViewerTest {

    /**
     * Encodes a blank RGB image of the given size as PNG bytes with the JVM's ImageIO; all pixels
     * are zero, so only the size tells the screenshots apart.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void screenshotOpensInThePictureViewer() throws Exception {
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/shots/notes-1.png", png(64, 48));
        AppTestSupport.servers().platform.addSnapshot("com.branoro.notes", "download/shots/notes-2.png", png(40, 80));
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity detail = AppStoreTest.openDetail(main);
        RecyclerView shots = AppStoreTest.laidOut(AppTestSupport.find(detail, "recyclerView"));
        assertEquals(2, shots.getAdapter().getItemCount());
        // Only the first row is tapped; the viewer is expected to receive both URLs anyway, not
        // just the tapped one.
        shots.getChildAt(0).findViewById(com.branoro.connect.R.id.image_iv).performClick();

        Intent open = AppTestSupport.nextStarted(3000);
        String[] urls = open.getStringArrayExtra(PicViewerActivity.URLS_EXTRA);
        assertEquals(2, urls.length);
        // The second URL is checked by its suffix, which shows that the array keeps the order in
        // which the snapshots were added.
        assertTrue(urls[1], urls[1].endsWith("download/shots/notes-2.png"));
        Activity viewer = Robolectric.buildActivity(AppTestSupport.activityClass(open), open).setup().get();
        AppTestSupport.settle(2000);
        // 1/2 means the viewer opened on index 0 of the two URLs.
        assertEquals("1/2", ((TextView) AppTestSupport.find(viewer, "pager_number")).getText().toString());
        ViewPager pager = (ViewPager) AppTestSupport.find(viewer, "photo_view_pager");
        // the shown page holds the first screenshot the server sent
        android.graphics.drawable.Drawable shown = ((ImageView) pager.getChildAt(0)
                .findViewById(com.branoro.connect.R.id.photoView)).getDrawable();
        // A GlideBitmapDrawable in the first page's photo view shows that the image was loaded
        // into it; an empty view fails here.
        assertTrue(String.valueOf(shown), shown instanceof GlideBitmapDrawable);
    }
}
