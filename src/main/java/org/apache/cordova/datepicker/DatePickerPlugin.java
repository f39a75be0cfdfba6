/*
 * Shows a native date or time picker dialog for a Cordova call and returns the chosen moment to
 * JavaScript as a "yyyy-MM-dd HH:mm:ss" string. execute resets the shared calendar to now and
 * passes the options to show. show parses the preset date, the limits and the type, then posts the
 * matching dialog builder to the UI thread. Each dialog's OK handler writes the picked fields into
 * that shared calendar and calls success, while Cancel calls error with an empty message. For the
 * "datetime" type, the date dialog's OK chains into the time dialog, which delivers the combined
 * result.
 */
package org.apache.cordova.datepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class DatePickerPlugin extends CordovaPlugin
{

	private static final String ACTION_DATE = "date";
	private static final String ACTION_TIME = "time";
	private final String pluginName = "DatePickerPlugin";

	/**
	 * Holds the value returned on OK and is created fresh in each execute call, so any field the
	 * dialogs do not set (seconds, and the time in date-only types) comes from the moment of that
	 * call.
	 */
	Calendar calendar;

	/**
	 * Picker granularity from the options' "type", compared case-insensitively; when "type" is
	 * absent or parsing stops before it, the value from the previous call is kept.
	 */
	String mType = "";
	private boolean isDateFlag;

	/**
	 * Returns true for any action name, since the mode is read from the options instead; the
	 * result arrives later through callbackContext.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{
		Log.d(pluginName, "DatePicker called with options: " + args);
		calendar = Calendar.getInstance();
		this.show(args, callbackContext);

		return true;
	}

	/**
	 * Shows the picker
	 *
	 * @param options a JSONArray whose first element holds the options
	 * @param callbackContext receives the picked value or an error on cancel
	 */
	public synchronized void show(final JSONArray options, final CallbackContext callbackContext)
	{
		final Activity activity = this.cordova.getActivity();
		final Calendar c = Calendar.getInstance();

		String mode = ACTION_DATE;
		long minDate = 0;
		long maxDate = 0;
		final int mYear, mMonth, mDay, mHour, mMinute;
		Date date1 = Calendar.getInstance().getTime();

		int iMonth = -1;
		int iDay = -1;
		int iYear = -1;
		int iHr = -1;
		int iMin = -1;

		try
		{
			JSONObject jsonobject = options.getJSONObject(0);
			mode = jsonobject.optString("mode", ACTION_DATE);

			// Fields are read in order inside one try, so a missing "date" or limit stops parsing
			// there and later values stay -1 or 0 and fall back below. The date string is
			// month/day/year/hour/minute, e.g. "3/15/2020/14/30".
			String strDate = jsonobject.getString("date");
			if (jsonobject.has("type"))
			{
				mType = jsonobject.getString("type");
			}
			minDate = jsonobject.getLong("minDate");
			maxDate = jsonobject.getLong("maxDate");
			String[] mArr = strDate.split("/");
			iMonth = Integer.parseInt(mArr[0]);
			iDay = Integer.parseInt(mArr[1]);
			iYear = Integer.parseInt(mArr[2]);
			iHr = Integer.parseInt(mArr[3]);
			iMin = Integer.parseInt(mArr[4]);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		mYear = iYear == -1 ? c.get(Calendar.YEAR) : iYear;
		// The string's month is 1-based and Calendar months are 0-based, so "3" becomes 2 (March);
		// any -1 takes the current value from c instead.
		mMonth = iMonth == -1 ? c.get(Calendar.MONTH) : iMonth - 1;
		mDay = iDay == -1 ? c.get(Calendar.DAY_OF_MONTH) : iDay;
		mHour = iHr == -1 ? c.get(Calendar.HOUR_OF_DAY) : iHr;
		mMinute = iMin == -1 ? c.get(Calendar.MINUTE) : iMin;

		final long minDateValue = minDate;
		final long maxDateValue = maxDate;

		Runnable runnable;

		// An unrecognised mode logs and returns without showing a dialog or calling the callback.
		if (ACTION_TIME.equalsIgnoreCase(mode))
		{
			runnable = new Runnable()
			{
				public void run()
				{
					setTimeDialog(callbackContext, activity, mHour, mMinute);
				}
			};
		}
		else if (ACTION_DATE.equalsIgnoreCase(mode))
		{
			runnable = new Runnable()
			{
				public void run()
				{
					setDateDialog(callbackContext, activity, mYear, mMonth, mDay, minDateValue, maxDateValue);
				}
			};
		}
		else
		{
			Log.d(pluginName, "Unknown action. Only 'date' or 'time' are valid actions");
			return;
		}

		// Android dialogs must be created on the UI thread, so the chosen builder is posted there
		// rather than run on the plugin's calling thread.
		this.cordova.getActivity().runOnUiThread(runnable);
	}


	final void setTimeDialog(final CallbackContext callbackContext, final Context currentCtx, final int mHour, final int mMinute)
	{

		final TimePicker picker = new TimePicker(currentCtx);
		// The 24-hour view makes getCurrentHour give 0-23, matching HOUR_OF_DAY.
		picker.setIs24HourView(true);
		picker.setCurrentHour(mHour);
		picker.setCurrentMinute(mMinute);

		AlertDialog.Builder dialog = new AlertDialog.Builder(currentCtx);

		dialog.setTitle(R.string.set_time);
		dialog.setView(picker);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Only hour and minute change here; the date part is whatever execute or the date
				// dialog left in calendar.
				calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
				calendar.set(Calendar.MINUTE, picker.getCurrentMinute());

				SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = output.format(calendar.getTime());
				callbackContext.success(date);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel reports an empty error message.
				callbackContext.error("");
			}
		});
		AlertDialog dialogAlert = dialog.create();

		dialogAlert.show();
	}

	final void setDateDialog(final CallbackContext callbackContext, final Context currentCtx, final int mYear, final int mMonth, final int mDay, final long minDate, final long maxDate)
	{
		final DatePicker picker = new DatePicker(currentCtx);

		// Hiding the calendar view and setting limits need API 11 or later. A limit of 0 or less
		// is ignored, and maxDate is applied only when above minDate, so min 1000 with max 500
		// leaves no maximum.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			picker.setCalendarViewShown(false);
			if (minDate > 0)
			{
				picker.setMinDate(minDate);
			}
			if (maxDate > 0)
			{
				if (maxDate > minDate)
					picker.setMaxDate(maxDate);
			}
		}
		// The shown date is set after the limits are applied.
		picker.updateDate(mYear, mMonth, mDay);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			// Hide spinners of the picker by position; their order depends on the display locale
			Configuration configuration =  cordova.getActivity().getResources().getConfiguration();
			String language = configuration.locale.getDisplayName(configuration.locale);
			// Before Lollipop the spinners are hidden by child index. The defaults assume
			// year/month/day order (month at 1, day at 2); a display locale name beginning
			// "English" switches to month/day/year, putting month at 0 and day at 1.
			int day_index = 2;
			int month_index = 1;
			if (language != null && language.length() > 1) {
				// The first letter is capitalised so a lowercase display name still matches
				// "English".
				String languageText = Character.toUpperCase(language.charAt(0)) + language.substring(1);
				if (languageText.startsWith("English")) {
					day_index = 1;
					month_index = 0;
				}
			}
			// "month" hides the day spinner and "year" hides both day and month; any other type
			// keeps all three.
			if (mType.equalsIgnoreCase("month")) {
				((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(day_index).setVisibility(View.GONE);
			} else if (mType.equalsIgnoreCase("year")) {
				((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(day_index).setVisibility(View.GONE);
				((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(month_index).setVisibility(View.GONE);
			}
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(currentCtx);
		dialog.setTitle(R.string.set_time);
		dialog.setView(picker);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

				if (mType.equalsIgnoreCase("month"))
				{
					// Month mode pins the day to 1, and year mode pins it to January 1. No type
					// keeps the picked day, as "day" does. Any other type leaves calendar as set
					// in execute.
					calendar.set(picker.getYear(), picker.getMonth(), 1);
				}
				else if (mType.equalsIgnoreCase("year"))
				{
					calendar.set(picker.getYear(), Calendar.JANUARY,1);
				}
				else if (mType.equalsIgnoreCase("day") || mType.isEmpty())
				{
					calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				}
				else if (mType.equalsIgnoreCase("datetime"))
				{
					calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					// Datetime stores the picked date and opens the time dialog, preset to the
					// hour and minute from execute; that dialog's OK sends the combined value, so
					// this handler returns without calling success.
					setTimeDialog(callbackContext, cordova.getActivity(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
					return;
				}


				// Uses the same format as the time dialog's result, e.g. a picked 1 March 2020 in
				// month type yields "2020-03-01" followed by the time from execute.
				SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = output.format(calendar.getTime()).toString();

				callbackContext.success(date);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				callbackContext.error("");
			}
		});
		AlertDialog dialogAlert = dialog.create();

		dialogAlert.show();
	}
}
