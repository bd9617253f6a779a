/*
 * Static helpers that read and write typed values in the app's default SharedPreferences. Each
 * setting has its own getter and setter, and there are generic helpers for removing keys, for
 * stamping a key with the current time, and for testing whether that stamp is older than five
 * minutes. Every method opens the same default preferences file whether it is given an activity or
 * an application context, so a value written by one method is seen by all the others. Each write
 * calls commit, which saves synchronously on the calling thread before it returns.
 */
package kz.garravan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppPreferences {
	
	/**
	 * Returns -1 when no count has been stored, so callers can tell "never saved" apart from a
	 * real count of zero.
	 */
	public static int getSearchTotalCount(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int searchTotalCount = settings.getInt("search_total_count", -1);
		return searchTotalCount;
	}

	public static void setSearchTotalCount(Context context, int searchTotalCount) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putInt("search_total_count", searchTotalCount);
		editor.commit();
	}

	public static void setInviteLastId(Context context, long lastId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Editor editor = settings.edit();
		editor.putLong("invite_last_id", lastId);
		editor.commit();
	}
	
	/**
	 * Writes all three filter parts in one commit. A null date or an empty list removes its key
	 * instead of storing a placeholder, and the matching getters read that back as null or an
	 * empty list. Dates are stored as epoch milliseconds and categories as one comma-joined
	 * string, so ids 3, 7 and 12 become "3,7,12". categories must not be null, because size() is
	 * called on it.
	 */
	public static void saveEventsFilter(Context context, Date startDate, Date endDate,
			List<Long> categories) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Editor editor = settings.edit();
		if (startDate != null) {
			editor.putLong("events_filter_start_date", startDate.getTime());
		} else {
			editor.remove("events_filter_start_date");
		}
		if (endDate != null) {
			editor.putLong("events_filter_end_date", endDate.getTime());
		} else {
			editor.remove("events_filter_end_date");
		}
		if (categories.size() > 0) {
			editor.putString("events_filter_categories", TextUtils.join(",", categories));
		} else {
			editor.remove("events_filter_categories");
		}
		editor.commit();
	}
	
	public static void setTrackingAutoRefresh(Context context, boolean state) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Editor editor = settings.edit();
		editor.putBoolean("tracking_auto_refresh", state);
		editor.commit();
	}

	/**
	 * All removals go into one editor, so the keys are deleted together in a single commit; a key
	 * that is absent is simply ignored.
	 */
	public static void removePreferenceKeys(Context context, String[] keys) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		for (int i = 0; i < keys.length; i++) {
			editor.remove(keys[i]);
		}
		editor.commit();
	}

	/**
	 * True when the stamp is missing (read as 0), lies ahead of the current clock, or is at least
	 * five minutes (300,000 ms) old. For example, with a stamp saved at 1,000,000 ms, at 1,299,999
	 * the gap is 299,999 and the stamp is still fresh; at 1,300,000 it has expired.
	 */
	public static boolean isTimestampExpired(Context context, String prefKey) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		long saveTimestamp = settings.getLong(prefKey, 0);
		long currentTimestamp = System.currentTimeMillis();
		long period = 5 * 60 * 1000;
		return saveTimestamp > currentTimestamp || saveTimestamp <= 0
				|| currentTimestamp - saveTimestamp >= period;
	}
	
	public static int getRequestsArchiveTotalCount(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int requestsArchiveTotalCount = settings.getInt("requests_archive_total_count", -1);
		return requestsArchiveTotalCount;
	}

	public static void setRequestsArchiveTotalCount(Context context, int requestsArchiveTotalCount) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putInt("requests_archive_total_count", requestsArchiveTotalCount);
		editor.commit();
	}

	/**
	 * Pairs with isTimestampExpired: it stores the wall-clock milliseconds under any key the
	 * caller chooses, which restarts that key's five-minute window.
	 */
	public static void saveCurrentTimestamp(Context context, String prefKey) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		long saveTimestamp = System.currentTimeMillis();
		editor.putLong(prefKey, saveTimestamp);
		editor.commit();
	}

	public static void setNavigationDrawerLearned(Context context, boolean state) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Editor editor = settings.edit();
		editor.putBoolean("navigation_drawer_learned", state);
		editor.commit();
	}

	public static void removePreferenceKey(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Defaults to false, so the drawer counts as not learned until setNavigationDrawerLearned
	 * stores true.
	 */
	public static boolean isNavigationDrawerLearned(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isDrawerLearned = settings.getBoolean("navigation_drawer_learned", false);
		return isDrawerLearned;
	}

	/**
	 * Returns -1 when no id has ever been stored.
	 */
	public static long getInviteLastId(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		long inviteLastId = settings.getLong("invite_last_id", -1);
		return inviteLastId;
	}

	public static Date getEventsFilterStartDate(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Date date = null;
		// contains is checked first so the -1 fallback is never turned into a Date; an absent key
		// yields null, which matches the removal saveEventsFilter does for a null start date.
		if (settings.contains("events_filter_start_date")) {
			date = new Date(settings.getLong("events_filter_start_date", -1));
		}
		return date;
	}

	public static Date getEventsFilterEndDate(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Date date = null;
		if (settings.contains("events_filter_end_date")) {
			date = new Date(settings.getLong("events_filter_end_date", -1));
		}
		return date;
	}

	/**
	 * Reverses the comma join done by saveEventsFilter, so "3,7,12" becomes [3, 7, 12]; with no
	 * stored key the list is empty, never null. Each piece must parse as a long, otherwise
	 * Long.valueOf throws NumberFormatException.
	 */
	public static List<Long> getEventsFilterCategories(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		List<Long> categories = new ArrayList<Long>(); 
		if (settings.contains("events_filter_categories")) {
			String categoriesStr = settings.getString("events_filter_categories", "");
			String[]  categoriesArr = categoriesStr.split(",");
			for (String categoryStr : categoriesArr) {
				categories.add(Long.valueOf(categoryStr));
			}
		}
		return categories;
	}
}
