/*
 * Opens my QR code from the Me tab and decodes the shown bitmap with ZXing, checking that it is a
 * vCard carrying alice's chat identity. It then shares the code through the first target of the
 * share sheet and checks that the contact chooser receives a non-empty image file.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.OrganizationActionType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: my QR code (Me tab → QR code) shows my vCard with my chat id, and shares it to a colleague. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MyQrCodeTest {

    @Test
    public void myQrCodeCarriesMyChatIdAndSharesTheImage() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "nav_qr_code");
        Activity qr = AppTestSupport.openNext(5000);
        // The QR screen must be opened for alice's uid.
        assertEquals("alice", qr.getIntent().getStringExtra("uid"));
        AppTestSupport.settle(1500);

        Bitmap code = ((BitmapDrawable) ((ImageView) AppTestSupport.find(qr, "qrcode")).getDrawable()).getBitmap();
        // getPixels fills this width × height array row by row with a stride of one width, which
        // is the layout RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it, and
        // decode throws if no code is found, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("BEGIN:VCARD"));
        assertTrue(text, text.contains("X-IDENTITY:com.branoro#chat#alice"));

        shadowOf(qr).clickMenuItem(com.branoro.wrap.R.id.action_share);
        AppTestSupport.settle(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView targets = sheet.findViewById(com.branoro.connect.R.id.recycle_view);
        // The sheet's list is measured and laid out over a 1000 × 300 area by hand so that it
        // creates child rows; without this, getChildAt(0) would have nothing to return.
        targets.measure(0, 0);
        targets.layout(0, 0, 1000, 300);
        targets.getChildAt(0).performClick(); // the first target: a colleague in this app
        Intent chooser = AppTestSupport.nextStarted(5000);
        assertEquals(ContactChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(OrganizationActionType.SHARE_TO_MEIXIN, chooser.getSerializableExtra(ContactChooserActivity.ACTION_TYPE_EXTRA));
        // The path extra names the saved image, and a length above zero shows that the file was
        // written.
        File image = new File(chooser.getStringExtra(ContactChooserActivity.QR_CODE_PATH_EXTRA));
        assertTrue(image.getPath(), image.length() > 0);
    }
}
