/*
 * Shows a wheel date or time picker for a Cordova call and sends the picked value back to
 * JavaScript. execute hands every call to show. show reads the first argument object and builds a
 * Calendar that starts at the current time and takes each supplied field. It then chooses a picker
 * type from mode and the stored type field, and posts setDateDialog to the UI thread.
 * setDateDialog limits the wheels to the years of minDate and maxDate, opens at the built date,
 * and reports a selection as yyyy-MM-dd HH:mm:ss text.
 */
package com.branoro.web.plugin;

import android.content.Context;
import android.util.Log;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DateWheelPlugin 一个封装时间选择的控件
 */
public class DateWheelPlugin extends CordovaPlugin {

    /**
     * Tag used for the debug log in execute.
     */
    private final String pluginName = "DatePickerPlugin";

    private static final String ACTION_DATE = "date";
    private static final String ACTION_TIME = "time";
    private static final String TYPE_DATETIME = "datetime";
    private static final String TYPE_YEAR = "year";
    private static final String TYPE_MONTH = "month";
    private static final String TYPE_DAY = "day";
    /**
     * Kept in a field, so a call whose object has no "type" reuses the value from the previous
     * call, or "" before any.
     */
    private String mType = "";
    /**
     * Produces the success text, for example year-month-day then hours:minutes:seconds with
     * two-digit fields.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.d(pluginName, "DatePicker called with options: " + args);
        show(args, callbackContext);
        return true;
    }

    public synchronized void show(final JSONArray args, final CallbackContext callbackContext) {

        final Context currentCtx = cordova.getActivity();
        Calendar calendar = Calendar.getInstance();
        Calendar.getInstance().getTime();
        final TimePickerView.Type type;

        final long minDate;
        final long maxDate;
        final String mode;
        final int year;
        final int month;
        final int day;
        final int hours;
        final int minutes;

        try
        {
            // A missing or non-numeric "date", "minDate" or "maxDate" throws here and ends in the
            // "DateFormat error" callback.
            JSONObject obj = args.getJSONObject(0);
            mode = obj.optString("mode");
            String dateStr = obj.getString("date");

            if (obj.has("type")) {
                mType = obj.getString("type");
            }

            minDate = obj.getLong("minDate");
            maxDate = obj.getLong("maxDate");

            // date is passed as month/day/year/hours/minutes
            String[] dateArr = dateStr.split("/");
            // Fewer than five slash-separated parts or a non-integer part also goes to the catch
            // block; "-1/-1/-1/-1/-1" keeps every field at the current time.
            month = Integer.parseInt(dateArr[0]);
            day = Integer.parseInt(dateArr[1]);
            year = Integer.parseInt(dateArr[2]);
            hours = Integer.parseInt(dateArr[3]);
            minutes = Integer.parseInt(dateArr[4]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callbackContext.error("DateFormat error");
            return;

        }


        if (year != -1) {
            calendar.set(Calendar.YEAR, year);
        }

        if (month != -1) {
            // Calendar months count from zero, so an input of 1 sets month 0, which is January.
            calendar.set(Calendar.MONTH, month - 1);
        }

        if (day != -1) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }

        if (hours != -1) {
            calendar.set(Calendar.HOUR_OF_DAY, hours);
        }
        if (minutes != -1) {
            calendar.set(Calendar.MINUTE, minutes);
        }
        final Date time = calendar.getTime();

        // mode "time" in any letter case wins over the stored type.
        if (ACTION_TIME.equalsIgnoreCase(mode)) {
            type = TimePickerView.Type.HOURS_MINS;
        } else {
            // "year" and "month" both give the year-month wheel; an empty or unknown type falls to
            // the full date and time wheel.
            switch (mType.toLowerCase()) {
                case TYPE_YEAR:
                    type = TimePickerView.Type.YEAR_MONTH;
                    break;
                case TYPE_MONTH:
                    type = TimePickerView.Type.YEAR_MONTH;
                    break;
                case TYPE_DAY:
                    type = TimePickerView.Type.YEAR_MONTH_DAY;
                    break;
                case TYPE_DATETIME:
                default:
                    type = TimePickerView.Type.ALL;
                    break;
            }
        }


        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setDateDialog(callbackContext, currentCtx, minDate, maxDate, type, time);
            }
        };
        // The picker view is built and shown on the UI thread.
        cordova.getActivity().runOnUiThread(runnable);
    }

    private void setDateDialog(final CallbackContext callbackContext, Context currentCtx, long minDate, long maxDate, TimePickerView.Type type, Date time) {
        TimePickerView pvTime = new TimePickerView(currentCtx, type);
        pvTime.setCancelable(true);

        // The range is set only when both bounds are non-zero, and only their years are used.
        if (minDate != 0 && maxDate != 0){
            int startyear = getYear(minDate);
            int endyear = getYear(maxDate);
            pvTime.setRange(startyear, endyear);
        }

        // The picker opens at the date passed in.
        pvTime.setTime(time);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only a selection reports back; no other listener is set here.
                callbackContext.success(dateFormat.format(date));
            }
        });
        pvTime.show();

    }

    /**
     * Reads the year of an epoch-millisecond value in the device's default time zone.
     */
    private int getYear(long timestamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c.get(Calendar.YEAR);
    }

}
