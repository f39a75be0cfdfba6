/*
 * Covers the app store jobs through the UI. openDetail goes from the workbench tab's add cell to
 * the store, waits for the "Notes" module row and opens its detail page. One test rates the module
 * 4 in the score dialog and checks the score text and bar. The other posts a comment from the
 * comments screen, checks that it is listed with the author, and feeds the returned count back to
 * the detail page to check that it rose by one.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: app store (workbench → add), a module's detail page, rating it and its comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class AppStoreTest {

    /**
     * Accepts a RecyclerView or the pull-to-refresh wrapper around one. It measures and lays it
     * out at exactly 720 by 1280 so that its child rows exist and can be inspected.
     */
    static RecyclerView laidOut(View list) throws InterruptedException {
        RecyclerView recycler = list instanceof RecyclerView ? (RecyclerView) list
                : ((com.handmark.pulltorefresh.library.PullToRefreshRecyclerView) list).getRefreshableView();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler;
    }

    /** Workbench → "add" → the store lists the published module; its detail page takes my rating. */
    static Activity openDetail(MainActivity main) throws Exception {
        AppTestSupport.click(main, "home_tab_app");
        AppTestSupport.settle(1000);
        RecyclerView workbench = laidOut(AppTestSupport.find(main, "pull_refresh_layout"));
        View add = null; // the grid's last shown cell, after my modules (then fillers)
        for (int i = 0; i < workbench.getChildCount(); i++) {
            // Keeps overwriting add, so it ends as the last visible child; hidden filler cells are
            // skipped.
            if (workbench.getChildAt(i).getVisibility() == View.VISIBLE) {
                add = workbench.getChildAt(i);
            }
        }
        // Passes the cell's texts as the failure message, so a wrong cell shows what it held.
        assertTrue(AppTestSupport.texts(add), AppTestSupport.texts(add).contains("Add"));
        add.performClick();
        Activity store = AppTestSupport.openNext(5000);
        // await retries this block until it returns non-null, that is until a laid-out row
        // contains "Notes".
        View row = AppTestSupport.await(() -> { // the store's list once the server has answered
            RecyclerView modules = laidOut(AppTestSupport.find(store, "pull_refresh_layout"));
            for (int i = 0; i < modules.getChildCount(); i++) {
                if (AppTestSupport.texts(modules.getChildAt(i)).contains("Notes")) return modules.getChildAt(i);
            }
            return null;
        });
        row.performClick();
        Activity detail = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        return detail;
    }

    @Test
    public void storeListsTheModuleAndItsDetailTakesMyRating() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity detail = openDetail(main);
        assertEquals("Notes", ((TextView) AppTestSupport.find(detail, "app_name")).getText().toString());
        // the summary the platform server sends for the module
        assertEquals("Team notes", ((TextView) AppTestSupport.find(detail, "app_info")).getText().toString());

        AppTestSupport.click(detail, "app_score_layout");
        AppTestSupport.settle(300);
        // Takes the most recently shown dialog, which is the score dialog opened by the click
        // above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(com.branoro.connect.R.id.app_score_bar)).setRating(4);
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1500);
        // The score text is the chosen number followed by a suffix character, and the bar holds
        // the same value exactly.
        assertEquals("4分", ((TextView) AppTestSupport.find(detail, "app_score")).getText().toString());
        assertEquals(4f, ((RatingBar) AppTestSupport.find(detail, "app_score_bar")).getRating(), 0f);
    }

    @Test
    public void myCommentIsListedAndCounted() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity detail = openDetail(main);
        TextView count = (TextView) AppTestSupport.find(detail, "app_comment_count");
        // Strips the suffix before parsing, so "3条" gives 3.
        int before = Integer.parseInt(count.getText().toString().replace("条", ""));
        AppTestSupport.click(detail, "app_comment_layout");
        Intent open = AppTestSupport.nextStarted(3000);
        // The comments activity is built here from the intent that the detail page started, so the
        // test holds it directly.
        Activity comments = Robolectric.buildActivity(AppCommentActivity.class, open).setup().get();
        AppTestSupport.settle(1000);

        AppTestSupport.click(comments, "app_comment_layout");
        AppTestSupport.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.branoro.wrap.R.id.edit_input_text)).setText("Handy for meeting notes");
        dialog.findViewById(com.branoro.connect.R.id.submit_btn).performClick();
        AppTestSupport.settle(2000);
        String shown = AppTestSupport.texts(laidOut(AppTestSupport.find(comments, "pull_refresh_layout")));
        assertTrue(shown, shown.contains("Handy for meeting notes"));
        assertTrue(shown, shown.contains("Alice"));

        // Leaving the comments screen sets its result, with the new total in the "count" extra.
        comments.onBackPressed();
        Intent result = shadowOf(comments).getResultIntent();
        assertEquals(before + 1, result.getIntExtra("count", 0));
        // Hands that result to the detail page against the original request intent, which updates
        // its label: 3 becomes 4 followed by the suffix.
        shadowOf(detail).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals((before + 1) + "条", count.getText().toString());
    }
}
