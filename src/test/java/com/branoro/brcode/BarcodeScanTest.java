package com.branoro.brcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.camera.CameraManager;
import com.branoro.brcode.decode.DecodeFormatManager;
import com.branoro.brcode.encode.VCardEncoder;
import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.stub.device.CameraFrames;
import com.branoro.utils.VCardUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The scan job: a QR card made by VCardEncoder, held in front of the (stand-in) camera, goes
 * through the app's decode path (CameraManager -> DecodeThread -> ZXingDecoder) back to the
 * scan screen, which returns it to a page or acts on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class BarcodeScanTest {

    @Before
    public void setUp() {
        // DecodeHandler decodes with ZXing on these device models (ZBar's native scanner elsewhere).
        ShadowBuild.setModel("MHA-AL00");
    }

    @Test
    public void decodeFormats() {
        assertTrue(DecodeFormatManager.QR_CODE_FORMATS.contains(BarcodeFormat.QR_CODE));
        assertTrue(DecodeFormatManager.ONE_D_FORMATS.contains(BarcodeFormat.EAN_13));
        assertTrue(DecodeFormatManager.ONE_D_FORMATS.contains(BarcodeFormat.CODE_128));
        assertTrue(DecodeFormatManager.DATA_MATRIX_FORMATS.contains(BarcodeFormat.DATA_MATRIX));
    }

    @Test
    public void vCardQrScannedFromCameraFrameIsReturnedToThePage() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        Intent data = VCardUtil.createVcardData("Alice", "R&D", "Engineer", "010-1", "13800000000",
                "alice@example.com", "com.branoro#chat#alice");
        VCardEncoder encoder = new VCardEncoder(app, data, 200, true);
        Bitmap qr = encoder.encodeAsBitmap();
        assertNotNull(qr);

        Intent intent = new Intent("com.branoro.CaptureActivity");
        intent.putExtra("from", "1");
        ActivityController<CaptureActivity> controller =
                Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity activity = controller.get();
        surfaceCreated(activity);

        Camera camera = CameraManager.get().getCamera();
        assertNotNull("camera opened", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = CameraFrames.nv21(qr, size.width, size.height);
        shadowOf(camera).invokePreviewCallback(frame);

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("scan screen finished", activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(encoder.getContents(), result.getStringExtra("SCAN_RESULT"));
        assertTrue(result.getStringExtra("SCAN_RESULT").contains("X-IDENTITY:com.branoro#chat#alice"));
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_TYPE"));
        controller.pause().stop().destroy();
    }

    @Test
    public void scannedCodesOpenCardGroupOrPage() {
        assertEquals("com.branoro.activity.VCardActivity",
                scan("BEGIN:VCARD\nN:Alice\nX-IDENTITY:com.branoro#chat#alice\nEND:VCARD")
                        .getComponent().getClassName());
        assertEquals("alice", last.getStringExtra("uid"));

        assertEquals("com.branoro.activity.GroupJoinActivity",
                scan("BEGIN:VCARD\nX-IDENTITY:com.branoro#groupchat#team42\nEND:VCARD")
                        .getComponent().getClassName());
        assertEquals("team42", last.getStringExtra("sid"));

        assertEquals("com.branoro.activity.WebActivity",
                scan("https://example.com/page?a=1").getComponent().getClassName());
        assertEquals("https://example.com/page?a=1", last.getStringExtra("url"));

        // another app's card is not acted on: it is only shown
        Intent none = scan("BEGIN:VCARD\nX-IDENTITY:org.other#chat#bob\nEND:VCARD");
        assertEquals(null, none);
    }

    private Intent last;

    private Intent scan(String text) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        activity.onScanResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        last = shadowOf(activity).getNextStartedActivity();
        return last;
    }

    private static void surfaceCreated(Activity activity) {
        SurfaceView surfaceView = find(activity.getWindow().getDecorView());
        assertNotNull(surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static SurfaceView find(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
