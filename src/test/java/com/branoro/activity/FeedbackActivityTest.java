/*
 * Tests of the feedback screen opened from the Me tab. A ticked template is sent when nothing is
 * typed, typed text is sent instead of a ticked template, and a commit with neither shows a toast
 * and sends nothing. Ten taps on the title open a ten-item debug menu whose fifth item flips the
 * IM debug flag. Each sent feedback is read back from the platform server's list, where the newest
 * is last.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.im.sdk.MIMClient;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs: feedback (Me tab, Feedback) with the server's templates, and its hidden debug menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class FeedbackActivityTest {

    private static Activity openFeedback() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        AppTestSupport.click(main, "home_tab_me");
        Activity feedback = ShellSteps.clickToOpen(main, "nav_feedback");
        AppTestSupport.settle(1500);
        return feedback;
    }

    private static String[] lastFeedback() throws Exception {
        List<String[]> all = AppTestSupport.servers().platform.getFeedbacks();
        // Returns null when the server holds no feedback; callers then fail with a
        // NullPointerException when they index it.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void templateIsSentWhenNothingIsTyped() throws Exception {
        Activity feedback = openFeedback();
        LinearLayout templates = (LinearLayout) AppTestSupport.find(feedback, "select_ll");
        CheckBox first = (CheckBox) templates.getChildAt(0);
        // The first check box's label is the first template the server serves.
        assertEquals("The app is slow", first.getText().toString());
        first.performClick();
        AppTestSupport.click(feedback, "commit");
        AppTestSupport.settle(1500);
        // Element 0 is the sender's account and element 1 the text sent.
        assertEquals("alice", lastFeedback()[0]);
        assertEquals("The app is slow", lastFeedback()[1]);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void typedTextWinsAndEmptyIsNotSent() throws Exception {
        Activity feedback = openFeedback();
        // The count is taken first, so an empty commit is shown to add nothing, whatever earlier
        // tests left on the server.
        int before = AppTestSupport.servers().platform.getFeedbacks().size();
        AppTestSupport.click(feedback, "commit");
        AppTestSupport.settle(800);
        assertEquals(feedback.getString(com.branoro.connect.R.string.tips_no_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppTestSupport.servers().platform.getFeedbacks().size());
        assertFalse(feedback.isFinishing());

        ((CheckBox) ((LinearLayout) AppTestSupport.find(feedback, "select_ll")).getChildAt(0)).performClick();
        ((EditText) AppTestSupport.find(feedback, "input_feedback")).setText("Search misses colleagues");
        // The counter shows the characters left out of 200: the 24-character text leaves "176".
        assertEquals(String.valueOf(200 - "Search misses colleagues".length()),
                ((TextView) AppTestSupport.find(feedback, "word_count")).getText().toString());
        AppTestSupport.click(feedback, "commit");
        AppTestSupport.settle(1500);
        // The template ticked above is ignored once text is typed.
        assertEquals("Search misses colleagues", lastFeedback()[1]);
    }

    @Test
    public void tenTapsOnTheTitleOpenTheDebugMenu() throws Exception {
        Activity feedback = openFeedback();
        View title = AppTestSupport.find(feedback, "actionbar_title");
        // Exactly ten taps; the menu is expected open right after the tenth.
        for (int i = 0; i < 10; i++) {
            title.performClick();
        }
        AlertDialog menu = (AlertDialog) ShellSteps.dialog();
        ListView items = menu.getListView();
        assertEquals(10, items.getAdapter().getCount());
        boolean debug = MIMClient.isDebug();
        // Item 4, the fifth, labels the IM log switch with the flag's current value.
        assertEquals("IM Log is enable: " + debug, items.getAdapter().getItem(4).toString());
        items.performItemClick(null, 4, 4);
        assertEquals(!debug, MIMClient.isDebug());
        // The flag is static, so it is put back for the tests that follow in the same JVM.
        MIMClient.setIsDebug(debug);
    }
}
