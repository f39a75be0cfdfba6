/*
 * Calls the card engine directly, with no screen, and checks that it refuses both an ID-card
 * request and a raw-bytes request with RESULT_TYPE_SEVEN. It then checks that the licence the
 * engine reads fails LicenseManager.verify.
 */
package com.branoro.web.finace.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.branoro.map.sdk.OrgRulesTest;
import com.fenvatia.android.image.CardRecognizer;
import com.fenvatia.android.other.LicenseManager;
import com.fenvatia.android.result.CardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Card OCR up to the licence check: no licence is made for the card engine, so it refuses every
 * card (the screens from a module page: CardOcrJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class CardOcrLicenceTest {

    @Test
    public void engineWithoutLicenceRefuses() {
        CardRecognizer recognizer = new CardRecognizer();
        // Sixteen zero bytes are passed; the test expects the refusal code whatever the content.
        CardResult idCard = recognizer.recognizeCard(RuntimeEnvironment.getApplication(), new byte[16], null);
        assertEquals(CardRecognizer.RESULT_TYPE_SEVEN, idCard.getResultCode());
        CardResult bankCard = new CardRecognizer().recognizeBytes(new byte[16]);
        assertEquals(CardRecognizer.RESULT_TYPE_SEVEN, bankCard.getResultCode());

        // The first two entries of the engine's licence list are the two arguments LicenseManager
        // takes; a shorter list throws and fails the test instead of passing it.
        List<String> licence = new CardRecognizer().readLicense();
        try {
            new LicenseManager(RuntimeEnvironment.getApplication(), licence.get(0), licence.get(1)).verify();
            // Reached only if verify returns normally; the empty catch below is the passing path.
            fail("an unregistered engine passed the licence check");
        } catch (LicenseManager.LicenseException expected) {
        }
    }
}
