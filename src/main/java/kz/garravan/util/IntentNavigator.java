/*
 * Static launchers that build an Intent for one screen or for an outside action and start it from
 * the given activity or context. Screen intents carry ids, names or objects as extras under fixed
 * keys, and the target activity must read them under the same names; user_id, user_name and
 * user_photo form the shared profile triple. Several launchers use startActivityForResult with
 * request code 1, so a caller receiving results cannot tell them apart by request code alone. The
 * call, mail and social-profile actions are resolved by whatever app handles that intent.
 */
package kz.garravan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import kz.garravan.R;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.domain.model.Tracking;
import kz.garravan.ui.activity.EventDetailActivity;
import kz.garravan.ui.activity.EventEditActivity;
import kz.garravan.ui.activity.FriendsSearchActivity;
import kz.garravan.ui.activity.LogoutActivity;
import kz.garravan.ui.activity.MessagesActivity;
import kz.garravan.ui.activity.ProfileEditActivity;
import kz.garravan.ui.activity.ProfileUserActivity;
import kz.garravan.ui.activity.RouteDetailActivity;
import kz.garravan.ui.activity.RouteEditActivity;
import kz.garravan.ui.activity.SearchFormActivity;
import kz.garravan.ui.activity.SearchResultsActivity;
import kz.garravan.ui.fragment.SearchResultsFragment;

public class IntentNavigator {
	private static final String TAG = IntentNavigator.class.getSimpleName();
	
	/**
	 * ACTION_CALL places the call without showing the dialer first, which the platform permits
	 * only when the CALL_PHONE permission is granted; the number is appended unencoded to a tel:
	 * URI.
	 */
	public static void dialPhone(Context context, String phone) {
    	Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
    	context.startActivity(intent);
	}

	public static void openProfileEdit(FragmentActivity activity) {
		activity.startActivity(new Intent().setClass(activity, ProfileEditActivity.class));
	}

	/**
	 * Started for result, so the calling activity's onActivityResult runs when the detail screen
	 * finishes.
	 */
	public static void openRouteDetail(FragmentActivity activity, long routeId) {
		activity.startActivityForResult(new Intent().putExtra("route_id", routeId)
				.setClass(activity, RouteDetailActivity.class), 1);
	}

	public static void openProfile(FragmentActivity activity, long userId, String userName, String userPhoto) {
		Log.d(TAG, "openProfile userId=" + userId + " name=" + userName + " photo" + userPhoto);
		activity.startActivity(new Intent().putExtra("user_id", userId).putExtra("user_name", userName)
				.putExtra("user_photo", userPhoto).setClass(activity, ProfileUserActivity.class));
	}

	/**
	 * Animates sharedView into the profile screen as a shared element named "image"; the target
	 * layout must give its view the same transition name for the animation to match.
	 */
	public static void openProfileWithTransition(FragmentActivity activity, long userId, String userName, String userPhoto,
												 View sharedView) {
		Log.d(TAG, "openProfile userId=" + userId + " name=" + userName + " photo" + userPhoto);
		Intent intent = new Intent().putExtra("user_id", userId).putExtra("user_name", userName)
				.putExtra("user_photo", userPhoto).setClass(activity, ProfileUserActivity.class);
		ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.
				makeSceneTransitionAnimation(activity, sharedView, "image");
		ActivityCompat.startActivity(activity, intent, options.toBundle());
	}

	/**
	 * Same as openProfileWithTransition but with two shared elements: the icon as "image" and the
	 * name as "text".
	 */
	public static void openProfileWithTransitions(FragmentActivity activity, long userId, String userName, String userPhoto,
												 View iconView, View nameView) {
		Log.d(TAG, "openProfile userId=" + userId + " name=" + userName + " photo" + userPhoto);
		Intent intent = new Intent().putExtra("user_id", userId).putExtra("user_name", userName)
				.putExtra("user_photo", userPhoto).setClass(activity, ProfileUserActivity.class);
		ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.
				makeSceneTransitionAnimation(activity,
						Pair.create(iconView, "image"),
						Pair.create(nameView, "text"));
		ActivityCompat.startActivity(activity, intent, options.toBundle());
	}

	/**
	 * The cache flag extra is added only when true, so the detail screen must treat a missing
	 * extra as false.
	 */
	public static void openEventDetail(FragmentActivity activity, long eventId, boolean isFromCache) {
		Intent intent = new Intent();
		intent.setClass(activity, EventDetailActivity.class);
		intent.putExtra("event_id", eventId);
		if (isFromCache) {
			intent.putExtra("from_cashe", isFromCache);
		}
		activity.startActivity(intent);
	}

	/**
	 * Builds the display name from name and surname with AppUtils.joinNonEmpty and passes the
	 * visitor's photo3 as the photo, then reuses the two-element transition launcher.
	 */
	public static void openVisitorProfile(FragmentActivity activity, EventVisitor eventVisitor,
										  View iconView, View nameView) {
		Log.d(TAG, "openProfile visitor=" + eventVisitor.toString());
		String fullName = AppUtils.joinNonEmpty(eventVisitor.getName(), eventVisitor.getSurname());
		IntentNavigator.openProfileWithTransitions(activity, eventVisitor.getUserId(), fullName,
				eventVisitor.getPhoto3(), iconView, nameView);
	}

	/**
	 * Clears the preference stored under SearchResultsFragment.TAG before launching, then passes
	 * the search object itself as the search_simple extra, which the putExtra overload requires to
	 * be Serializable or Parcelable.
	 */
	public static void openSearchResults(FragmentActivity activity, SearchSimple search) {
		AppPreferences.removePreferenceKey(activity, SearchResultsFragment.TAG);
		activity.startActivityForResult(new Intent().putExtra("search_simple", search)
				.setClass(activity, SearchResultsActivity.class), 1);
	}

	/**
	 * Opens the profile with the same three extras as openProfile, taken from the Tracking object,
	 * and without a transition.
	 */
	public static void openTrackingProfile(FragmentActivity activity, Tracking tracking) {
		Log.d(TAG, "openProfile tracking=" + tracking.toString());
		activity.startActivity(new Intent().putExtra("user_id", tracking.getUserId())
				.putExtra("user_name", AppUtils.joinNonEmpty(tracking.getName(), tracking.getSurname()))
				.putExtra("user_photo", tracking.getPhoto()).setClass(activity, ProfileUserActivity.class));
	}

	public static void sendEmail(Context context, String email) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + email));
		context.startActivity(intent);
	}

	/**
	 * Copies every extra of the intent that started the current activity into the edit intent, so
	 * the editor receives the same inputs the caller was started with.
	 */
	public static void openRouteEdit(FragmentActivity activity) {
		activity.startActivityForResult(new Intent().putExtras(activity.getIntent().getExtras())
				.setClass(activity, RouteEditActivity.class), 1);
	}

	/**
	 * Unlike openRouteDetail, this sets tracking_immediately to true and is not started for
	 * result.
	 */
	public static void openRouteTracking(FragmentActivity activity, long routeId) {
		activity.startActivity(new Intent().putExtra("route_id", routeId)
				.putExtra("tracking_immediately", true).setClass(activity, RouteDetailActivity.class));
	}

	/**
	 * Carries the same profile triple of extras as openProfile, but to the messages screen and for
	 * result.
	 */
	public static void openMessages(FragmentActivity activity, long userId, String userName, String userPhoto) {
		activity.startActivityForResult(new Intent().putExtra("user_id", userId)
				.putExtra("user_name", userName).putExtra("user_photo", userPhoto)
				.setClass(activity, MessagesActivity.class), 1);
	}

	/**
	 * The id is formatted into the vkontakte_profile_url string resource and the result is opened
	 * with ACTION_VIEW by whichever app handles that URI.
	 */
	public static void openVkProfile(Context context, String vkId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String profileUrl = context.getString(R.string.vkontakte_profile_url, vkId);
		Log.d(TAG, "openProfileVK " + profileUrl);
		intent.setData(Uri.parse(profileUrl));
		context.startActivity(intent);
	}

	/**
	 * Opens RouteEditActivity with no extras and for result, unlike openRouteEdit, which forwards
	 * the caller's extras.
	 */
	public static void openRouteCreate(FragmentActivity activity) {
		activity.startActivityForResult(new Intent().setClass(activity, RouteEditActivity.class),
				1);
	}

	public static void openEventEdit(FragmentActivity activity, long eventId) {
		activity.startActivity(new Intent().putExtra("event_id", eventId)
				.setClass(activity, EventEditActivity.class));
	}

	/**
	 * Same pattern as openVkProfile, using the facebook_profile_url resource.
	 */
	public static void openFacebookProfile(Context context, String facebookId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String profileUrl = context.getString(R.string.facebook_profile_url, facebookId);
		Log.d(TAG, "openProfileFacebook " + profileUrl);
		intent.setData(Uri.parse(profileUrl));
		context.startActivity(intent);
	}

	public static void openSearchForm(FragmentActivity activity) {
		activity.startActivityForResult(new Intent().setClass(activity, SearchFormActivity.class),
				1);
	}

	public static void openLogout(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, LogoutActivity.class));
	}

	public static void openFriendsSearch(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, FriendsSearchActivity.class));
	}

	/**
	 * Opens EventEditActivity with no event_id extra, unlike openEventEdit.
	 */
	public static void openEventCreate(FragmentActivity activity) {
		activity.startActivity(new Intent().setClass(activity, EventEditActivity.class));
	}
}
