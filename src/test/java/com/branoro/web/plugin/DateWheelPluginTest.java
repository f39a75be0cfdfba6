/*
 * Calls the date action twice. The first call has a date string with too few parts and expects a
 * synchronous failure. The second has a full date plus min and max epoch milliseconds, which shows
 * a dialog of number wheels. The test sets the year, month and day wheels, presses OK and reads
 * the page's callback.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: a module page asks for a day in the wheel picker (DateWheelPlugin); a malformed request is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class DateWheelPluginTest {

    @Test
    public void dayPickedOnTheWheelsComesBackToThePage() throws Exception {
        H5Page page = H5Page.openNotes();
        // "3/14" has two slash-separated parts and is refused, while the later "3/14/2026/9/30"
        // with five parts is accepted.
        JSONArray refused = page.exec("DateWheelPlugin", "date", "[{\"mode\":\"date\",\"type\":\"day\",\"date\":\"3/14\"}]");
        assertFalse(refused.toString(), refused.getBoolean(0));
        assertEquals("DateFormat error", H5Page.message(refused));

        // minDate 2025-06-01, maxDate 2027-06-01: the year wheel spans 2025..2027
        page.exec("DateWheelPlugin", "date",
                "[{\"mode\":\"date\",\"type\":\"day\",\"date\":\"3/14/2026/9/30\",\"minDate\":1748736000000,\"maxDate\":1811808000000}]");
        // The picker is the most recent dialog, shown during exec.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout wheels = (LinearLayout) shadowOf(dialog).getView();
        // The first three children are the year, month and day wheels, in that order.
        NumberPicker year = (NumberPicker) wheels.getChildAt(0);
        // The year bounds come from the minDate and maxDate passed in the request.
        assertEquals(2025, year.getMinValue());
        assertEquals(2027, year.getMaxValue());
        year.setValue(2026);
        ((NumberPicker) wheels.getChildAt(1)).setValue(3);
        ((NumberPicker) wheels.getChildAt(2)).setValue(14);
        // OK makes the plugin answer; the settle lets that answer reach the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(200);
        JSONArray result = page.result(page.lastId("DateWheelPlugin"));
        assertTrue(result.toString(), result.getBoolean(0));
        // Only the date and the following space are checked; whatever comes after the space is
        // not.
        assertTrue(result.toString(), ((String) H5Page.message(result)).startsWith("2026-03-14 "));
    }
}
