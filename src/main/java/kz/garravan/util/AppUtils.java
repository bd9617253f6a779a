/*
 * Static helpers for UI setup and formatting: fonts over view trees, spinner adapters, price text,
 * date and time formatting and parsing, weekday encoding, platform-level checks, connectivity and
 * Russian address abbreviation. Dates use the pattern "dd.MM.yyyy" and times "HH:mm" throughout,
 * with the default locale and time zone. Weekdays move between two forms: getWeekdayNumbers turns
 * display text into a digit string of 1-based positions in days_of_week_array, and setWeekdaysText
 * turns such a string back into names.
 */
package kz.garravan.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kz.garravan.R;
import kz.garravan.ui.view.ListItemView;

public class AppUtils {

	/**
	 * Captured once when the class loads, so later changes to the default zone are not seen here.
	 */
	public static final TimeZone timeZone = TimeZone.getDefault();

	private static final String TAG = AppUtils.class.getSimpleName();
	private static final long startTime = System.currentTimeMillis();
	private static int pendingCount = 0;
	private static int failedCount = 0;

	/**
	 * Walks the tree depth first; only non-group views that are TextViews (including subclasses
	 * such as buttons) get the font, and a new Typeface is loaded from assets for each of them.
	 */
	public static void applyFont(View view, String fontName) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				applyFont(((ViewGroup) view).getChildAt(i), fontName);
			}
		} else if (view instanceof TextView) {
			Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), fontName);
			((TextView) view).setTypeface(font);
		}
	}

	/**
	 * The closed spinner uses the app's item layout while the open list uses the platform dropdown
	 * layout.
	 */
	public static void fillSpinner(Spinner spinner, String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
				R.layout.l_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public static void fillSpinnerFromResource(Spinner spinner, int entries) {
		Context context = spinner.getContext();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
				R.layout.l_spinner_item, context.getResources().getStringArray(entries));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Returns the resource id the attribute points to; if the theme lacks the attribute or holds
	 * an inline value such as a literal color, resourceId stays 0.
	 */
	public static int resolveAttributeResId(Resources.Theme theme, @AttrRes int attr) {
		TypedValue colorAttr = new TypedValue();
		theme.resolveAttribute(attr, colorAttr, true);
		return colorAttr.resourceId;
	}

	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to "unknown" both when the package lookup fails and when versionName is null.
		return versionName == null ? "unknown" : versionName;
	}

	public static String formatPrice(Context context, double cost) {
		String formattedCost;
		// Whole amounts use the integer string, e.g. 150.0 gives price_d with 150, while 150.5
		// goes to price_f.
		if (cost == (int) cost) {
			formattedCost = context.getString(R.string.price_d, (int) cost);
		} else {
			formattedCost = context.getString(R.string.price_f, cost);
		}
		return formattedCost;
	}

	/**
	 * Appends the 1-based index of each day name found in the text, e.g. text holding the first
	 * and third names gives "13".
	 */
	public static String getWeekdayNumbers(TextView daysOfWeek) {
		String[] daysOfWeekArray = daysOfWeek.getContext()
				.getResources().getStringArray(R.array.days_of_week_array);
		String weekdaysNums = "";
		String weekdaysText = daysOfWeek.getText().toString();
		for (int i = 0; i < daysOfWeekArray.length; i++) {
			if (weekdaysText.contains(daysOfWeekArray[i])) {
				weekdaysNums += (i + 1);
			}
		}
		return weekdaysNums;
	}

	/**
	 * Only addedText is checked; a null or empty origText is still joined with a space.
	 */
	public static String joinNonEmpty(String origText, String addedText) {
		if (!TextUtils.isEmpty(addedText)) {
			return origText + " " + addedText;
		} else {
			return origText;
		}
	}

	public static String formatTime(Date time) {
		return time != null ? new SimpleDateFormat("HH:mm").format(time) : "";
	}

	public static String formatRelativeDate(Date time, Context context) {
		// A zero epoch time is treated the same as a missing date.
		if (time == null || time.getTime() == 0) {
			return "";
		}
		long messageTime = time.getTime();
		long now = System.currentTimeMillis();
		Calendar messageCal = Calendar.getInstance();
		messageCal.setTimeInMillis(messageTime);
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTimeInMillis(now);
		if (nowCal.get(Calendar.DAY_OF_MONTH) == messageCal.get(Calendar.DAY_OF_MONTH)
				&& nowCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR)
				&& nowCal.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH)) {
			return context.getString(R.string.today);
		} else if (nowCal.get(Calendar.DAY_OF_MONTH) - messageCal.get(Calendar.DAY_OF_MONTH) == 1
				&& nowCal.get(Calendar.YEAR) == messageCal.get(Calendar.YEAR)
				&& nowCal.get(Calendar.MONTH) == messageCal.get(Calendar.MONTH)) {
			return context.getString(R.string.yesterday);
		} else {
			// Day granularity with abbreviations, giving short forms such as "2 days ago".
			return DateUtils.getRelativeTimeSpanString(messageTime, now,
					DateUtils.DAY_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
		}
	}

	/**
	 * Joins the relative day, the in_time string and the clock time, each separated by a space.
	 */
	public static String formatDateTime(Date time, Context context) {
		if (time == null || time.getTime() == 0) {
			return "";
		} else {
			return formatRelativeDate(time, context) + " " +
					context.getString(R.string.in_time) + " " +
					new SimpleDateFormat("HH:mm").format(time);
		}
	}

	/**
	 * Returns null for empty input or text that fails to parse. SimpleDateFormat is lenient by
	 * default, so an out-of-range day or month rolls over instead of failing.
	 */
	public static Date parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		Date convertedDate = null;
		try {
			if (!TextUtils.isEmpty(date)) {
				convertedDate = sdf.parse(date);
			}
		} catch (ParseException e) {
			Log.e(TAG, "convertDate indicatorError");
		}
		return convertedDate;
	}

	/**
	 * Same null rules as parseDate, for a date followed by an "HH:mm" time.
	 */
	public static Date parseDateTime(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		Date convertedDate = null;
		try {
			if (!TextUtils.isEmpty(dateTime)) {
				convertedDate = sdf.parse(dateTime);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate;
	}

	public static void setUppercaseTitle(Activity activity) {
		activity.setTitle(activity.getTitle().toString().toUpperCase());
	}

	public static void setUppercaseText(TextView view) {
		view.setText(view.getText().toString().toUpperCase());
	}

	/**
	 * A null date clears the value text instead of leaving the old one.
	 */
	public static void setDateValue(ListItemView dateLiv, Date time) {
		Context context = dateLiv.getContext();
		if (time != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			dateLiv.setValueText(sdf.format(time));
		} else {
			dateLiv.setValueText("");
		}
	}

	/**
	 * Inverse of getWeekdayNumbers: each character is a digit from 1 to 7 picking array index
	 * digit-1, so "13" shows the first and third names joined by ", ". A non-digit throws
	 * NumberFormatException and 0 or a digit past the array throws out of bounds; null or empty
	 * leaves the text unchanged.
	 */
	public static void setWeekdaysText(TextView weekdaysTv, String itemRepeats) {
		Context context = weekdaysTv.getContext();
		if (!TextUtils.isEmpty(itemRepeats)) {
			List<String> weekdays = new ArrayList<>();
			String[] dayWeek = context.getResources().getStringArray(R.array.days_of_week_array);
			for (int i = 0; i < itemRepeats.length(); i++) {
				weekdays.add(dayWeek[Integer.parseInt(Character.toString(itemRepeats.charAt(i))) - 1]);
			}
			weekdaysTv.setText(TextUtils.join(", ", weekdays));
		}

	}

	/**
	 * A null time clears the text.
	 */
	public static void setTimeText(TextView view, Date time) {
		Context context = view.getContext();
		if (time != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			view.setText(sdf.format(time));
		} else {
			view.setText("");
		}
	}

	public static void setDateText(TextView dateTv, Date time) {
		Context context = dateTv.getContext();
		if (time != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			dateTv.setText(sdf.format(time));
		} else {
			dateTv.setText("");
		}
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}


	public static boolean isJellyBeanMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isJellyBeanMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isLollipopMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * A network that is still connecting counts as connected; no active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Looks only at the top running task and reports whether it holds more than one activity.
	 */
	public static boolean isMultiActivityTask(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningTasks(1).get(0).numActivities > 1;
	}

	/**
	 * Each replace hits every occurrence, including inside longer words, and runs in the order
	 * written.
	 */
	public static String abbreviateAddress(String rawAddress) {
		// "микрорайон" goes before "район", which is a part of it
		return rawAddress.replace("улица", "ул.")
				.replace("город", "г.")
				.replace("микрорайон", "мкрн.")
				.replace("район", "р-н")
				.replace("проспект", "п-т");
	}

	/**
	 * Reads actionBarSize from the context's theme, giving 0 if the theme does not define it; the
	 * TypedArray is recycled before returning as the platform requires.
	 */
	public static int getActionBarHeight(Context context) {
		int[] actionBarSize = new int[]{R.attr.actionBarSize};
		TypedArray values = context.getTheme().obtainStyledAttributes(actionBarSize);
		int height = (int) values.getDimension(0, 0);
		values.recycle();
		return height;
	}
}
