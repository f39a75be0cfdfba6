/*
 * Robolectric test that hands a prepared alert dialog and a dismiss listener to McDialogFragment,
 * shows it through the activity's fragment manager, dismisses the fragment and checks that the
 * dialog closed and the listener ran.
 */
package com.branoro.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Confirm dialogs (clear cache, log out, update...) are shown through McDialogFragment: the given
 * dialog shows, and the caller's dismiss listener still runs when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class McDialogFragmentTest {

    @Test
    public void showsTheDialogAndReportsItsDismissal() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Clear the cache?").create();
        // A one-element array, since the anonymous listener may only capture final locals but has
        // to record the call.
        final boolean[] dismissed = {false};
        McDialogFragment fragment = McDialogFragment.newInstance(dialog, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dismissed[0] = true;
            }
        });

        fragment.showDialog(activity.getSupportFragmentManager());
        // Commits the show transaction now, so the dialog is up before isShowing is asked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(dialog.isShowing());

        fragment.dismiss();
        // Runs the posted dismiss work so the listener has been called before the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(dismissed[0]);
    }
}
