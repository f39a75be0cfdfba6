/*
 * Tests the scan screen on its own, without the camera. It checks that the format sets hold QR,
 * EAN-13, Code 128 and Data Matrix, then hands scanned texts straight to the screen's result
 * handler and checks the next started intent. The app's own chat identity opens a card with the
 * uid, its group identity opens the group join screen with the sid, and a web address opens the
 * browser with the url. A vCard whose identity belongs to another app starts nothing.
 */
package com.branoro.brcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.decode.DecodeFormatManager;
import com.branoro.map.sdk.OrgRulesTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scan screen's rules: the formats it decodes, and what it does with a scanned text (the scan
 * jobs from the app's start: ScanJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class BarcodeScanTest {

    @Test
    public void decodeFormats() {
        assertTrue(DecodeFormatManager.QR_CODE_FORMATS.contains(BarcodeFormat.QR_CODE));
        assertTrue(DecodeFormatManager.ONE_D_FORMATS.contains(BarcodeFormat.EAN_13));
        assertTrue(DecodeFormatManager.ONE_D_FORMATS.contains(BarcodeFormat.CODE_128));
        assertTrue(DecodeFormatManager.DATA_MATRIX_FORMATS.contains(BarcodeFormat.DATA_MATRIX));
    }

    @Test
    public void scannedCodesOpenCardGroupOrPage() {
        assertEquals("com.branoro.activity.VCardActivity",
                scan("BEGIN:VCARD\nN:Alice\nX-IDENTITY:com.branoro#chat#alice\nEND:VCARD")
                        .getComponent().getClassName());
        // last is the intent scan just returned, so this extra is read from the same intent whose
        // class was checked above.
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

    /**
     * Set on every scan call. Each call builds a fresh capture screen, so one scan's intent cannot
     * carry over to the next.
     */
    private Intent last;

    private Intent scan(String text) {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Skips decoding: a Result carrying only the text and a QR format goes straight to the
        // screen's handler.
        activity.onScanResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        last = shadowOf(activity).getNextStartedActivity();
        return last;
    }
}
