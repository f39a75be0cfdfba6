/*
 * Drives the date plugin through a page opened by H5Page.openNotes under Robolectric. Each test
 * sends a "date" call with a JSON argument and finds the dialog that call opened through
 * ShadowAlertDialog. It then sets or leaves the picker, presses a button, and after
 * AppTestSupport.settle(200) reads the reply stored under the plugin's newest call id. A reply is
 * checked as an array whose first element is a boolean flag and whose message starts with a
 * yyyy-MM-dd date; in the time case that date is followed by HH:mm from offset 11.
 */
package org.apache.cordova.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.web.plugin.H5Page;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: a module page asks the user for a date, then a time, in the platform pickers (DatePickerPlugin). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class DatePickerPluginTest {

    @Test
    public void pickedDateAndTimeComeBackToThePage() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("DatePickerPlugin", "date",
                "[{\"mode\":\"date\",\"type\":\"day\",\"date\":\"3/14/2026/9/30\",\"minDate\":0,\"maxDate\":0}]");
        // getLatestDialog gives the most recently shown dialog, so this finds the one the exec
        // call just opened; the cast expects an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom view is taken to be the DatePicker itself, not a layout that wraps
        // it.
        DatePicker date = (DatePicker) org.robolectric.Shadows.shadowOf(dialog).getView();
        // DatePicker months count from 0, so 2 is March and the reply must begin with 2026-03-14.
        date.updateDate(2026, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(200);
        // lastId gives the newest DatePickerPlugin call id, so the reply read here belongs to the
        // call just confirmed.
        JSONArray result = page.result(page.lastId("DatePickerPlugin"));
        // Passing result.toString() as the assertion message puts the whole reply in any failure
        // report.
        assertTrue(result.toString(), result.getBoolean(0));
        assertTrue(result.toString(), ((String) H5Page.message(result)).startsWith("2026-03-14 "));

        // Mode time is expected to open a TimePicker in place of the date wheel; no type key is
        // sent.
        page.exec("DatePickerPlugin", "date", "[{\"mode\":\"time\",\"date\":\"3/14/2026/9/30\",\"minDate\":0,\"maxDate\":0}]");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TimePicker time = (TimePicker) org.robolectric.Shadows.shadowOf(dialog).getView();
        // Hour and minute are set to the 9/30 already in the date string, so the check does not
        // depend on what the picker opened on.
        time.setHour(9);
        time.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(200);
        result = page.result(page.lastId("DatePickerPlugin"));
        // substring(11) skips the ten-character date and its space, so 2026-03-14 09:30:00 leaves
        // 09:30:00; only the 09:30: prefix is checked, so any seconds pass.
        assertTrue(result.toString(), ((String) H5Page.message(result)).substring(11).startsWith("09:30:"));

        page.exec("DatePickerPlugin", "date", "[{\"mode\":\"time\",\"date\":\"3/14/2026/9/30\",\"minDate\":0,\"maxDate\":0}]");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing the negative button is expected to answer the page with a false flag rather
        // than a time.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle(200);
        assertFalse(page.result(page.lastId("DatePickerPlugin")).getBoolean(0));
    }

    @Test
    public void dateWithoutModeOpensOnTheDateThePageGives() throws Exception {
        H5Page page = H5Page.openNotes();
        // With no mode key the call must still open a date dialog.
        page.exec("DatePickerPlugin", "date", "[{\"type\":\"day\",\"date\":\"3/14/2026/9/30\",\"minDate\":0,\"maxDate\":0}]");
        // getLatestAlertDialog needs no cast; it may be null, which the next assertion covers.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // OK is pressed without touching the picker, so the reply must carry the page's 3/14/2026
        // date.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(200);
        JSONArray result = page.result(page.lastId("DatePickerPlugin"));
        assertTrue(result.toString(), ((String) H5Page.message(result)).startsWith("2026-03-14 "));
    }

    @Test
    public void dateWithoutTypeComesBackAsPicked() throws Exception {
        H5Page page = H5Page.openNotes();
        page.exec("DatePickerPlugin", "date", "[{\"mode\":\"date\",\"date\":\"3/14/2026/9/30\",\"minDate\":0,\"maxDate\":0}]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = (DatePicker) org.robolectric.Shadows.shadowOf(dialog).getView();
        // Month index 4 is May, so 20 May 2026 must come back as 2026-05-20 even without a type
        // key.
        date.updateDate(2026, 4, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(200);
        JSONArray result = page.result(page.lastId("DatePickerPlugin"));
        assertTrue(result.toString(), ((String) H5Page.message(result)).startsWith("2026-05-20 "));
    }
}
