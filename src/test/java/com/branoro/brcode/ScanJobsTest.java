/*
 * Drives scans through the camera path of a started app. The scan screen is opened from the
 * discover tab, the messages "+" menu or a module page, a code bitmap is turned into a camera
 * preview frame, and the test checks what the screen starts or returns. setUp fixes the device
 * model so the ZXing path runs, and one test resets it to cover the other decoder. qr renders text
 * as a QR bitmap, show pushes a bitmap through the camera's preview callback, and find looks for a
 * fragment through nested fragment managers.
 */
package com.branoro.brcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.SurfaceView;

import com.branoro.activity.MainActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.activity.WebActivity;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.encode.VCardEncoder;
import com.branoro.fragment.FoundFragment;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.device.CameraFrames;
import com.branoro.utils.VCardUtil;
import com.branoro.web.plugin.H5Page;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

/**
 * Scanning from the app's start: a code held in front of the (stand-in) camera of the scan screen
 * opened from the discover tab, the messages menu or a module page, and what the app does with it.
 * (Joining a group from the messages menu: GroupJoinJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ScanJobsTest {

    @Before
    public void setUp() {
        // Runs before each test because, per the tests' own comments, the decoder the scanner uses
        // depends on the model.
        ShadowBuild.setModel("MHA-AL00"); // a model the scanner decodes with ZXing on
    }

    /** Discover tab, scan: a colleague's QR card opens the colleague's card. */
    @Test
    public void colleagueCardFromTheDiscoverTab() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_found");
        AppTestSupport.settle(500);
        // The discover fragment may be nested, so find also searches child managers.
        FoundFragment found = find(main.getSupportFragmentManager(), FoundFragment.class);
        assertNotNull("discover tab", found);
        found.getView().findViewById(com.branoro.connect.R.id.mc_common_title_right_ibtn).performClick();
        AppTestSupport.settle(300);
        Activity capture = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(capture), capture instanceof CaptureActivity);
        // the screen is titled, frames the code and has a way back
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(capture), capture.getString(com.branoro.R.string.contacts_scan)));
        assertTrue(AppTestSupport.find(capture, "capture_frame").isShown());
        assertTrue(AppTestSupport.find(capture, "actionbar_back").isShown());

        // The card is built with the same utility and encoder the app uses for its own QR cards,
        // with the app's chat identity for bob, so reading it goes through the app's own vCard
        // rules.
        Intent card = VCardUtil.createVcardData("Bob", null, null, null, null, null, "com.branoro#chat#bob");
        show(capture, new VCardEncoder(capture, card, 300, true).encodeAsBitmap());
        // Allows up to 10 s for decoding the frame and starting the screen.
        Intent opened = AppTestSupport.nextStarted(10000);
        assertNotNull("nothing opened", opened);
        assertEquals(VCardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bob", opened.getStringExtra("uid"));
        // After acting on a code, the scan screen finishes itself.
        assertTrue(capture.isFinishing());
    }

    /** Messages tab "+" menu, scan: a web address opens the page in the app's browser. */
    @Test
    public void linkFromTheMessagesMenu() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "btn_add");
        AppTestSupport.settle(300);
        // lastDialog returns the "+" menu, and its scan row is clicked directly.
        com.branoro.activity.GroupPaths.lastDialog().findViewById(com.branoro.connect.R.id.view_scanning_pr_code).performClick();
        AppTestSupport.settle(300);
        Activity capture = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(capture), capture instanceof CaptureActivity);

        show(capture, qr("https://example.test/news?id=7"));
        Intent opened = AppTestSupport.nextStarted(10000);
        assertNotNull("nothing opened", opened);
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.test/news?id=7", opened.getStringExtra(WebActivity.URL_EXTRA));
    }

    /** On a phone of any other model (the scanner decodes with ZBar there): a QR code is read all the same. */
    @Test
    public void qrCodeReadOnTheDefaultModel() throws Exception {
        // reset restores the default build properties, which undoes the model from setUp, so the
        // other decoder runs.
        ShadowBuild.reset();
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "btn_add");
        AppTestSupport.settle(300);
        com.branoro.activity.GroupPaths.lastDialog().findViewById(com.branoro.connect.R.id.view_scanning_pr_code).performClick();
        AppTestSupport.settle(300);
        Activity capture = AppTestSupport.openNext(5000);

        show(capture, qr("https://example.test/any-model"));
        Intent opened = AppTestSupport.nextStarted(10000);
        assertNotNull("nothing read", opened);
        assertEquals("https://example.test/any-model", opened.getStringExtra(WebActivity.URL_EXTRA));
    }

    /** A module page's scan action: the scan screen hands the code's text and format back to the page. */
    @Test
    public void codeBackToTheModulePage() throws Exception {
        // The page's script calls the barcode plugin's scan action through exec, with an empty
        // argument list.
        H5Page page = H5Page.openNotes();
        page.exec("MideaBarcodePlugin", "scan", "[]");
        Intent scan = AppTestSupport.nextStarted(2000);
        // The capture screen is built from a copy of the started intent, so the intent kept in
        // scan stays as started when it is passed to deliver.
        Activity capture = org.robolectric.Robolectric.buildActivity(AppTestSupport.activityClass(scan), new Intent(scan)).setup().get();
        show(capture, qr("ORDER-2026-0042"));
        // Polls up to 100 times at 100 ms for the screen to finish, which is what it does once it
        // returns a code.
        for (int i = 0; i < 100 && !capture.isFinishing(); i++) {
            AppTestSupport.settle(100);
        }
        assertTrue("scan screen finished", capture.isFinishing());
        // Hands the screen's result code and data to the page as the answer to the scan request,
        // which lets the page complete the plugin call.
        page.deliver(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The first entry of the plugin's answer must be true, and its message carries the code's
        // text and format name.
        JSONArray result = page.result(page.lastId("MideaBarcodePlugin"));
        assertTrue(String.valueOf(result), result.getBoolean(0));
        JSONObject code = (JSONObject) H5Page.message(result);
        assertEquals("ORDER-2026-0042", code.getString("text"));
        assertEquals("QR_CODE", code.getString("format"));
    }

    /**
     * Renders the text as a 300×300 QR bitmap, black on white, one pixel per matrix cell. The
     * margin hint keeps a 2-module quiet zone around the code.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }

    /** The scan screen's preview is shown and the camera sees picture, held within the scan frame. */
    private static void show(Activity capture, Bitmap picture) {
        // Signals the preview surface's creation by hand, which must happen before the camera is
        // read and checked as opened on the next line.
        AppTestSupport.surfaceCreated(AppTestSupport.findView(capture.getWindow().getDecorView(), SurfaceView.class));
        Camera camera = CameraManager.get().getCamera();
        assertNotNull("camera opened", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        android.graphics.Rect frame = CameraManager.get().getFramingRectInPreview();
        // A picture larger than the smaller side of the framing rect is scaled to a square of that
        // side, so the whole code lies inside the decoded area. For example, a 300 px code and a
        // 240×200 frame give 200×200. Smaller pictures are left as they are.
        int side = Math.min(frame.width(), frame.height());
        if (picture.getWidth() > side || picture.getHeight() > side) {
            picture = Bitmap.createScaledBitmap(picture, side, side, false);
        }
        // nv21 turns the bitmap into a frame the size of the preview, and the shadow camera hands
        // that frame to the registered preview callback.
        shadowOf(camera).invokePreviewCallback(CameraFrames.nv21(picture, size.width, size.height));
    }

    /**
     * Depth-first search that returns the first fragment of the type, or null when there is none.
     * Children are searched only under fragments that are added.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
