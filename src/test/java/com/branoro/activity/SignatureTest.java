/*
 * Walks from the Me tab to the signature editor, checks its 30-character limit and counter, sends
 * the new text and checks that the Me tab shows it.
 */
package com.branoro.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: edit my signature (Me tab → my card → signature): saved on the contact server, shown on the Me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SignatureTest {

    @Test
    public void newSignatureIsSavedAndShown() throws Exception {
        MainActivity main = SyncedStart.toMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "view_personal_info");
        Activity card = AppTestSupport.openNext(5000);
        // Waits for the card screen to load before the signature row is tapped.
        AppTestSupport.settle(1000);
        AppTestSupport.click(card, "nav_signature");
        Activity editor = AppTestSupport.openNext(5000);
        EditText input = (EditText) AppTestSupport.find(editor, "input");
        // the editor takes 30 characters at most
        input.setText("Ship it on Friday, then rest for the weekend");
        // The counter shows characters left: the long text is cut to its first 30, leaving 0.
        assertEquals("0/30", ((TextView) AppTestSupport.find(editor, "word_number")).getText().toString());
        assertEquals("Ship it on Friday, then rest f", input.getText().toString());
        input.setText("Ship it on Friday");
        // "Ship it on Friday" is 17 characters, so 30 - 17 = 13 remain.
        assertEquals("13/30", ((TextView) AppTestSupport.find(editor, "word_number")).getText().toString());

        // The send action lives in the options menu, so it is clicked through the activity's
        // shadow.
        shadowOf(editor).clickMenuItem(com.branoro.wrap.R.id.action_send);
        AppTestSupport.settle(2000);
        assertTrue(editor.isFinishing());
        // The Me tab's signature row shows the new text once the save has returned.
        assertEquals("Ship it on Friday", ((TextView) AppTestSupport.find(main, "nav_signature")).getText().toString());
    }
}
