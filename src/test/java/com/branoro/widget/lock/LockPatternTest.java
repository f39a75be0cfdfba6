/*
 * Drives LockPatternView with synthetic touches and checks that a pattern stored through one
 * converter matches the same pattern read back through the other. draw lays the view out at
 * 300x300, so each cell of the 3-column grid is 100 px square. It touches cell centres and returns
 * the list the view reports to onPatternDetected. The tests then compare the patternToString
 * output, directly or as MD5.
 */
package com.branoro.widget.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.commonui.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The gesture lock: SetLockActivity stores MD5(LockPatternUtils.patternToString(drawn pattern)),
 * SettingUnlockActivity unlocks when MD5(PatternUtils.patternToString(drawn pattern)) equals it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockPatternTest {

    /** Draws through the given cells ({row, column}) on a fresh 300x300 view; returns the detected pattern. */
    private static List<LockPatternView.Cell> draw(int[]... cells) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockPatternView view = new LockPatternView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Layout is needed so the view knows its size before touches are mapped to cells.
        view.layout(0, 0, 300, 300);
        final List<LockPatternView.Cell> detected = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected.addAll(pattern);
            }
        });
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // x is column*100+50 and y is row*100+50, the cell centre; for example {2,1} touches
            // (150, 250). Each event is 1 ms after the one before.
            view.onTouchEvent(MotionEvent.obtain(t, t + i, action, cells[i][1] * 100 + 50, cells[i][0] * 100 + 50, 0));
        }
        int[] last = cells[cells.length - 1];
        // The UP at the last cell ends the drawing; draw returns whatever onPatternDetected added,
        // which is empty if it never fired.
        view.onTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, last[1] * 100 + 50, last[0] * 100 + 50, 0));
        return detected;
    }

    @Test
    public void patternSetThenDrawnAgainUnlocks() {
        String stored = MD5Util.getMd5(LockPatternUtils.patternToString(draw(new int[]{0, 0}, new int[]{1, 0}, new int[]{2, 0}, new int[]{2, 1})));
        String drawnAgain = PatternUtils.patternToString(draw(new int[]{0, 0}, new int[]{1, 0}, new int[]{2, 0}, new int[]{2, 1}));
        // Cells are numbered row*3+column: (0,0)=0, (1,0)=3, (2,0)=6, (2,1)=7, which gives 0367.
        assertEquals("0367", drawnAgain);
        assertEquals(stored, MD5Util.getMd5(drawnAgain));
    }

    @Test
    public void sameDotsInAnotherOrderDoNotUnlock() {
        String stored = MD5Util.getMd5(LockPatternUtils.patternToString(draw(new int[]{0, 0}, new int[]{1, 0}, new int[]{2, 0}, new int[]{2, 1})));
        String reversed = PatternUtils.patternToString(draw(new int[]{2, 1}, new int[]{2, 0}, new int[]{1, 0}, new int[]{0, 0}));
        // The same cells in reverse give 7630, a different string and so a different digest: the
        // order of the dots counts.
        assertNotEquals(stored, MD5Util.getMd5(reversed));
    }

    /** A straight swipe across a row takes the dot it passes, so it counts as 3 dots, the minimum. */
    @Test
    public void swipeOverMiddleDotTakesIt() {
        // Only (0,0) and (0,2) are touched, yet cell 1 between them shows up in the result.
        assertEquals("012", LockPatternUtils.patternToString(draw(new int[]{0, 0}, new int[]{0, 2})));
    }
}
