package com.branoro.web.finace.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branoro.map.sdk.OrgRulesTest;
import com.fenvatia.android.image.CardRecognizer;
import com.fenvatia.android.other.LicenseManager;
import com.fenvatia.android.result.CardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Card OCR up to the licence check: no licence is made for the card engine, so the screens the
 * finance page opens photograph the card and are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class CardOcrLicenceTest {

    @Test
    public void engineWithoutLicenceRefuses() {
        CardRecognizer recognizer = new CardRecognizer();
        CardResult idCard = recognizer.recognizeCard(RuntimeEnvironment.getApplication(), new byte[16], null);
        assertEquals(CardRecognizer.RESULT_TYPE_SEVEN, idCard.getResultCode());
        CardResult bankCard = new CardRecognizer().recognizeBytes(new byte[16]);
        assertEquals(CardRecognizer.RESULT_TYPE_SEVEN, bankCard.getResultCode());

        List<String> licence = new CardRecognizer().readLicense();
        try {
            new LicenseManager(RuntimeEnvironment.getApplication(), licence.get(0), licence.get(1)).verify();
            fail("an unregistered engine passed the licence check");
        } catch (LicenseManager.LicenseException expected) {
        }
    }

    @Test
    public void idCardScreenIsRefused() throws Exception {
        assertRefused(Robolectric.buildActivity(IdCardActivity.class).setup().get());
    }

    @Test
    public void bankCardScreenIsRefused() throws Exception {
        assertRefused(Robolectric.buildActivity(BankMainActivity.class).setup().get());
    }

    private static void assertRefused(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        SurfaceView surfaceView = find(root, SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Button shoot = find(root, Button.class);
        assertTrue(shoot.isEnabled());
        shoot.performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("识别引擎未授权", ShadowToast.getTextOfLatestToast());
        assertFalse(new java.io.File(com.branoro.common.sdk.util.URL.CACHE_PATH, "EXIDCardResult").exists());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
