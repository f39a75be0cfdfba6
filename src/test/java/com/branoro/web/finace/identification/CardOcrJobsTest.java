/*
 * Runs the finance plugin's two card-reading jobs from an opened Notes page and checks that each
 * ends in refusal. For each job, the page calls exec and the test takes the next started intent.
 * It builds that screen, fires the shutter through shoot, then hands the screen's result back to
 * the page with deliver and reads the callback. deliver must come after the screen has finished,
 * because the result code and intent are read from the screen's shadow at that moment.
 */
package com.branoro.web.finace.identification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.web.plugin.H5Page;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Card OCR from a module page (MideaFinancePlugin): the ID card and bank card screens photograph
 * the card, the unlicensed engine refuses, and the page is told the card was not read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class CardOcrJobsTest {

    @Test
    public void idAndBankCardsAreRefusedWithoutLicence() throws Exception {
        H5Page page = H5Page.openNotes();
        // Each row pairs the plugin action with the class name of the screen that action must
        // start.
        String[][] jobs = {{"discernIDcard", IdCardActivity.class.getName()}, {"discernBank", BankMainActivity.class.getName()}};
        for (String[] job : jobs) {
            page.exec("MideaFinancePlugin", job[0], "[]");
            Intent started = AppTestSupport.nextStarted(3000);
            assertEquals(job[1], started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(AppTestSupport.activityClass(started), started).setup().get();
            shoot(screen);
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            // The exact toast text the screen shows when the engine refuses, compared literally.
            assertEquals("识别引擎未授权", ShadowToast.getTextOfLatestToast());

            // Hands the canceled result to the page's host as Android would, so the plugin can
            // answer the waiting callback.
            page.deliver(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            JSONArray result = page.result(page.lastId("MideaFinancePlugin"));
            // The first element of the callback's arguments is its success flag, which must be off
            // here.
            assertFalse(String.valueOf(result), result.getBoolean(0));
            assertEquals("识别错误", H5Page.message(result));
        }
    }

    /** Shows the preview, presses the shutter and waits for the engine's answer. */
    private static void shoot(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Announces the preview surface, which is what the shutter needs before it is enabled, as
        // the next check asserts.
        AppTestSupport.surfaceCreated(AppTestSupport.findView(root, SurfaceView.class));
        Button shutter = AppTestSupport.findView(root, Button.class);
        assertTrue("camera not ready", shutter.isEnabled());
        shutter.performClick();
        // Polls up to 50 times at 100 ms, about 5 s, and stops as soon as the screen starts
        // finishing.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            AppTestSupport.settle(100);
        }
    }
}
