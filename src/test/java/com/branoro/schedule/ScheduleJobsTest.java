/*
 * UI tests of the schedule module opened from the workbench, run against the local schedule
 * server. Each test registers bob and publishes the module through schedule(), seeds data by
 * posting forms as another client would, and opens the schedule screen as alice. Views are looked
 * up by resource name and then driven. Checks go either against the screen or against the items
 * the server stored, read through find and item. Pickers and choosers that the editor starts are
 * built by hand, and their results are handed back with receiveResult. Calls to settle give
 * asynchronous loads time to finish before each assertion.
 */
package com.branoro.schedule;

import android.app.Activity;
import android.content.Intent;

import com.branoro.activity.MainActivity;
import com.branoro.start.AppTestSupport;
import com.branoro.start.Screens;
import com.branoro.start.StartedApp;
import com.branoro.stub.modules.ScheduleEndpoints;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedule from the workbench: calendar views, a meeting's details and deletion, the editor, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ScheduleJobsTest {

    /** Posts a form to the schedule server as another client would (e.g. bob's own app). */
    static String post(String op, String... kv) throws Exception {
        // Joins alternating key and value arguments with "&" and URL-encodes only the values, so
        // "userid","bob","uids","alice" gives userid=bob&uids=alice. An odd number of arguments
        // throws at kv[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8093/schedule/" + op).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // With the \A delimiter, next() returns the whole response body as one token.
        // getInputStream throws for an HTTP error status.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static String today() {
        // Today in the default time zone as yyyy-MM-dd, the prefix that stored start times are
        // compared with.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static ScheduleEndpoints schedule() throws Exception {
        // Registers bob as a schedule user and publishes the module so the workbench offers it.
        // The endpoints are returned so tests can add users and read stored items.
        AppTestSupport.servers().modules.schedule.addUser("bob", "Bob");
        AppTestSupport.servers().platform.publishModule("com.branoro.mission.schedule", "Schedule", "office", "1.0.0", "1", null).fixed = true;
        return AppTestSupport.servers().modules.schedule;
    }

    static Activity openSchedule() throws Exception {
        // Logs alice in, opens Schedule from the workbench, waits up to 5000 ms for the next
        // activity and gives it 1500 ms to load.
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        Screens.openFromWorkbench(main, "Schedule");
        Activity a = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        return a;
    }

    /**
     * Returns the date offset days from today; day(-1) is yesterday, and month or year changes
     * follow Calendar.add.
     */
    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    public static void add(String owner, String subject, String date, String attendees) throws Exception {
        // The calendar JSON is built by concatenation, so the subject must hold no quote or
        // backslash. attendees is the inside of a JSON array, "\"bob\"" for bob or "" for none.
        // Each entry runs from 15:00 to 16:00 on the given date with a reminder of 10.
        String r = post("calendar/addUserCalendar", "userid", owner, "calendar", "{\"subject\":\"" + subject + "\",\"starttime\":\""
                + date + " 15:00:00\",\"endtime\":\"" + date + " 16:00:00\",\"attendees\":[" + attendees + "],\"reminder\":10}");
        // A reply without "code":0 fails the test with the reply as its message.
        assertTrue(r, r.contains("\"code\":0"));
    }

    /** The cell showing this day number on the page the user sees (the adapter's page for the current item). */
    static View dayCell(ViewPager pager, int dayOfMonth) throws Exception {
        View page = null;
        // Looks through the adapter's declared fields for an array of View; if several match, the
        // last one wins, and if none does, page stays null. The current item is taken modulo the
        // array length, so item 7 of a 3-page array gives page 1.
        for (java.lang.reflect.Field f : pager.getAdapter().getClass().getDeclaredFields()) {
            if (f.getType().isArray() && View.class.isAssignableFrom(f.getType().getComponentType())) {
                f.setAccessible(true);
                View[] pages = (View[]) f.get(pager.getAdapter());
                page = pages[pager.getCurrentItem() % pages.length];
            }
        }
        View cell = AppTestSupport.findText(page, String.valueOf(dayOfMonth));
        assertNotNull("day " + dayOfMonth, cell);
        // The parent of the text showing the number is returned, and that parent is the view the
        // tests click.
        return (View) cell.getParent();
    }

    /** Whether the day's list under the calendar shows an item with this subject. */
    static boolean dayShows(Activity calendar, String subject) {
        return Screens.rowOf((ListView) AppTestSupport.find(calendar, "list"), subject) >= 0;
    }

    static ScheduleEndpoints.Item find(ScheduleEndpoints s, String subject) {
        // Tries item ids 1 to 199 and returns the first whose subject matches, or null; an item
        // with an id of 200 or more is never found.
        for (int id = 1; id < 200; id++) {
            ScheduleEndpoints.Item i = s.item(id);
            if (i != null && subject.equals(i.subject)) return i;
        }
        return null;
    }

    @Test
    public void monthWeekAndListViews() throws Exception {
        schedule();
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        // another day of this month that the grid shows once, and a day of that one's week
        int otherInMonth = today <= 15 ? today + 7 : today - 7;
        Calendar other = Calendar.getInstance();
        other.add(Calendar.DAY_OF_MONTH, otherInMonth - today);
        // One day after the other day if that day is a Sunday, one day before otherwise, counted
        // from today. With today the 10th and other the 17th, this is 8 (the 18th) for a Sunday
        // and 6 (the 16th) for any other weekday.
        int weekOffset = otherInMonth - today + (other.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -1);
        add("alice", "Today standup", day(0), "");
        add("alice", "Month planning", day(otherInMonth - today), "");
        add("alice", "Week retro", day(weekOffset), "");
        Activity a = openSchedule();
        // Today is the selected day on opening, so today's entry is listed first.
        assertTrue(dayShows(a, "Today standup"));
        // the month title and the bar's four actions sit apart
        android.graphics.Rect title = new android.graphics.Rect(), actions = new android.graphics.Rect();
        assertTrue(AppTestSupport.find(a, "actionbar_title").getGlobalVisibleRect(title));
        assertTrue(AppTestSupport.find(a, "actionbar_tools").getGlobalVisibleRect(actions));
        // Both rects are in screen coordinates, and on failure the message prints them.
        assertFalse(title + " " + actions, android.graphics.Rect.intersects(title, actions));

        dayCell((ViewPager) AppTestSupport.find(a, "vp_month"), otherInMonth).performClick();
        AppTestSupport.settle(1000);
        assertTrue(dayShows(a, "Month planning"));
        // Choosing the other day replaces the list, so today's entry must be gone.
        assertFalse(dayShows(a, "Today standup"));

        // drag the day's list up: the month grid folds to the week row
        ListView dayList = (ListView) AppTestSupport.find(a, "list");
        long t = android.os.SystemClock.uptimeMillis();
        // A drag built by hand: down at y 300, then moves from 280 to 40 in steps of 20, each
        // stamped 300 - y ms after the down (20 to 260 ms), then up at 400 ms, an upward swipe of
        // 260 px.
        dayList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 40; y -= 20) {
            dayList.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        dayList.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 40, 0));
        AppTestSupport.settle(1000);
        assertTrue(AppTestSupport.find(a, "vp_week").isShown());
        Calendar weekDay = Calendar.getInstance();
        weekDay.add(Calendar.DAY_OF_MONTH, weekOffset);
        // The week pager is looked up by the day of month of the week-offset day, which must be on
        // the page it shows.
        dayCell((ViewPager) AppTestSupport.find(a, "vp_week"), weekDay.get(Calendar.DAY_OF_MONTH)).performClick();
        AppTestSupport.settle(1000);
        assertTrue(dayShows(a, "Week retro"));

        // Tapping this label opens the list view as a new activity.
        AppTestSupport.tapText(AppTestSupport.root(a), "列表", true);
        Activity list = AppTestSupport.next();
        AppTestSupport.settle(1500);
        ListView rows = (ListView) AppTestSupport.find(list, "listView");
        assertTrue(Screens.rowOf(rows, "Today standup") >= 0);
        // The list screen shows entries from more than one day, not only the selected day's.
        assertTrue(Screens.rowOf(rows, "Week retro") >= 0);
    }

    @Test
    public void dayWithoutEntriesShowsNoneOfThePreviousDay() throws Exception {
        schedule();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Yesterday, or the 3rd when today is the 1st, so the day stays in this month; nothing is
        // added on it.
        int emptyDay = today > 1 ? today - 1 : today + 2; // a day of this month with nothing on it
        add("alice", "Coffee with Carol", day(0), "");
        Activity a = openSchedule();
        assertTrue(dayShows(a, "Coffee with Carol"));
        dayCell((ViewPager) AppTestSupport.find(a, "vp_month"), emptyDay).performClick();
        AppTestSupport.settle(1000);
        // After the empty day is chosen, the list must not keep the previous day's entry.
        assertFalse(dayShows(a, "Coffee with Carol"));
    }

    @Test
    public void viewAndDeleteMeetingWithAttendees() throws Exception {
        ScheduleEndpoints s = schedule();
        // The attendees make the JSON array ["bob"], and the details show the name Bob registered
        // in schedule().
        add("alice", "Budget meeting", day(0), "\"bob\"");
        Activity a = openSchedule();
        Screens.clickRow((ListView) AppTestSupport.find(a, "list"), "Budget meeting");
        Activity info = AppTestSupport.next();
        AppTestSupport.settle(1500);
        assertEquals("Budget meeting", ((TextView) AppTestSupport.find(info, "docSubject")).getText().toString());
        assertTrue(((TextView) AppTestSupport.find(info, "tv_copyTo")).getText().toString().contains("Bob"));
        // The reminder of 10 sent by add is what this label shows.
        assertEquals("提前10分钟", ((TextView) AppTestSupport.find(info, "tv_remind")).getText().toString());

        assertEquals(0, AppTestSupport.find(info, "container_meeting_edit").getHeight()); // the details fill the screen
        AppTestSupport.click(info, "action_more");
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The more popup holds exactly these two labels in this order; the delete entry has the id
        // cancle_meeting.
        assertEquals(Arrays.asList("Delete", "Edit meeting"), AppTestSupport.textList(more.getContentView()));
        more.getContentView().findViewById(com.branoro.schedule.R.id.cancle_meeting).performClick();
        // Confirming the alert's positive button deletes the item, so the server no longer has it
        // and the info screen is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1500);
        assertNull(find(s, "Budget meeting"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void addAndEditItemWithRemindAndRepeat() throws Exception {
        ScheduleEndpoints s = schedule();
        Activity a = openSchedule();
        Activity editor = newItem(a, "Weekly sync");
        AppTestSupport.click(editor, "tv_remind");
        // Each pick runs the picker that the preceding click started and hands its result back to
        // the editor.
        pick(editor, "tv_30");
        AppTestSupport.click(editor, "rePeatTv");
        pick(editor, "tv_week");
        AppTestSupport.tapText(AppTestSupport.root(editor), "保存", true);
        AppTestSupport.settle(1500);
        ScheduleEndpoints.Item added = find(s, "Weekly sync");
        assertNotNull(added);
        // The server stores 30 from tv_30 and FREQ=WEEKLY from tv_week, with the logged-in alice
        // as owner.
        assertEquals(30, added.reminder);
        assertEquals("FREQ=WEEKLY", added.recurringrule);
        assertEquals("alice", added.userid);

        // edit it: from the day's list, the info screen's "more" menu, change the subject and the repeat
        Activity again = openSchedule();
        if (!added.starttime.startsWith(today())) { // the editor starts it an hour from now: late at night that is tomorrow
            // Characters 8 and 9 of a start stored as yyyy-MM-dd HH:mm:ss are the dd part, the day
            // cell to select.
            dayCell((ViewPager) AppTestSupport.find(again, "vp_month"), Integer.parseInt(added.starttime.substring(8, 10))).performClick();
            AppTestSupport.settle(1000);
        }
        Screens.clickRow((ListView) AppTestSupport.find(again, "list"), "Weekly sync");
        Activity info = AppTestSupport.next();
        AppTestSupport.settle(1500);
        AppTestSupport.tapText(AppTestSupport.root(info), "编辑", true);
        Activity edit = AppTestSupport.next();
        AppTestSupport.settle(1500);
        ((EditText) AppTestSupport.find(edit, "docSubject")).setText("Weekly sync (moved)");
        AppTestSupport.click(edit, "rePeatTv");
        pick(edit, "tv_day");
        AppTestSupport.tapText(AppTestSupport.root(edit), "保存", true);
        AppTestSupport.settle(1500);
        // The item is read back by the same id, so the edit updated it rather than adding another;
        // the reminder stays 30 because it was not touched.
        ScheduleEndpoints.Item edited = s.item(added.id);
        assertEquals("Weekly sync (moved)", edited.subject);
        assertEquals("FREQ=DAILY", edited.recurringrule);
        assertEquals(30, edited.reminder);
    }

    @Test
    public void cancellingTheTimeKeepsTheShownStart() throws Exception {
        ScheduleEndpoints s = schedule();
        Activity a = openSchedule();
        Activity editor = newItem(a, "Dentist");
        TextView start = (TextView) AppTestSupport.find(editor, "startTimeTv");
        // The start label's text before any picking, which must survive the cancelled time dialog.
        String shown = start.getText().toString();
        // a day is picked, then the time dialog that follows is cancelled
        start.performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month.
        date.updateDate(2020, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(300);
        // The latest dialog is now the time dialog that followed the date. Cancelling it must drop
        // the picked date as well.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        AppTestSupport.settle(300);
        assertEquals(shown, start.getText().toString());
        AppTestSupport.tapText(AppTestSupport.root(editor), "保存", true);
        AppTestSupport.settle(1500);
        ScheduleEndpoints.Item added = find(s, "Dentist");
        assertNotNull(added);
        // The saved start begins with the text shown before picking, so the cancelled pick was not
        // saved either.
        assertTrue(added.starttime, added.starttime.startsWith(shown));
    }

    /** Taps "new" on the schedule screen and types the subject into the editor that opens. */
    static Activity newItem(Activity schedule, String subject) throws Exception {
        // The editor opens as the next activity after the "new" tap.
        AppTestSupport.tapText(AppTestSupport.root(schedule), "新建", true);
        Activity editor = AppTestSupport.next();
        ((EditText) AppTestSupport.find(editor, "docSubject")).setText(subject);
        return editor;
    }

    /** Opens the picker the editor started, taps the choice and hands its result back. */
    static void pick(Activity editor, String choice) throws Exception {
        // Waits up to 3000 ms for the intent the editor started and builds the activity it
        // targets. It clicks the choice, then passes the picker's result code and intent back to
        // the editor as the answer to that request.
        Intent request = AppTestSupport.nextStarted(3000);
        Activity picker = Robolectric.buildActivity(AppTestSupport.activityClass(request), request).setup().get();
        AppTestSupport.click(picker, choice);
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.settle(300);
    }

    @Test
    public void shareMyCalendarAndSeeSharedWithMe() throws Exception {
        ScheduleEndpoints s = schedule();
        // On the server, bob shares his calendar with alice before the app opens and gets an entry
        // today, which alice must see in his calendar.
        post("share/shareUser", "userid", "bob", "uids", "alice");
        add("bob", "Bob's offsite", day(0), "");
        Activity a = openSchedule();

        AppTestSupport.tapText(AppTestSupport.root(a), "共享我的日程", true);
        Activity mine = AppTestSupport.next();
        AppTestSupport.settle(1000);
        AppTestSupport.click(mine, "action_add");
        Intent chooser = AppTestSupport.nextStarted(3000);
        // Adding starts the contact chooser by its action. Its answer is simulated as RESULT_OK
        // with a uids array holding bob.
        assertEquals("com.branoro.ContactChooserActivity", chooser.getAction());
        shadowOf(mine).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("uids", new String[]{"bob"}));
        AppTestSupport.settle(1500);
        // The same request is posted twice, once for the failure message and once for the check.
        // The users sharing with bob then include alice, and the screen lists Bob.
        assertTrue(post("share/getShareMeUserList", "userid", "bob"), post("share/getShareMeUserList", "userid", "bob").contains("alice"));
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(mine), "Bob"));

        AppTestSupport.tapText(AppTestSupport.root(a), "查看他人日程", true);
        Activity shared = AppTestSupport.next();
        AppTestSupport.settle(1000);
        AppTestSupport.tapText(AppTestSupport.root(shared), "Bob", true);
        Activity bobs = AppTestSupport.next();
        AppTestSupport.settle(1500);
        // The calendar opened from the shared list is for uid bob, and it shows his entry for
        // today.
        assertEquals("bob", bobs.getIntent().getStringExtra("uid"));
        assertTrue(dayShows(bobs, "Bob's offsite"));
    }

    /** One who shared with me stops; pulled again, the list shows only those left. */
    @Test
    public void sharedWithMeListRefreshedAfterAShareEnds() throws Exception {
        // schedule() returns the endpoints, so carol is registered as a second sharing user.
        schedule().addUser("carol", "Carol");
        post("share/shareUser", "userid", "bob", "uids", "alice");
        post("share/shareUser", "userid", "carol", "uids", "alice");
        Activity a = openSchedule();
        AppTestSupport.tapText(AppTestSupport.root(a), "查看他人日程", true);
        Activity shared = AppTestSupport.next();
        AppTestSupport.settle(1000);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(shared), "Carol"));
        post("share/cancelUserShare", "userid", "carol", "uids", "alice");
        // The screen's refreshLayout field is read by reflection and setRefreshing starts a reload
        // after carol's share was cancelled on the server.
        org.robolectric.util.ReflectionHelpers.<com.handmark.pulltorefresh.library.PullToRefreshBase<?>>getField(shared, "refreshLayout").setRefreshing();
        AppTestSupport.settle(1500);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(shared), "Bob"));
        assertNull(AppTestSupport.findText(AppTestSupport.root(shared), "Carol"));
    }
}
