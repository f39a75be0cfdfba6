/*
 * Checks the calendar arithmetic behind the month and week pagers, and the repeat rules that
 * travel from the editor to the server's per-day lists. CalendarHelper builds Sunday-first month
 * grids and rolls out-of-range year, month and day values into real dates, with months counted
 * from zero. MonthIndex and WeekCalculator turn dates into pager positions and back. RepeatRule
 * maps a repeat choice to a rule string, ScheduleEndpoints expands a rule into dates inside a
 * window, and the last test sends a repeating item through ScheduleClient to a local modules
 * server and reads it back day by day.
 */
package com.branoro.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.branoro.schedule.calendar.MonthIndex;
import com.branoro.schedule.calendar.WeekCalculator;
import com.branoro.schedule.calendar.YearRange;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.CalendarHelper;
import com.branoro.schedule.util.CalendarMonth;
import com.branoro.schedule.util.DateUtil;
import com.branoro.schedule.util.RepeatRule;
import com.branoro.stub.modules.ModulesStubServer;
import com.branoro.stub.modules.ScheduleEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar arithmetic of the month and week pagers, and repeat rules from the editor to the
 * server's per-day lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleRulesTest {

    @Test
    public void monthGridStartsOnSundayWithSpillOverDays() {
        CalendarHelper helper = new CalendarHelper(5);
        helper.init();
        // 1 March 2024 is a Friday
        CalendarMonth march = helper.getMonth(2024, 2);
        assertEquals(Calendar.FRIDAY, march.getFirstWeekday());
        assertEquals(31, march.getDayCount());
        // Row 0 starts on the Sunday before the 1st: with the 1st on a Friday, five days spill
        // over from February, which has 29 days this year, so the row reads 25 to 29, then 1 and
        // 2.
        int[][] days = helper.getDays(2024, 2);
        assertArrayEquals(new int[]{25, 26, 27, 28, 29, 1, 2}, days[0]);
        // Row 5 is the sixth row: the 31st falls on a Sunday and the rest of that row spills into
        // April's 1 to 6, so a month can need six rows.
        assertArrayEquals(new int[]{31, 1, 2, 3, 4, 5, 6}, days[5]);
        // Weeks of the month count Sunday-to-Saturday rows from 1: the 2nd is the first row's
        // Saturday, and the 3rd opens row two.
        assertEquals(1, march.getWeekOfMonth(2));
        assertEquals(2, march.getWeekOfMonth(3));
        // month 14 of 2023 (a pager position past December) is March 2024
        assertArrayEquals(days, helper.getDays(2023, 14));
    }

    @Test
    public void normalizingAndWeeksAcrossMonths() {
        CalendarHelper helper = new CalendarHelper(5);
        helper.init();
        int[] d = {2024, 1, 30};
        // normalizeDate rewrites the array in place; month 1 is February, whose 29 days make day
        // 30 roll over to the 1st of month 2.
        helper.normalizeDate(d);
        assertArrayEquals(new int[]{2024, 2, 1}, d);
        int[] e = {2024, 0, 0};
        // Day 0 is the day before the 1st, and stepping back from month 0 also lowers the year,
        // giving the last day of month 11 of the year before.
        helper.normalizeDate(e);
        assertArrayEquals(new int[]{2023, 11, 31}, e);
        // getWeekDays gives the Sunday-to-Saturday row that holds the given day, here the same row
        // as the first row of the month grid.
        assertArrayEquals(new int[]{25, 26, 27, 28, 29, 1, 2}, helper.getWeekDays(2024, 2, 1));
    }

    @Test
    public void pagerPositionsRoundTrip() {
        MonthIndex months = new MonthIndex();
        // For a date in range, monthIndex and toYearMonth undo each other; formatMonth labels a
        // position with the month counted from 1, so month index 2 shows as 3.
        int p = months.monthIndex(2024, 2);
        assertArrayEquals(new int[]{2024, 2}, months.toYearMonth(p));
        assertEquals("2024年3月", months.formatMonth(p));
        // The December before MAX_YEAR sits one position below the month count that monthsBetween
        // gives for the two bounds.
        assertEquals(DateUtil.monthsBetween(YearRange.MIN_YEAR, YearRange.MAX_YEAR) - 1,
                months.monthIndex(YearRange.MAX_YEAR - 1, 11));

        WeekCalculator weeks = new WeekCalculator();
        // every day of one Sunday-to-Saturday week has the same index, the next Sunday the next
        int w = weeks.weekIndex(2024, 2, 3);
        // With the 1st on a Friday, the 3rd is a Sunday, so the 3rd to the 9th share one index and
        // the 10th starts the next.
        for (int day = 3; day <= 9; day++) {
            assertEquals(w, weeks.weekIndex(2024, 2, day));
        }
        assertEquals(w + 1, weeks.weekIndex(2024, 2, 10));
        assertArrayEquals(new int[]{2024, 2, 3}, weeks.weekStart(w));
        // the week adapter's Saturday of week w: w*7 + 8 - weekday of 1 January MIN_YEAR
        CalendarHelper helper = new CalendarHelper(5);
        // Counting weekdays as Calendar does (Sunday 1 to Saturday 7), a 1 January on weekday k
        // makes day 2 - k the Sunday of week 0 and day 8 - k its Saturday, and week w adds 7w
        // days; the resulting day number lies far past January.
        int[] saturday = {YearRange.MIN_YEAR, 0, w * 7 + 8 - helper.getMonth(YearRange.MIN_YEAR, 0).getFirstDayOfWeek()};
        helper.normalizeDate(saturday);
        // normalizeDate rolls the large day number through the months and years and lands on the
        // 9th, the Saturday that ends the week starting on the 3rd.
        assertArrayEquals(new int[]{2024, 2, 9}, saturday);
    }

    @Test
    public void repeatRules() throws Exception {
        // Choice 0 maps to the empty rule, meaning no repeat.
        assertEquals("", RepeatRule.toRule(0));
        assertEquals("FREQ=WEEKLY", RepeatRule.toRule(2));
        for (int i = 0; i < 4; i++) {
            // Choices 0 to 3 come back unchanged after toRule and then fromRule.
            assertEquals(i, RepeatRule.fromRule(RepeatRule.toRule(i)));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Both bounds are midnight in the default time zone.
        long from = f.parse("2024-03-01").getTime();
        long to = f.parse("2024-06-01").getTime();
        // A monthly rule from the 31st skips months that have no 31st instead of clamping to their
        // last day: inside the window only March 31 and May 31 come, and the January start lies
        // before the window.
        assertEquals(Arrays.asList("2024-01-31", "2024-03-31", "2024-05-31").subList(1, 3),
                ScheduleEndpoints.occurrences("2024-01-31 09:00:00", "FREQ=MONTHLY", from, to));
        // A weekly rule from Monday the 4th gives 4 Mondays in March, 5 in April and 4 in May, 13
        // in all; the next Monday falls after the window.
        assertEquals(13, ScheduleEndpoints.occurrences("2024-03-04 09:00:00", "FREQ=WEEKLY", from, to).size());
        // With an empty rule, only the item's own day comes, because it lies inside the window.
        assertEquals(Arrays.asList("2024-03-05"), ScheduleEndpoints.occurrences("2024-03-05 09:00:00", "", from, to));
    }

    @Test
    public void addedDailyItemFillsEveryDayOfTheAskedRange() throws Exception {
        ModulesStubServer server = new ModulesStubServer(0, "k").start();
        try {
            // The Context constructor can't be reached directly, so reflection opens it, and the
            // private baseUrl is then pointed at the local server so the client's calls go there.
            Constructor<ScheduleClient> c = ScheduleClient.class.getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            ScheduleClient client = c.newInstance(RuntimeEnvironment.getApplication());
            Field baseUrl = ScheduleClient.class.getDeclaredField("baseUrl");
            baseUrl.setAccessible(true);
            baseUrl.set(client, server.url("/schedule/"));

            String item = "{\"subject\":\"站会\",\"starttime\":\"2024-03-04 09:00:00\",\"endtime\":\"2024-03-04 09:15:00\","
                    + "\"recurringrule\":\"" + RepeatRule.toRule(1) + "\",\"reminder\":10,\"attendees\":[\"bob\"]}";
            // The item starts at 9:00 on Monday the 4th, repeats by rule 1, and names one attendee
            // besides the owner it is added for.
            BaseResult added = client.addCalendar("alice", item).blockingFirst();
            assertTrue(added.isSuccess());

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            long start = f.parse("2024-03-06").getTime();
            long end = f.parse("2024-03-13").getTime();
            CalendarInfoResult week = client.getRestClient().getUserCalendarList("bob", start, end, 1).blockingFirst();
            List<CalendarInfoResult.DataBean.CalendarsBean> days = week.getData().getCalendars();
            // The asked range runs from the 6th to the 13th, but 7 days come back, so the end day
            // is left out. The first unit is the repeat's instance at 9:00 on the 6th, not the
            // original on the 4th.
            assertEquals(7, days.size());
            assertEquals("2024-03-06", days.get(0).getDate());
            CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unit = days.get(0).getUnits().get(0);
            assertEquals("2024-03-06 09:00:00", unit.getStarttime());
            assertEquals(1, unit.getInstancetype());
            // someone who neither owns nor attends it does not see it
            assertTrue(client.getRestClient().getUserCalendarList("carol", start, end, 1).blockingFirst()
                    .getData().getCalendars().isEmpty());
        } finally {
            // The finally block stops the server even when an assertion fails.
            server.stop();
        }
    }
}
