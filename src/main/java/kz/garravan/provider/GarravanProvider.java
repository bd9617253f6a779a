/*
 * Serves every read and write on the app's local SQLite database by URI code. A query matches the
 * URI, lets buildProjectionQuery fill a QueryBuilder with a table expression, column mappings and
 * the URI's own filter, adds the caller's selection and runs it. Insert picks the table per code,
 * writes with insertOrThrow and answers with a URI from a contract class. Update and delete add
 * the caller's selection to the builder from buildQuery. The only shared state is dbHelper, and
 * applyBatch runs a list of operations in one transaction.
 */
package kz.garravan.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.util.QueryBuilder;

/**
 * Single content provider for the "kz.garravan" authority. Each URI pattern gets a numeric code in
 * buildUriMatcher. The same codes are switched on in buildQuery, buildProjectionQuery, getType,
 * insert and query, so a new pattern needs a case in every method that should accept it. A code
 * with no case in a method ends in UnsupportedOperationException there. Reads go through
 * buildProjectionQuery, which adds joins and column mappings. Update and delete go through
 * buildQuery, which names only the plain table and the URI's own filter.
 */
public class GarravanProvider extends ContentProvider {
	/**
	 * Built once when the class loads and shared by every instance and thread. For any URI that no
	 * pattern fits, match returns UriMatcher.NO_MATCH (-1). No switch in this class has a case for
	 * -1, so such URIs end in UnsupportedOperationException.
	 */
	private static final UriMatcher uriMatcher = buildUriMatcher();
	
	/**
	 * Log tag for the verbose traces written at the start of delete, insert, query and update.
	 */
	private static final String TAG = GarravanProvider.class.getSimpleName();
	
	/**
	 * Created in onCreate and replaced by resetDatabase. Each operation asks it for a database at
	 * call time instead of keeping one, so after a reset all later calls use the new helper.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * In these patterns "#" matches one numeric segment and "*" matches any one segment. So
	 * "ratings/user/7/code/abc" gives 105, and "ratings/user/abc" matches nothing. Literal
	 * segments such as "current", "online", "row", "my", "in", "out" and "archived" are not
	 * numeric, so they never collide with the "#" pattern under the same prefix. The codes do not
	 * follow path order: for example, 110 is dialogs/online and 111 is dialogs/#.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = "kz.garravan";
		matcher.addURI(authority, "profiles", 100);
		matcher.addURI(authority, "profiles/#", 101);
		// "profiles/current" matches as 102 even though "profiles/#" is registered just before it,
		// because "current" is not numeric. Reads and writes for it select the rows whose
		// is_current is 1.
		matcher.addURI(authority, "profiles/current", 102);
		matcher.addURI(authority, "ratings", 103);
		matcher.addURI(authority, "ratings/user/#", 104);
		// The "*" segment holds a rating code. buildQuery and buildProjectionQuery read it back
		// through RatingsContract.getRatingKey and compare it with the code column, together with
		// the user id.
		matcher.addURI(authority, "ratings/user/#/code/*", 105);
		matcher.addURI(authority, "options", 106);
		matcher.addURI(authority, "options/user/#", 107);
		matcher.addURI(authority, "options/user/#/code/*", 108);
		matcher.addURI(authority, "dialogs", 109);
		matcher.addURI(authority, "dialogs/#", 111);
		// Reads for code 110 keep only dialogs whose joined profile has online set to 1.
		// buildQuery has no case for this code, so update and delete on this URI throw.
		matcher.addURI(authority, "dialogs/online", 110);
		matcher.addURI(authority, "messages", 112);
		matcher.addURI(authority, "messages/#", 114);
		// There are two single-message addresses. "messages/#" (114) is compared with message_id.
		// "messages/row/#" (113) is compared with the _id column and has a read case but no write
		// case.
		matcher.addURI(authority, "messages/row/#", 113);
		// The number after "user" is the user id, at path segment index 2. The number after
		// "partial" is the row limit, at index 4. buildProjectionQuery reads both positions
		// directly from getPathSegments.
		matcher.addURI(authority, "messages/user/#/partial/#", 115);
		// Its user id is also read by position, at segment index 2. Like 115, this code has read
		// and type cases but no update, delete or insert case.
		matcher.addURI(authority, "messages/user/#", 138);
		matcher.addURI(authority, "dic_options", 116);
		// Codes 117 and 118 address the routes table directly. Codes 119 to 121 reach a user's
		// routes through the profile_routes link table, and 122 reaches routes through companions.
		matcher.addURI(authority, "routes", 117);
		matcher.addURI(authority, "routes/#", 118);
		matcher.addURI(authority, "routes/user/#", 119);
		matcher.addURI(authority, "routes/user/#/commonImage", 120);
		matcher.addURI(authority, "routes/user/#/inactive", 121);
		// In the read case this number is read with RouteContract.getUserIdFromUri and compared
		// with companions.companion_user_id.
		matcher.addURI(authority, "routes/companions/#", 122);
		
		// 124 lists rows, 125 selects by the _id column, 126 by companion_user_id and 127 by
		// companion_route_id. 128 keeps rows whose is_my_companion is 1, and it can only be read.
		matcher.addURI(authority, "companions", 124);
		matcher.addURI(authority, "companions/#", 125);
		matcher.addURI(authority, "companions/user/#", 126);
		matcher.addURI(authority, "companions/route/#", 127);
		matcher.addURI(authority, "companions/my", 128);
		
		// "photos/#" is compared with _id. In "photos/user/#/album/#" the first number is a
		// user_id and the second is an album_id, read through PhotosContract.getPhotoKey.
		matcher.addURI(authority, "photos", 129);
		matcher.addURI(authority, "photos/#", 130);
		matcher.addURI(authority, "photos/user/#", 131);
		matcher.addURI(authority, "photos/user/#/album/#", 132);

		// "requests/in", "requests/out" and "requests/archived" carry no number. Each stands for
		// fixed conditions on request_type and status_id, written the same way in buildQuery and
		// in buildProjectionQuery.
		matcher.addURI(authority, "requests", 133);
		matcher.addURI(authority, "requests/#", 134);
		matcher.addURI(authority, "requests/in", 135);
		matcher.addURI(authority, "requests/out", 136);
		matcher.addURI(authority, "requests/archived", 137);
		
		// The "search/..." paths work on the tables search_results and search_hist. In both "#"
		// forms the number is compared with _id.
		matcher.addURI(authority, "search/results", 139);
		matcher.addURI(authority, "search/results/#", 140);
		matcher.addURI(authority, "search/hist", 141);
		matcher.addURI(authority, "search/hist/#", 142);
		
		// profile_routes links users to routes. Its "#" form is compared with the link row's _id.
		matcher.addURI(authority, "profile_routes", 143);
		matcher.addURI(authority, "profile_routes/#", 144);
		
		// The number in "friends/#" is compared with friend_user_id, not with _id.
		matcher.addURI(authority, "friends", 145);
		matcher.addURI(authority, "friends/#", 146);
		
		matcher.addURI(authority, "events", 147);
		matcher.addURI(authority, "events/#", 148);
		matcher.addURI(authority, "events", 147);
		// Path names and table names differ here: "events_photos" works on the table event_photos
		// and "events_visitors" on event_visitors. getType keeps the path spelling in its MIME
		// types.
		matcher.addURI(authority, "events_photos", 149);
		matcher.addURI(authority, "events_photos/#", 150);
		matcher.addURI(authority, "events_visitors", 151);
		matcher.addURI(authority, "events_visitors/#", 152);

		// The number in "invites/#" is compared with invite_id.
		matcher.addURI(authority, "invites", 153);
		matcher.addURI(authority, "invites/#", 154);
		
		return matcher;
	}
	
	// Selection on the plain table, used by delete and update.
	private QueryBuilder buildQuery(Uri uri) {
		// Each case sets the table. Where the URI carries a filter, it also adds where clauses
		// with "?" placeholders and their arguments. The caller then adds its own selection and
		// runs delete or update on the returned builder.
		QueryBuilder qb = new QueryBuilder();
		// The code is matched here because delete and update pass only the URI. A URI the matcher
		// rejects gives -1 and reaches the default case.
		final int match = uriMatcher.match(uri);
		switch (match) {
		case 100: {
			qb.table("profiles");
			break;
		}
		case 101: {
			// ProfilesContract.getProfileId takes the number from "profiles/#", and it is compared
			// with user_id. So this URI selects by user id, not by row id.
			String profileId = ProfilesContract.getProfileId(uri);
			qb.table("profiles").where("user_id=?", new String[] {profileId});
			break;
		}
		case 102: {
			// The condition is a literal with no placeholder, so an empty argument array goes with
			// it.
			qb.table("profiles").where("is_current=1", new String[] {});
			break;
		}
		case 103: {
			qb.table("ratings");
			break;
		}
		case 104: {
			String ratingUserId = RatingsContract.getRatingUserId(uri);
			qb.table("ratings").where("user_id=?", new String[] {ratingUserId});
			break;
		}
		case 105: {
			String ratingUserId = RatingsContract.getRatingUserId(uri);
			String ratingKey = RatingsContract.getRatingKey(uri);
			// Two chained where calls each carry their own argument. For
			// "ratings/user/7/code/abc", "7" goes with user_id=? and "abc" with code=?.
			qb.table("ratings").where("user_id=?", new String[] {ratingUserId}).where("code=?", new String[] {ratingKey});
			break;
		}
		case 106: {
			qb.table("options");
			break;
		}
		case 107: {
			String optionsUserId = OptionsContract.getOptionsUserId(uri);
			qb.table("options").where("user_id=?", new String[] {optionsUserId});
			break;
		}
		case 108: {
			String optionsUserId = OptionsContract.getOptionsUserId(uri);
			String optionsKey = OptionsContract.getOptionsKey(uri);
			qb.table("options").where("user_id=?", new String[] {optionsUserId}).where("code=?", new String[] {optionsKey});
			break;
		}
		case 109: {
			qb.table("dialogs");
			break;
		}
		case 111: {
			// DialogsContract.getDialogId reads the dialog number, and it is compared with
			// user_id. So a dialog row is addressed by a user id, the same column the read case
			// filters on.
			String dialogsUserId = DialogsContract.getDialogId(uri);
			qb.table("dialogs").where("user_id=?", new String[] {dialogsUserId});
			break;
		}
		case 112: {
			qb.table("messages");
			break;
		}
		case 114: {
			// Only this single-message form can be written. The row, per-user and partial message
			// URIs have no case here, so they throw on update or delete.
			String messageId = MessagesContract.getMessageId(uri);
			qb.table("messages").where("message_id=?", new String[] {messageId});
			break;
		}
		case 116: {
			qb.table("dic_options");
			break;
		}
		case 117: {
			qb.table("routes");
			break;
		}
		case 118: {
			// Compares with route_id, the same column buildProjectionQuery uses for this code.
			String routeId = RouteContract.getRouteIdFromUri(uri);
			qb.table("routes").where("route_id=?", new String[] { routeId });
			break;
		}
		case 119: {
			// RouteContract.getUserIdFromUri supplies the user id. The subquery collects that
			// user's route ids from profile_routes, and the IN clause limits the write to those
			// rows of routes. The profile_routes rows themselves are not touched by this
			// statement.
			String userId = RouteContract.getUserIdFromUri(uri);
			// Here a user's routes are those linked through profile_routes, the same link table
			// the read case for this URI uses.
			qb.table("routes").where("routes.route_id IN ( "
	                + "SELECT profile_routes.profile_routes_route_id FROM profile_routes "
	                + "WHERE profile_routes.profile_routes_user_id=?)",
	                new String[] { userId });
			break;
		}
		case 124: {
			qb.table("companions");
			break;
		}
		case 125: {
			// The companion number is compared with the _id column.
			String companionId = CompanionsContract.getCompanionId(uri);
			qb.table("companions").where("_id=?", new String[] { companionId });
			break;
		}
		case 126: {
			// Selects every companion row of one user through companion_user_id.
			String companionUserId = CompanionsContract.getUserId(uri);
			qb.table("companions").where("companion_user_id=?", new String[] { companionUserId });
			break;
		}
		case 127: {
			// Selects every companion row on one route through companion_route_id.
			String companionRouteId = CompanionsContract.getRouteId(uri);
			qb.table("companions").where("companion_route_id=?", new String[] { companionRouteId });
			break;
		}
		case 129: {
			qb.table("photos");
			break;
		}
		case 130: {
			// The photo number is compared with the _id column.
			String photoId = PhotosContract.getPhotoId(uri);
			qb.table("photos").where("_id=?", new String[] { photoId });
			break;
		}
		case 131: {
			String userId = PhotosContract.getPhotoUserId(uri);
			qb.table("photos").where("user_id=?", new String[] { userId });
			break;
		}
		case 132: {
			String userId = PhotosContract.getPhotoUserId(uri);
			// The second number, read with PhotosContract.getPhotoKey, is compared with album_id.
			// A row must match both the user and the album.
			String albumId = PhotosContract.getPhotoKey(uri);
			qb.table("photos").where("user_id=?", new String[] { userId }).where("album_id=?", new String[] { albumId });
			break;
		}
		case 133: {
			qb.table("requests");
			break;
		}
		case 134: {
			// The request number is compared with request_id.
			String requestId = RequestsContract.getRequestId(uri);
			qb.table("requests").where("request_id=?", new String[] { requestId });
			break;
		}
		case 135: {
			// "in" means request_type 'recipient' with status_id 1. The "out" case below uses
			// 'sender' with the same status. Both values are passed as bound string arguments, not
			// written into the SQL.
			qb.table("requests")
					.where("request_type=?", new String[] { "recipient" })
					.where("status_id=?", new String[] { "1" });
			break;
		}
		case 136: {
			qb.table("requests")
					.where("request_type=?", new String[] { "sender" })
					.where("status_id=?", new String[] { "1" });
			break;
		}
		case 137: {
			// Archived means every request whose status_id is not 1. A request with status_id 3
			// appears here and never under "in" or "out". A row with a NULL status_id matches none
			// of the three, because a comparison with NULL is never true.
			qb.table("requests").where("status_id<>?", new String[] { "1" });
			break;
		}
		case 139: {
			qb.table("search_results");
			break;
		}
		case 140: {
			// The search result number is compared with _id.
			String id = SearchResultsContract.getSearchResultsId(uri);
			qb.table("search_results").where("_id=?", new String[] { id });
			break;
		}
		case 141: {
			qb.table("search_hist");
			break;
		}
		case 142: {
			String id = SearchHistContract.getSearchHistId(uri);
			qb.table("search_hist").where("_id=?", new String[] { id });
			break;
		}
		case 143: {
			qb.table("profile_routes");
			break;
		}
		case 144: {
			// The link row is selected by its _id.
			String id = ProfileRoutesContract.getProfileRouteId(uri);
			qb.table("profile_routes").where("_id=?", new String[] { id });
			break;
		}
		case 145: {
			qb.table("friends");
			break;
		}
		case 146: {
			String id = FriendsContract.getFriendId(uri);
			// The friend is selected by friend_user_id, the same column the read case uses.
			qb.table("friends").where("friend_user_id=?", new String[] { id });
			break;
		}
		case 147: {
			qb.table("events");
			break;
		}
		
		case 148: {
			// The event number is compared with event_id.
			String id = EventsContract.getEventId(uri);
			qb.table("events").where("event_id=?", new String[] { id });
			break;
		}
		case 149: {
			// This code works on the table event_photos, although its path is spelled
			// "events_photos".
			qb.table("event_photos");
			break;
		}
		case 150: {
			// The event photo number is compared with _id.
			String id = EventPhotosContract.getEventPhotoId(uri);
			qb.table("event_photos").where("_id=?", new String[] { id });
			break;
		}
		case 151: {
			qb.table("event_visitors");
			break;
		}
		case 152: {
			// The visitor number is compared with _id.
			String id = EventVisitorsContract.getEventVisitorId(uri);
			qb.table("event_visitors").where("_id=?", new String[] { id });
			break;
		}
		case 153: {
			qb.table("invites");
			break;
		}
		case 154: {
			// The invite number is compared with invite_id.
			String id = InvitesContract.getInviteId(uri);
			qb.table("invites").where("invite_id=?", new String[] { id });
			break;
		}
		
		// Reached for -1, and for codes that have read cases only: 110, 113, 115, 120, 121, 122,
		// 128 and 138.
		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		}
		// The returned builder still accepts where calls. That is how delete and update add the
		// caller's selection after the URI's own filter.
		return qb;
	}
	
	// Selection with joins and a column projection, used by query.
	private QueryBuilder buildProjectionQuery(Uri uri, int match) {
		// mapToTable ties an output column name to one table of the expression. That matters when
		// joined tables share names such as user_id or name. map pairs an output name with any SQL
		// expression, such as an aliased table's column or a subquery. query has already matched
		// the code, so it arrives as a parameter.
		QueryBuilder qb = new QueryBuilder();
		switch (match) {
		// Plain profiles columns, with no join. The same list is repeated unchanged for 101 and
		// 102, so a new profiles column has to be added to all three lists before these URIs can
		// read it.
		case 100: {
			qb.table("profiles")
					.mapToTable("user_id", "profiles")
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("email", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_1", "profiles")
					.mapToTable("photo_2", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("phone", "profiles")
					.mapToTable("birth_date", "profiles")
					.mapToTable("region_id", "profiles")
					.mapToTable("region_name", "profiles")
					.mapToTable("auto_num", "profiles")
					.mapToTable("auto_model_id", "profiles")
					.mapToTable("auto_model_name", "profiles")
					.mapToTable("auto_year", "profiles")
					.mapToTable("auto_seats_num", "profiles")
					.mapToTable("is_driver", "profiles")
					.mapToTable("is_passenger", "profiles")
					.mapToTable("driver_begin_year", "profiles")
					.mapToTable("drive_license", "profiles")
					.mapToTable("add_info", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("is_current", "profiles")
					.mapToTable("online", "profiles")
					.mapToTable("last_visit_date", "profiles")
					.mapToTable("distance", "profiles")
					.mapToTable("routes_count", "profiles")
					.mapToTable("social_id", "profiles")
					.mapToTable("social_name", "profiles");
			break;
		}
		case 101: {
			// As in buildQuery, the number is compared with user_id.
			String profileId = ProfilesContract.getProfileId(uri);
			qb.table("profiles")
					.mapToTable("user_id", "profiles")
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("email", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_1", "profiles")
					.mapToTable("photo_2", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("phone", "profiles")
					.mapToTable("birth_date", "profiles")
					.mapToTable("region_id", "profiles")
					.mapToTable("region_name", "profiles")
					.mapToTable("auto_num", "profiles")
					.mapToTable("auto_model_id", "profiles")
					.mapToTable("auto_model_name", "profiles")
					.mapToTable("auto_year", "profiles")
					.mapToTable("auto_seats_num", "profiles")
					.mapToTable("is_driver", "profiles")
					.mapToTable("is_passenger", "profiles")
					.mapToTable("driver_begin_year", "profiles")
					.mapToTable("drive_license", "profiles")
					.mapToTable("add_info", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("is_current", "profiles")
					.mapToTable("online", "profiles")
					.mapToTable("last_visit_date", "profiles")
					.mapToTable("distance", "profiles")
					.mapToTable("routes_count", "profiles")
					.mapToTable("social_id", "profiles")
					.mapToTable("social_name", "profiles")
					.where("user_id=?", new String[] {profileId});
			break;
		}
		case 102: {
			// Picks the rows marked is_current=1. If more than one row carried that mark, every
			// such row would come back.
			qb.table("profiles")
					.mapToTable("user_id", "profiles")
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("email", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_1", "profiles")
					.mapToTable("photo_2", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("phone", "profiles")
					.mapToTable("birth_date", "profiles")
					.mapToTable("region_id", "profiles")
					.mapToTable("region_name", "profiles")
					.mapToTable("auto_num", "profiles")
					.mapToTable("auto_model_id", "profiles")
					.mapToTable("auto_model_name", "profiles")
					.mapToTable("auto_year", "profiles")
					.mapToTable("auto_seats_num", "profiles")
					.mapToTable("is_driver", "profiles")
					.mapToTable("is_passenger", "profiles")
					.mapToTable("driver_begin_year", "profiles")
					.mapToTable("drive_license", "profiles")
					.mapToTable("add_info", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("is_current", "profiles")
					.mapToTable("online", "profiles")
					.mapToTable("last_visit_date", "profiles")
					.mapToTable("distance", "profiles")
					.mapToTable("routes_count", "profiles")
					.mapToTable("social_id", "profiles")
					.mapToTable("social_name", "profiles")
					.where("is_current=1", new String[] {});
			break;
		}
		case 103: {
			// 104 narrows this list to one user, and 105 narrows it further to one code of that
			// user.
			qb.table("ratings")
					.mapToTable("user_id", "ratings")
					.mapToTable("name", "ratings")
					.mapToTable("code", "ratings")
					.mapToTable("rating", "ratings")
					.mapToTable("position", "ratings");
			break;
		}
		case 104: {
			String ratingUserId = RatingsContract.getRatingUserId(uri);
			qb.table("ratings")
					.mapToTable("user_id", "ratings")
					.mapToTable("name", "ratings")
					.mapToTable("code", "ratings")
					.mapToTable("rating", "ratings")
					.mapToTable("position", "ratings")
					.where("user_id=?", new String[] {ratingUserId});
			break;
		}
		case 105: {
			String ratingUserId = RatingsContract.getRatingUserId(uri);
			String ratingKey = RatingsContract.getRatingKey(uri);
			qb.table("ratings")
					.mapToTable("user_id", "ratings")
					.mapToTable("name", "ratings")
					.mapToTable("code", "ratings")
					.mapToTable("rating", "ratings")
					.mapToTable("position", "ratings")
					.where("user_id=?", new String[] {ratingUserId}).where("code=?", new String[] {ratingKey});
			break;
		}
		case 106: {
			// Options rows, listed with their option_id, user_id, name and code columns. 107 and
			// 108 add the per-user and per-code filters.
			qb.table("options")
					.mapToTable("option_id", "options")
					.mapToTable("user_id", "options")
					.mapToTable("name", "options")
					.mapToTable("code", "options");
			break;
		}
		case 107: {
			String optionsUserId = OptionsContract.getOptionsUserId(uri);
			qb.table("options")
					.mapToTable("option_id", "options")
					.mapToTable("user_id", "options")
					.mapToTable("name", "options")
					.mapToTable("code", "options")
					.where("user_id=?", new String[] {optionsUserId});
			break;
		}
		case 108: {
			String optionsUserId = OptionsContract.getOptionsUserId(uri);
			String optionsKey = OptionsContract.getOptionsKey(uri);
			qb.table("options")
					.mapToTable("option_id", "options")
					.mapToTable("user_id", "options")
					.mapToTable("name", "options")
					.mapToTable("code", "options")
					.where("user_id=?", new String[] {optionsUserId}).where("code=?", new String[] {optionsKey});
			break;
		}
		case 109: {
			// The LEFT OUTER JOIN keeps every dialog, even when no profile row has its user_id;
			// the profile columns (name, surname, photo_3 and so on) are then NULL. user_id is
			// mapped to dialogs because both tables have a user_id column.
			qb.table("dialogs LEFT OUTER JOIN profiles ON dialogs.user_id=profiles.user_id")
					.mapToTable("user_id", "dialogs")
					.mapToTable("last_message_text", "dialogs").mapToTable("last_message_date", "dialogs")
					.mapToTable("last_message_readed", "dialogs")
					.mapToTable("name", "profiles").mapToTable("surname", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("gender", "profiles").mapToTable("online", "profiles")
					.mapToTable("last_visit_date", "profiles");
			break;
		}
		case 110: {
			// The online condition tests a column of the right-hand table. Dialogs with no
			// matching profile therefore drop out: profiles.online is NULL for them, and NULL
			// never equals "1".
			qb.table("dialogs LEFT OUTER JOIN profiles ON dialogs.user_id=profiles.user_id")
					.mapToTable("user_id", "dialogs")
					.mapToTable("last_message_text", "dialogs").mapToTable("last_message_date", "dialogs")
					.mapToTable("last_message_readed", "dialogs")
					.mapToTable("name", "profiles").mapToTable("surname", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("gender", "profiles").mapToTable("online", "profiles")
					.mapToTable("last_visit_date", "profiles")
					.where("profiles.online=?", new String[] {"1"});
			break;
		}
		case 111: {
			String messagesUserId = DialogsContract.getDialogId(uri);
			// Qualified as dialogs.user_id because profiles also has a user_id column in this
			// join.
			qb.table("dialogs LEFT OUTER JOIN profiles ON dialogs.user_id=profiles.user_id")
					.mapToTable("user_id", "dialogs")
					.mapToTable("last_message_text", "dialogs").mapToTable("last_message_date", "dialogs")
					.mapToTable("last_message_readed", "dialogs")
					.mapToTable("name", "profiles").mapToTable("surname", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("gender", "profiles").mapToTable("online", "profiles")
					.mapToTable("last_visit_date", "profiles").where("dialogs.user_id=?", new String[] {messagesUserId});
			break;
		}
		case 112: {
			// All message rows straight from the table, with no join.
			qb.table("messages")
					.mapToTable("message_id", "messages")
					.mapToTable("user_id", "messages")
					.mapToTable("message_date", "messages")
					.mapToTable("message_text", "messages")
					.mapToTable("readed", "messages")
					.mapToTable("type", "messages");
			break;
		}
		case 114: {
			// The message number is compared with message_id.
			String messageId = MessagesContract.getMessageId(uri);
			qb.table("messages")
					.mapToTable("message_id", "messages")
					.mapToTable("user_id", "messages")
					.mapToTable("message_date", "messages")
					.mapToTable("message_text", "messages")
					.mapToTable("readed", "messages")
					.mapToTable("type", "messages")
					.mapToTable("is_delivered", "messages")
					.mapToTable("is_error", "messages")
					.where("message_id=?", new String[] {messageId});
			break;
		}
		case 113: {
			// MessagesContract.getMessageRowId reads the number, and it is compared with the _id
			// column. For code 112, insert builds its answer URI with
			// MessagesContract.messageUriForRow from the row id that insertOrThrow returns.
			String messageRow = MessagesContract.getMessageRowId(uri);
			qb.table("messages")
					.mapToTable("message_id", "messages")
					.mapToTable("user_id", "messages")
					.mapToTable("message_date", "messages")
					.mapToTable("message_text", "messages")
					.mapToTable("readed", "messages")
					.mapToTable("type", "messages")
					.mapToTable("is_delivered", "messages")
					.mapToTable("is_error", "messages")
					.where("_id=?", new String[] {messageRow});
			break;
		}
		case 138: {
			// Path segment index 2: for "messages/user/42" the segments are messages, user, 42, so
			// messagesUserId is "42".
			String messagesUserId = uri.getPathSegments().get(2);

			qb.table("messages")
					.mapToTable("message_id", "messages")
					.mapToTable("user_id", "messages")
					.mapToTable("message_date", "messages")
					.mapToTable("message_text", "messages")
					.mapToTable("readed", "messages")
					.mapToTable("type", "messages")
					.mapToTable("is_delivered", "messages")
					.mapToTable("is_error", "messages")
					.where("user_id=?", new String[] {messagesUserId});
			break;
		}
		case 115: {
			// For "messages/user/42/partial/20" the segments are messages, user, 42, partial, 20,
			// giving user "42" and limit "20". The subquery sorts by _id descending and keeps the
			// first 20, that is, the 20 highest _id rows of user 42. The outer select reads them
			// through the alias a, and their final order depends on the sortOrder the caller
			// passes. Both values are formatted into the SQL text, so this case binds no
			// arguments.
			List<String> pathSegments = uri.getPathSegments();
			String messagesUserId = pathSegments.get(2);
			String limitStr = pathSegments.get(4);

			// Latest messages of one user, limited by the last path segment
			qb.table(String.format("(SELECT * FROM messages WHERE user_id=%s" +
					" ORDER BY _id DESC LIMIT %s) a", 
					messagesUserId, limitStr))
					.mapToTable("message_id", "a")
					.mapToTable("user_id", "a")
					.mapToTable("message_date", "a")
					.mapToTable("message_text", "a")
					.mapToTable("readed", "a")
					.mapToTable("type", "a")
					.mapToTable("is_delivered", "a")
					.mapToTable("is_error", "a");
			break;
		}
		case 116: {
			// Dictionary rows with option_id, code and name, read without any filter.
			qb.table("dic_options")
					.mapToTable("option_id", "dic_options")
					.mapToTable("code", "dic_options")
					.mapToTable("name", "dic_options");
			break;
		}
		case 117: {
			// This routes column list is repeated unchanged for 118 to 121. A new routes column
			// must go into each list before those URIs can read it.
			qb.table("routes")
					.mapToTable("route_id", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("is_active", "routes")
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("move_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("note", "routes")
					.mapToTable("route_owner_id", "routes")
					.mapToTable("is_deletable", "routes")
					.mapToTable("is_member", "routes")
					.mapToTable("member_request_id", "routes");
			break;
		}
		case 118: {
			// The route number is compared with route_id.
			String routeId = RouteContract.getRouteIdFromUri(uri);
			qb.table("routes")
					.mapToTable("route_id", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("is_active", "routes")
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("move_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("note", "routes")
					.mapToTable("route_owner_id", "routes")
					.mapToTable("is_deletable", "routes")
					.mapToTable("is_member", "routes")
					.mapToTable("member_request_id", "routes")
					.where("route_id=?", new String[] { routeId });
			break;
		}
		case 119: {
			String userId = RouteContract.getUserIdFromUri(uri);
			
			// Rows start from profile_routes, so each matching link gives one row. The LEFT OUTER
			// JOIN keeps a link whose route is absent from routes, with its route columns NULL.
			qb.table("profile_routes LEFT OUTER JOIN "
							+ "routes ON "
							+ "profile_routes.profile_routes_route_id="
							+ "routes.route_id")
					
					.mapToTable("route_id", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("is_active", "routes")
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("move_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("note", "routes")
					.mapToTable("route_owner_id", "routes")
					.mapToTable("is_deletable", "routes")
					.mapToTable("is_member", "routes")
					.mapToTable("member_request_id", "routes")
					
					
					.where("profile_routes_user_id=?", new String[] { userId });
			break;
		}
		case 120: {
			// Same join as 119, with is_active=1 added, so only the user's active routes come
			// back; 121 uses is_active=0 instead. A route with is_active 1 appears here and never
			// under 121. A link without a route row has NULL is_active and appears in neither.
			String userId = RouteContract.getUserIdFromUri(uri);
			qb.table("profile_routes LEFT OUTER JOIN "
							+ "routes ON "
							+ "profile_routes.profile_routes_route_id="
							+ "routes.route_id")
					.mapToTable("route_id", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("is_active", "routes")
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("move_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("note", "routes")
					.mapToTable("route_owner_id", "routes")
					.mapToTable("is_deletable", "routes")
					.mapToTable("is_member", "routes")
					.mapToTable("member_request_id", "routes")
					.where("profile_routes_user_id=?", new String[] { userId })
					.where("is_active=?", new String[] { "1" });
			break;
		}
		case 121: {
			String userId = RouteContract.getUserIdFromUri(uri);
			qb.table("profile_routes LEFT OUTER JOIN "
							+ "routes ON "
							+ "profile_routes.profile_routes_route_id="
							+ "routes.route_id")
					.mapToTable("route_id", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("is_active", "routes")
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("move_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("note", "routes")
					.mapToTable("route_owner_id", "routes")
					.mapToTable("is_deletable", "routes")
					.mapToTable("is_member", "routes")
					.mapToTable("member_request_id", "routes")
					.where("profile_routes_user_id=?", new String[] { userId })
					.where("is_active=?", new String[] { "0" });
			break;
		}
		case 124: {
			// Joins each companion row with the profile of companion_user_id and the route of
			// companion_route_id. Either join can find nothing, which leaves those columns NULL.
			// is_driver, is_owner and is_editable come from companions.
			qb.table("companions LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=companions.companion_user_id" +
					" LEFT OUTER JOIN "
					+ "routes"
					+ " ON routes.route_id=companions.companion_route_id")
					.mapToTable("_id", "companions")
					.mapToTable("companion_user_id", "companions")
					.mapToTable("companion_route_id", "companions")
					.mapToTable("companion_request_id", "companions")
					.mapToTable("is_driver", "companions")
					.mapToTable("is_owner", "companions")
					.mapToTable("is_editable", "companions")
					
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("price", "routes")
					;
			break;
		}
		case 125: {
			// Only profiles is joined here, so the route columns of the list form are not mapped.
			// The _id filter is written with the companions prefix.
			String companionId = CompanionsContract.getCompanionId(uri);
			qb.table("companions LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=companions.companion_user_id")
					.mapToTable("_id", "companions").mapToTable("companion_user_id", "companions")
					.mapToTable("companion_route_id", "companions").mapToTable("companion_request_id", "companions")
					.mapToTable("is_driver", "companions")
					.mapToTable("is_owner", "companions")
					.mapToTable("is_editable", "companions")
					
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					
					.where("companions._id=?", new String[] { companionId });
			break;
		}
		case 126: {
			// Filters on companions.companion_user_id. The profiles join is part of the table
			// expression, but only companion columns are mapped.
			String companionUserId = CompanionsContract.getUserId(uri);
			qb.table("companions LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=companions.companion_user_id")
					.mapToTable("_id", "companions").mapToTable("companion_user_id", "companions")
					.mapToTable("companion_route_id", "companions").mapToTable("companion_request_id", "companions")
					.mapToTable("is_driver", "companions")
					.mapToTable("is_owner", "companions")
					.mapToTable("is_editable", "companions")
					.where("companions.companion_user_id=?", new String[] { companionUserId });
			break;
		}
		case 127: {
			// Selects by companion_route_id and, unlike 126, maps the profile columns of each
			// companion too.
			String companionRouteId = CompanionsContract.getRouteId(uri);
			qb.table("companions LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=companions.companion_user_id")
					.mapToTable("_id", "companions").mapToTable("companion_user_id", "companions")
					.mapToTable("companion_route_id", "companions").mapToTable("companion_request_id", "companions")
					.mapToTable("is_driver", "companions")
					.mapToTable("is_owner", "companions")
					.mapToTable("is_editable", "companions")
					
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					
					.where("companions.companion_route_id=?", new String[] { companionRouteId });
			break;
		}
		case 122: {
			// Joins companions to routes instead of profiles. The number, read with
			// RouteContract.getUserIdFromUri, is compared with companions.companion_user_id, so
			// the result lists names and marks of the routes where that user is a companion. The
			// _id column here comes from routes.
			String companionId = RouteContract.getUserIdFromUri(uri);
			qb.table("companions LEFT OUTER JOIN "
							+ "routes ON "
							+ "companions.companion_route_id="
							+ "routes.route_id")
					.mapToTable("_id", "routes")
					.mapToTable("route_id", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("companion_user_id", "companions")
					.mapToTable("is_driver", "companions")
					.where("companions.companion_user_id=?", new String[] { companionId });
			break;
		}
		case 128: {
			// Same joins and columns as 124, plus the filter is_my_companion='1'.
			qb.table("companions LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=companions.companion_user_id" +
					" LEFT OUTER JOIN "
					+ "routes"
					+ " ON routes.route_id=companions.companion_route_id")
					.mapToTable("_id", "companions")
					.mapToTable("companion_user_id", "companions")
					.mapToTable("companion_route_id", "companions")
					.mapToTable("companion_request_id", "companions")
					.mapToTable("is_driver", "companions")
					.mapToTable("is_owner", "companions")
					.mapToTable("is_editable", "companions")
					
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("end_point_mark", "routes")
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("weekdays", "routes")
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("price", "routes")
					.where("companions.is_my_companion=?", new String[] { "1" });
			break;
		}
		case 129: {
			// Photo rows with their content_1 to content_3 columns. 130 to 132 repeat the list
			// with filters on _id, user_id and album_id.
			qb.table("photos")
					.mapToTable("_id", "photos")
					.mapToTable("photo_id", "photos")
					.mapToTable("user_id", "photos")
					.mapToTable("is_main", "photos")
					.mapToTable("name", "photos")
					.mapToTable("album_id", "photos")
					.mapToTable("content_1", "photos")
					.mapToTable("content_2", "photos")
					.mapToTable("content_3", "photos");
			break;
		}
		case 130: {
			// The photo number is compared with the _id column.
			String photoId = PhotosContract.getPhotoId(uri);
			qb.table("photos")
					.mapToTable("_id", "photos")
					.mapToTable("photo_id", "photos")
					.mapToTable("user_id", "photos")
					.mapToTable("is_main", "photos")
					.mapToTable("name", "photos")
					.mapToTable("album_id", "photos")
					.mapToTable("content_1", "photos")
					.mapToTable("content_2", "photos")
					.mapToTable("content_3", "photos")
					.where("_id=?", new String[] { photoId });
			break;
		}
		case 131: {
			String userId = PhotosContract.getPhotoUserId(uri);
			qb.table("photos")
					.mapToTable("_id", "photos")
					.mapToTable("photo_id", "photos")
					.mapToTable("user_id", "photos")
					.mapToTable("is_main", "photos")
					.mapToTable("name", "photos")
					.mapToTable("album_id", "photos")
					.mapToTable("content_1", "photos")
					.mapToTable("content_2", "photos")
					.mapToTable("content_3", "photos")
					.where("user_id=?", new String[] { userId });
			break;
		}
		case 132: {
			// Both the user_id and the album_id from the path must match.
			String userId = PhotosContract.getPhotoUserId(uri);
			String albumId = PhotosContract.getPhotoKey(uri);
			qb.table("photos")
					.mapToTable("_id", "photos")
					.mapToTable("photo_id", "photos")
					.mapToTable("user_id", "photos")
					.mapToTable("is_main", "photos")
					.mapToTable("name", "photos")
					.mapToTable("album_id", "photos")
					.mapToTable("content_1", "photos")
					.mapToTable("content_2", "photos")
					.mapToTable("content_3", "photos")
					.where("user_id=?", new String[] { userId }).where("album_id=?", new String[] { albumId });
			break;
		}
		case 133: {
			// Requests are joined once with profiles and twice with routes, under the aliases
			// sender_routes and recipient_routes, so both routes of a request fit in one row. The
			// map calls give each side its own output names. For a request with sender_route_id 5
			// and recipient_route_id 9, sender_start_point_name comes from route 5 and
			// recipient_start_point_name from route 9. An id with no route row leaves that side
			// NULL.
			qb.table("requests LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=requests.user_id" +
					" LEFT OUTER JOIN "
					+ "routes as sender_routes"
					+ " ON requests.sender_route_id=sender_routes.route_id" +
					" LEFT OUTER JOIN "
					+ "routes as recipient_routes"
					+ " ON requests.recipient_route_id=recipient_routes.route_id")

					.mapToTable("_id", "requests")
					.mapToTable("request_id", "requests")
					
					.mapToTable("user_id", "requests")
					.mapToTable("request_type", "requests")
					
					.mapToTable("status_id", "requests")
					.mapToTable("status_name", "requests")
					
					.mapToTable("status_date", "requests")
					.mapToTable("note", "requests")
					.mapToTable("is_driver", "requests")

					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")

					//sender Route Data
					.mapToTable("sender_route_id", "requests")
					.map("sender_start_point_name", "sender_routes.start_point_name")
					.map("sender_start_point_mark", "sender_routes.start_point_mark")
					
					.map("sender_end_point_name", "sender_routes.end_point_name")
					.map("sender_end_point_mark", "sender_routes.end_point_mark")

					//recipient Route Data
					.mapToTable("recipient_route_id", "requests")
					.map("recipient_start_point_name", "recipient_routes.start_point_name")
					.map("recipient_start_point_mark", "recipient_routes.start_point_mark")
					
					.map("recipient_end_point_name", "recipient_routes.end_point_name")
					.map("recipient_end_point_mark", "recipient_routes.end_point_mark");
			break;
		}
		case 135: {
			// Same table expression and columns as 133, with the "in" conditions buildQuery uses
			// for this code, so reads and writes on "requests/in" filter the same way.
			qb.table("requests" + 			
					" LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=requests.user_id" +
					" LEFT OUTER JOIN "
					+ "routes as sender_routes"
					+ " ON requests.sender_route_id=sender_routes.route_id" +
					" LEFT OUTER JOIN "
					+ "routes as recipient_routes"
					+ " ON requests.recipient_route_id=recipient_routes.route_id")

					.mapToTable("_id", "requests")
					.mapToTable("request_id", "requests")
					
					.mapToTable("user_id", "requests")
					.mapToTable("request_type", "requests")
					
					.mapToTable("status_id", "requests")
					.mapToTable("status_name", "requests")
					
					.mapToTable("status_date", "requests")
					.mapToTable("note", "requests")
					.mapToTable("is_driver", "requests")

					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")

					//sender Route Data
					.mapToTable("sender_route_id", "requests")
					.map("sender_start_point_name", "sender_routes.start_point_name")
					.map("sender_start_point_mark", "sender_routes.start_point_mark")
					
					.map("sender_end_point_name", "sender_routes.end_point_name")
					.map("sender_end_point_mark", "sender_routes.end_point_mark")

					//recipient Route Data
					.mapToTable("recipient_route_id", "requests")
					.map("recipient_start_point_name", "recipient_routes.start_point_name")
					.map("recipient_start_point_mark", "recipient_routes.start_point_mark")
					
					.map("recipient_end_point_name", "recipient_routes.end_point_name")
					.map("recipient_end_point_mark", "recipient_routes.end_point_mark")

					.where("request_type=?", new String[] { "recipient" })
					.where("status_id=?", new String[] { "1" })
				;
			break;
		}
		case 136: {
			// Same as 133, with the "out" conditions: request_type 'sender' and status_id 1.
			qb.table("requests LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=requests.user_id" +
					" LEFT OUTER JOIN "
					+ "routes as sender_routes"
					+ " ON requests.sender_route_id=sender_routes.route_id" +
					" LEFT OUTER JOIN "
					+ "routes as recipient_routes"
					+ " ON requests.recipient_route_id=recipient_routes.route_id")

					.mapToTable("_id", "requests")
					.mapToTable("request_id", "requests")
					
					.mapToTable("user_id", "requests")
					.mapToTable("request_type", "requests")
					
					.mapToTable("status_id", "requests")
					.mapToTable("status_name", "requests")
					
					.mapToTable("status_date", "requests")
					.mapToTable("note", "requests")
					.mapToTable("is_driver", "requests")

					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")

					//sender Route Data
					.mapToTable("sender_route_id", "requests")
					.map("sender_start_point_name", "sender_routes.start_point_name")
					.map("sender_start_point_mark", "sender_routes.start_point_mark")
					
					.map("sender_end_point_name", "sender_routes.end_point_name")
					.map("sender_end_point_mark", "sender_routes.end_point_mark")

					//recipient Route Data
					.mapToTable("recipient_route_id", "requests")
					.map("recipient_start_point_name", "recipient_routes.start_point_name")
					.map("recipient_start_point_mark", "recipient_routes.start_point_mark")
					
					.map("recipient_end_point_name", "recipient_routes.end_point_name")
					.map("recipient_end_point_mark", "recipient_routes.end_point_mark")

					.where("request_type=?", new String[] { "sender" })
					.where("status_id=?", new String[] { "1" })
				;
			break;
		}
		case 137: {
			// Same as 133, with only the condition status_id<>1, matching the archived case in
			// buildQuery.
			qb.table("requests LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=requests.user_id" +
					" LEFT OUTER JOIN "
					+ "routes as sender_routes"
					+ " ON requests.sender_route_id=sender_routes.route_id" +
					" LEFT OUTER JOIN "
					+ "routes as recipient_routes"
					+ " ON requests.recipient_route_id=recipient_routes.route_id")

					.mapToTable("_id", "requests")
					.mapToTable("request_id", "requests")
					
					.mapToTable("user_id", "requests")
					.mapToTable("request_type", "requests")
					
					.mapToTable("status_id", "requests")
					.mapToTable("status_name", "requests")
					
					.mapToTable("status_date", "requests")
					.mapToTable("note", "requests")
					.mapToTable("is_driver", "requests")

					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")

					//sender Route Data
					.mapToTable("sender_route_id", "requests")
					.map("sender_start_point_name", "sender_routes.start_point_name")
					.map("sender_start_point_mark", "sender_routes.start_point_mark")
					
					.map("sender_end_point_name", "sender_routes.end_point_name")
					.map("sender_end_point_mark", "sender_routes.end_point_mark")

					//recipient Route Data
					.mapToTable("recipient_route_id", "requests")
					.map("recipient_start_point_name", "recipient_routes.start_point_name")
					.map("recipient_start_point_mark", "recipient_routes.start_point_mark")
					
					.map("recipient_end_point_name", "recipient_routes.end_point_name")
					.map("recipient_end_point_mark", "recipient_routes.end_point_mark")

					.where("status_id<>?", new String[] { "1" })
				;
			break;
		}
		case 134: {
			// Selects one request by request_id. The five request forms each copy the same column
			// list, so a new request column must be mapped in each of them.
			String requestId = RequestsContract.getRequestId(uri);
			qb.table("requests LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=requests.user_id" +
					" LEFT OUTER JOIN "
					+ "routes as sender_routes"
					+ " ON requests.sender_route_id=sender_routes.route_id" +
					" LEFT OUTER JOIN "
					+ "routes as recipient_routes"
					+ " ON requests.recipient_route_id=recipient_routes.route_id")

					.mapToTable("_id", "requests")
					.mapToTable("request_id", "requests")
					
					.mapToTable("user_id", "requests")
					.mapToTable("request_type", "requests")
					
					.mapToTable("status_id", "requests")
					.mapToTable("status_name", "requests")
					
					.mapToTable("status_date", "requests")
					.mapToTable("note", "requests")
					.mapToTable("is_driver", "requests")

					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")

					//sender Route Data
					.mapToTable("sender_route_id", "requests")
					.map("sender_start_point_name", "sender_routes.start_point_name")
					.map("sender_start_point_mark", "sender_routes.start_point_mark")
					
					.map("sender_end_point_name", "sender_routes.end_point_name")
					.map("sender_end_point_mark", "sender_routes.end_point_mark")

					//recipient Route Data
					.mapToTable("recipient_route_id", "requests")
					.map("recipient_start_point_name", "recipient_routes.start_point_name")
					.map("recipient_start_point_mark", "recipient_routes.start_point_mark")
					
					.map("recipient_end_point_name", "recipient_routes.end_point_name")
					.map("recipient_end_point_mark", "recipient_routes.end_point_mark")
					.where("request_id=?", new String[] { requestId });
			break;
		}
		case 139: {
			// Each search result is joined with the profile of its user_id and the route of its
			// route_id. Route details, including is_driver, come from routes. _id, user_id,
			// route_id, is_back_route and state come from search_results.
			qb.table("search_results LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=search_results.user_id" + 
							" "
					+ " LEFT OUTER JOIN "
					+ "routes"
					+ " ON routes.route_id=search_results.route_id ")

					.mapToTable("_id", "search_results")
					.mapToTable("user_id", "search_results")
					.mapToTable("route_id", "search_results")
					.mapToTable("is_back_route", "search_results")
					.mapToTable("state", "search_results")
					
					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")
					.mapToTable("auto_year", "profiles")

					//Route Data
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("end_point_mark", "routes")
					
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("weekdays", "routes")
					
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("is_driver", "routes");
			break;
		}
		case 140: {
			// Same join and columns as 139. The number is compared with search_results._id.
			String id = SearchResultsContract.getSearchResultsId(uri);
			qb.table("search_results LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id=search_results.user_id" + 
					"  LEFT OUTER JOIN "
					+ "routes"
					+ " ON routes.route_id=search_results.route_id ")

					.mapToTable("_id", "search_results")
					.mapToTable("user_id", "search_results")
					.mapToTable("route_id", "search_results")
					.mapToTable("is_back_route", "search_results")
					.mapToTable("state", "search_results")
					
					//Profiles data
					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("rating", "profiles")
					.mapToTable("rating_position", "profiles")
					.mapToTable("auto_model_name", "profiles")
					.mapToTable("auto_year", "profiles")

					//Route Data
					.mapToTable("start_point_x", "routes")
					.mapToTable("start_point_y", "routes")
					.mapToTable("start_point_name", "routes")
					.mapToTable("start_point_mark", "routes")
					
					.mapToTable("end_point_x", "routes")
					.mapToTable("end_point_y", "routes")
					.mapToTable("end_point_name", "routes")
					.mapToTable("end_point_mark", "routes")
					
					.mapToTable("start_date_time", "routes")
					.mapToTable("end_date_time", "routes")
					.mapToTable("is_periodical", "routes")
					.mapToTable("weekdays", "routes")
					
					.mapToTable("is_two_way", "routes")
					.mapToTable("start_time", "routes")
					.mapToTable("end_time", "routes")
					.mapToTable("price", "routes")
					.mapToTable("is_driver", "routes")
					.where("search_results._id=?", new String[] { id });
			break;
		}
		case 141: {
			// Plain search_hist list with no join. 142 repeats the same mapping and adds an _id
			// filter.
			qb.table("search_hist")
					
					.mapToTable("_id", "search_hist")
					.mapToTable("iam", "search_hist")
					.mapToTable("whom", "search_hist")
					.mapToTable("START_POINT_X", "search_hist")
                	.mapToTable("START_POINT_Y", "search_hist")
                	.mapToTable("START_POINT_NAME", "search_hist")
                	
                	.mapToTable("END_POINT_X", "search_hist")
                	.mapToTable("END_POINT_Y", "search_hist")
                	.mapToTable("END_POINT_NAME", "search_hist")
           
                	.mapToTable("type", "search_hist")
                	.mapToTable("mode", "search_hist")
                	
                	.mapToTable("weekdays", "search_hist")
                	.mapToTable("DATE", "search_hist")
                	
                	.mapToTable("TIME", "search_hist")
                	.mapToTable("rowversion", "search_hist");
					
			break;
		}
		case 142: {
			String id = SearchHistContract.getSearchHistId(uri);
			qb.table("search_hist")
					.mapToTable("_id", "search_hist")
					.mapToTable("iam", "search_hist")
					.mapToTable("whom", "search_hist")
					.mapToTable("START_POINT_X", "search_hist")
                	.mapToTable("START_POINT_Y", "search_hist")
                	.mapToTable("START_POINT_NAME", "search_hist")
                	
                	.mapToTable("END_POINT_X", "search_hist")
                	.mapToTable("END_POINT_Y", "search_hist")
                	.mapToTable("END_POINT_NAME", "search_hist")
           
                	.mapToTable("type", "search_hist")
                	.mapToTable("mode", "search_hist")
                	
                	.mapToTable("weekdays", "search_hist")
                	.mapToTable("DATE", "search_hist")
                	
                	.mapToTable("TIME", "search_hist")
                	.mapToTable("rowversion", "search_hist")
                	
					.where("_id=?", new String[] { id });
			break;
		}
		case 143: {
			// The same link table also drives the joins of 119 to 121 and the IN subquery that
			// buildQuery uses for 119.
			qb.table("profile_routes")
					.mapToTable("_id", "profile_routes")
					.mapToTable("profile_routes_user_id", "profile_routes")
					.mapToTable("profile_routes_route_id", "profile_routes");
			break;
		}
		case 144: {
			String id = ProfileRoutesContract.getProfileRouteId(uri);
			qb.table("profile_routes")
					.mapToTable("_id", "profile_routes")
					.mapToTable("profile_routes_user_id", "profile_routes")
					.mapToTable("profile_routes_route_id", "profile_routes")
					.where("_id=?", new String[] { id });
			break;
		}
		case 145: {
			// Joins each friend to the profile whose user_id equals friend_user_id. A friend with
			// no stored profile keeps NULL name, surname, photo_3, gender and phone.
			qb.table("friends" +
					" LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id = friends.friend_user_id")
					.mapToTable("_id", "friends")
					.mapToTable("friend_user_id", "friends")

					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("phone", "profiles");
			break;
		}
		case 146: {
			// Compared with friend_user_id, the same column buildQuery uses for this code.
			String id = FriendsContract.getFriendId(uri);
			qb.table("friends" +
					" LEFT OUTER JOIN "
					+ "profiles"
					+ " ON profiles.user_id = friends.friend_user_id")
					.mapToTable("_id", "friends")
					.mapToTable("friend_user_id", "friends")

					.mapToTable("name", "profiles")
					.mapToTable("surname", "profiles")
					.mapToTable("photo_3", "profiles")
					.mapToTable("gender", "profiles")
					.mapToTable("phone", "profiles")
					.where("friend_user_id=?", new String[] { id });
			break;
		}
		
		case 147: {
			// Unlike 148, this list adds visitors_count, a correlated subquery evaluated once per
			// event. For example, an event with _id 3 whose visitor rows carry _visitor_event_id 3
			// and states OK, OK and NO gets a count of 2.
			qb.table("events")
				
					.mapToTable("_id", "events")
                	.mapToTable("event_id", "events")
                	.mapToTable("event_title", "events")
                	.mapToTable("event_datetime", "events")
                	.mapToTable("author_name", "events")
                	.mapToTable("author_photo", "events")
                	.mapToTable("is_common", "events")
                	.mapToTable("category_id", "events")
                	.mapToTable("category_name", "events")
                	.mapToTable("point_x", "events")
                	.mapToTable("point_y", "events")
                	.mapToTable("point_name", "events")
                	.mapToTable("point_mark", "events")
                	.mapToTable("time_reminding_id", "events")
                	.mapToTable("time_navigation_id", "events")
                	.mapToTable("event_description", "events")
                	.mapToTable("event_state", "events")
                	.mapToTable("photo_1", "events")
                	.mapToTable("photo_2", "events")
                	.mapToTable("photo_3", "events")
                	// Number of visitors who accepted the event
                	.map("visitors_count", "("+
					"SELECT COUNT(1) FROM event_visitors"+
                	"  WHERE event_visitors.visitor_state='OK' "+
                	"AND event_visitors._visitor_event_id=events._id)")
                	;
			break;
		}
		case 148: {
			// The number is compared with the _id column, and visitors_count is not mapped here.
			String id = EventsContract.getEventId(uri);
			qb.table("events")
			
					.mapToTable("_id", "events")
                	.mapToTable("event_id", "events")
                	.mapToTable("event_title", "events")
                	.mapToTable("event_datetime", "events")
                	.mapToTable("author_name", "events")
                	.mapToTable("author_photo", "events")
                	.mapToTable("is_common", "events")
                	.mapToTable("category_id", "events")
                	.mapToTable("category_name", "events")
                	.mapToTable("point_x", "events")
                	.mapToTable("point_y", "events")
                	.mapToTable("point_name", "events")
                	.mapToTable("point_mark", "events")
                	.mapToTable("time_reminding_id", "events")
                	.mapToTable("time_navigation_id", "events")
                	.mapToTable("event_description", "events")
                	.mapToTable("event_state", "events")
                	.mapToTable("photo_1", "events")
                	.mapToTable("photo_2", "events")
                	.mapToTable("photo_3", "events")
                	.where("_id=?", new String[] { id });
			break;
		}
		case 149: {
			// Both _photo_event_id and photo_event_id are mapped from event_photos. 150 repeats
			// the list with an _id filter.
			qb.table("event_photos")
					.mapToTable("_id", "event_photos")
					.mapToTable("_photo_event_id", "event_photos")
					.mapToTable("photo_event_id", "event_photos")
					.mapToTable("photo_id", "event_photos")
					.mapToTable("photo_name", "event_photos")
					.mapToTable("photo_is_main", "event_photos")
					.mapToTable("photo_content_1", "event_photos")
					.mapToTable("photo_content_2", "event_photos")
					.mapToTable("photo_content_3", "event_photos");
			break;
		}
		case 150: {
			// The event photo number is compared with _id.
			String id = EventPhotosContract.getEventPhotoId(uri);
			qb.table("event_photos")
			.mapToTable("_id", "event_photos")
			.mapToTable("_photo_event_id", "event_photos")
			.mapToTable("photo_event_id", "event_photos")
			.mapToTable("photo_id", "event_photos")
			.mapToTable("photo_name", "event_photos")
			.mapToTable("photo_is_main", "event_photos")
			.mapToTable("photo_content_1", "event_photos")
			.mapToTable("photo_content_2", "event_photos")
			.mapToTable("photo_content_3", "event_photos")
			.where("_id=?", new String[] { id });
			break;
		}
		case 151: {
			// Visitor rows carry their own name, surname, gender and photo columns, so this read
			// needs no join with profiles.
			qb.table("event_visitors")
					.mapToTable("_id", "event_visitors")
					.mapToTable("visitor_user_id", "event_visitors")
					.mapToTable("visitor_event_id", "event_visitors")
					.mapToTable("visitor_user_name", "event_visitors")
					.mapToTable("visitor_user_surname", "event_visitors")
					.mapToTable("visitor_user_gender", "event_visitors")
					.mapToTable("visitor_user_photo_1", "event_visitors")
					.mapToTable("visitor_user_photo_2", "event_visitors")
					.mapToTable("visitor_user_photo_3", "event_visitors")
					.mapToTable("visitor_state", "event_visitors")
					;
			break;
		}
		case 152: {
			// The visitor number is compared with _id.
			String id = EventVisitorsContract.getEventVisitorId(uri);
			qb.table("event_visitors")
					.mapToTable("_id", "event_visitors")
					.mapToTable("visitor_user_id", "event_visitors")
					.mapToTable("visitor_event_id", "event_visitors")
					.mapToTable("visitor_user_name", "event_visitors")
					.mapToTable("visitor_user_surname", "event_visitors")
					.mapToTable("visitor_user_gender", "event_visitors")
					.mapToTable("visitor_user_photo_1", "event_visitors")
					.mapToTable("visitor_user_photo_2", "event_visitors")
					.mapToTable("visitor_user_photo_3", "event_visitors")
					.mapToTable("visitor_state", "event_visitors")
					.where("_id=?", new String[] { id });
			break;
		}

		case 153: {
			// Invite rows carry their event's title, date, place and category in their own
			// columns, read without a join.
			qb.table("invites")
					.mapToTable("_id", "invites")
					.mapToTable("invite_id", "invites")
					.mapToTable("invite_event_id", "invites")
					.mapToTable("invite_event_title", "invites")
					.mapToTable("invite_event_datetime", "invites")
					.mapToTable("invite_author_name", "invites")
					.mapToTable("invite_author_photo", "invites")
					.mapToTable("invite_point_name", "invites")
					.mapToTable("invite_point_mark", "invites")
					.mapToTable("invite_point_x", "invites")
					.mapToTable("invite_point_y", "invites")
					.mapToTable("invite_is_common", "invites")
					.mapToTable("invite_category_id", "invites")
					.mapToTable("invite_category_name", "invites")
					.mapToTable("invite_event_description", "invites")
					.mapToTable("invite_state", "invites")

					.mapToTable("photo", "invites");
			break;
		}
		case 154: {
			// The invite number is compared with invite_id.
			String id = InvitesContract.getInviteId(uri);
			qb.table("invites")
					.mapToTable("_id", "invites")
					.mapToTable("invite_id", "invites")
					.mapToTable("invite_event_id", "invites")
					.mapToTable("invite_event_title", "invites")
					.mapToTable("invite_event_datetime", "invites")
					.mapToTable("invite_author_name", "invites")
					.mapToTable("invite_author_photo", "invites")
					.mapToTable("invite_point_name", "invites")
					.mapToTable("invite_point_mark", "invites")
					.mapToTable("invite_point_x", "invites")
					.mapToTable("invite_point_y", "invites")
					.mapToTable("invite_is_common", "invites")
					.mapToTable("invite_category_id", "invites")
					.mapToTable("invite_category_name", "invites")
					.mapToTable("invite_event_description", "invites")
					.mapToTable("invite_state", "invites")

					.mapToTable("photo", "invites")
					.where("invite_id=?", new String[] { id });

			break;
		}

		
		// Every code registered in buildUriMatcher has a case above, so only URIs the matcher
		// rejects (-1) reach this.
		default: {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		}
		return qb;
	}

	
	/**
	 * Closes the current helper first, so its open database is released. Then it deletes the
	 * database through DatabaseHelper.deleteDatabase and creates a new helper. Later calls that
	 * ask dbHelper for a database get one from the new helper. In this class it is called only
	 * from delete on the root URI.
	 */
	private void resetDatabase(){
		dbHelper.close();
		DatabaseHelper.deleteDatabase(getContext());
		dbHelper = new DatabaseHelper(getContext());
	}
	
	/**
	 * All operations run inside one transaction on the writable database. Each
	 * ContentProviderOperation.apply calls back into this provider's insert, update or delete,
	 * which ask dbHelper for the writable database again; they share this transaction when the
	 * same database object is returned. The results array is passed along, so an operation can
	 * refer back to the results of earlier ones.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// If any apply throws, the loop stops before setTransactionSuccessful, and
				// endTransaction in the finally block rolls back every change made so far in the
				// batch.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Success is marked only after the last operation has returned, so endTransaction in
			// the finally block commits.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The URI's filter from buildQuery comes first, and the caller's selection is added to it. For
	 * "profiles/7" with selection "is_current=0", only the row of user 7 is deleted, and only if
	 * it is not current. Observers are told with syncToNetwork set to false, while insert and
	 * update take that flag from the URI.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.v(TAG, "delete(uri=" + uri + ")");
		// Deleting the root content URI wipes the whole database
		if (AuthorityContract.CONTENT_URI.equals(uri)) {
			resetDatabase();
			getContext().getContentResolver().notifyChange(uri, null, false);
			return 1;
		}
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		QueryBuilder qb = buildQuery(uri).where(selection, selectionArgs);
		// Whatever qb.delete returns goes back to the caller as the deleted count. The change is
		// reported afterwards, even when the count is 0.
		int retVal = qb.delete(db);
		getContext().getContentResolver().notifyChange(uri, null, false);
		return retVal;
	}

	/**
	 * Returns "dir" types for URIs that can give many rows and "item" types for single-row URIs.
	 * 102 (current profile), 105 and 108 (one code of one user) and 111 count as items. The search
	 * types keep the slash of their path, as in
	 * "vnd.android.cursor.dir/vnd.kz.garravan.search/results". Every registered code has a case,
	 * so only -1 falls out of the switch to the throw.
	 */
	@Override
	public String getType(Uri uri) {
		final int match = uriMatcher.match(uri);
		switch (match) {
		case 100: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.profiles";
		}
		case 101: {
			return "vnd.android.cursor.item/vnd.kz.garravan.profiles";
		}
		case 102: {
			return "vnd.android.cursor.item/vnd.kz.garravan.profiles";
		}
		case 103: {
			
			return "vnd.android.cursor.dir/vnd.kz.garravan.ratings";
		}
		case 104: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.ratings";
		}
		case 105: {
			return "vnd.android.cursor.item/vnd.kz.garravan.ratings";
		}
		case 106: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.options";
		}
		case 107: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.options";
		}
		case 108: {
			return "vnd.android.cursor.item/vnd.kz.garravan.options";
		}
		case 109: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.dialogs";
		}
		case 111: {
			return "vnd.android.cursor.item/vnd.kz.garravan.dialogs";
		}
		case 110: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.dialogs";
		}
		case 112: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.messages";
		}
		case 114: {
			return "vnd.android.cursor.item/vnd.kz.garravan.messages";
		}
		case 113: {
			return "vnd.android.cursor.item/vnd.kz.garravan.messages";
		}
		case 115: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.messages";
		}
		case 138: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.messages";
		}
		case 116: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.dic_options";
		}
		case 117: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.routes";
		}
		case 118: {
			return "vnd.android.cursor.item/vnd.kz.garravan.routes";
		}
		case 119: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.routes";
		}
		case 124: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.companions";
		}
		case 125: {
			return "vnd.android.cursor.item/vnd.kz.garravan.companions";
		}
		case 126: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.companions";
		}
		case 127: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.companions";
		}
		case 129: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.photos";
		}
		case 130: {
			return "vnd.android.cursor.item/vnd.kz.garravan.photos";
		}
		case 131: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.photos";
		}
		case 132: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.photos";
		}
		case 133: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.requests";
		}
		case 134: {
			return "vnd.android.cursor.item/vnd.kz.garravan.requests";
		}
		case 135: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.requests";
		}
		case 136: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.requests";
		}
		case 137: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.requests";
		}
		case 139: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.search/results";
		}
		case 140: {
			return "vnd.android.cursor.item/vnd.kz.garravan.search/results";
		}
		case 141: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.search/hist";
		}
		case 142: {
			return "vnd.android.cursor.item/vnd.kz.garravan.search/hist";
		}
		case 143: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.profile_routes";
		}
		case 144: {
			return "vnd.android.cursor.item/vnd.kz.garravan.profile_routes";
		}
		case 145: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.friends";
		}
		case 146: {
			return "vnd.android.cursor.item/vnd.kz.garravan.friends";
		}
		case 147: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.events";
		}
		case 148: {
			return "vnd.android.cursor.item/vnd.kz.garravan.events";
		}
		case 149: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.events_photos";
		}
		case 150: {
			return "vnd.android.cursor.item/vnd.kz.garravan.events_photos";
		}
		case 151: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.events_visitors";
		}
		case 152: {
			return "vnd.android.cursor.item/vnd.kz.garravan.events_visitors";
		}
		case 153: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.invites";
		}
		case 154: {
			return "vnd.android.cursor.item/vnd.kz.garravan.invites";
		}
		case 120: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.routes";
		}
		case 121: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.routes";
		}
		case 122: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.routes";
		}
		case 128: {
			return "vnd.android.cursor.dir/vnd.kz.garravan.companions";
		}
		}
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

	/**
	 * Only these codes accept inserts: 100, 103, 106, 109, 112, 116, 117, 124, 129, 133, 139, 141,
	 * 143, 145, 147, 149, 151 and 153. Any other code, -1 included, falls out of the switch to the
	 * throw at the end. insertOrThrow throws when the insert fails, so in that case no change is
	 * reported and no URI is built.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		final int match = uriMatcher.match(uri);
		// AuthorityContract.isSyncToNetwork reads the flag from the URI, and it is passed as the
		// third argument of notifyChange; when it is true, the framework is asked to sync the
		// change to the network.
		final boolean syncToNetwork = AuthorityContract.isSyncToNetwork(uri);
		switch (match) {
		case 100: {
			db.insertOrThrow("profiles", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			// The answer URI is built from the user_id in values, not from the row id. If values
			// hold no user_id, getAsString returns null, and that null is what reaches
			// ProfilesContract.profileUri.
			String user_id = values.getAsString("user_id");
			return ProfilesContract.profileUri(user_id);
		}
		case 103: {
			db.insertOrThrow("ratings", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String user_id = values.getAsString("user_id");
			// Ratings answer with a per-user URI from RatingsContract, not a URI for the single
			// inserted row.
			return RatingsContract.ratingUriForUser(user_id);
		}
		case 106: {
			db.insertOrThrow("options", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String user_id = values.getAsString("user_id");
			return OptionsContract.optionsUriForUser(user_id);
		}
		case 109: {
			db.insertOrThrow("dialogs", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String user_id = values.getAsString("user_id");
			return DialogsContract.dialogUri(user_id);
		}
		case 112: {
			// Here, as for search results, search history and profile routes, the answer URI is
			// built from the row id that insertOrThrow returns, converted to text.
			long id = db.insertOrThrow("messages", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return MessagesContract.messageUriForRow(""+id);
		}
		case 116: {
			db.insertOrThrow("dic_options", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String user_id = values.getAsString("option_id");
			return OptionsContract.optionsUriForUser(user_id);
		}
		case 117: {
			db.insertOrThrow("routes", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			// The answer URI comes from the route_id value the caller supplied, passed to
			// RouteContract.buildRouteUri.
			String user_id = values.getAsString("route_id");
			return RouteContract.buildRouteUri(user_id);
		}
		case 129: {
			db.insertOrThrow("photos", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String id = values.getAsString("photo_id");
			return PhotosContract.photoUri(id);
		}
		case 124: {
			db.insertOrThrow("companions", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			// Companions answer with a URI built from the _id value in values, not from the row id
			// insertOrThrow returns.
			String id = values.getAsString("_id");
			return CompanionsContract.companionUri(id);
		}
		case 133: {
			db.insertOrThrow("requests", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String id = values.getAsString("request_id");
			return RequestsContract.requestUriFor(id);
		}
		case 139: {
			long id = db.insertOrThrow("search_results", null, values);
			
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return SearchResultsContract.buildSearchResultsUri(String.valueOf(id));
		}
		case 141: {
			long id = db.insertOrThrow("search_hist", null, values);
			
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return SearchHistContract.buildSearchHistUri(String.valueOf(id));
		}
		case 143: {
			long id = db.insertOrThrow("profile_routes", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return ProfileRoutesContract.profileRouteUri(String.valueOf(id));
		}
		case 145: {
			db.insertOrThrow("friends", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			String id = values.getAsString("friend_user_id");
			return FriendsContract.friendUri(id);
		}
		case 147: {
			// Events, event photos, event visitors and invites pass the long row id straight to
			// their contract's URI builder.
			long id = db.insertOrThrow("events", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return EventsContract.eventUri(id);
		}
		case 149: {
			long id = db.insertOrThrow("event_photos", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return EventPhotosContract.eventPhotoUri(id);
		}
		case 151: {
			long id = db.insertOrThrow("event_visitors", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return EventVisitorsContract.eventVisitorUri(id);
		}
		case 153: {
			long id = db.insertOrThrow("invites", null, values);
			getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
			return InvitesContract.inviteUri(id);
		}
		}
		// Reached by every code without an insert case, including -1.
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}

	/**
	 * Only creates the helper; no database work happens here. Returning true reports that the
	 * provider started.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Cursors for the codes listed below are registered for changes on their own URI, so a
	 * notifyChange call from insert, update or delete can refresh them. Every other code goes
	 * through default, which builds the same query but registers no URI. Apart from the code, the
	 * case bodies are identical. proj and sortOrder are passed unchanged to QueryBuilder.query.
	 */
	@Override
	public Cursor query(Uri uri, String[] proj, String selection, String[] selectionArgs, String sortOrder) {
		Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(proj) + ")");
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final int match = uriMatcher.match(uri);
        // Assigned on every path. For -1, buildProjectionQuery throws before any query runs.
        Cursor result = null;
        switch (match) {
            case 109: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            case 110: {
            	// For "dialogs/online" with a caller selection "dialogs.last_message_readed=?",
            	// the query keeps rows where profiles.online is "1" and the caller's condition
            	// holds, and the cursor then follows changes on that URI.
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 135: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 136: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 137: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 112: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 116: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 119: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 120: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 121: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 128: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 132: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 131: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 133: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 139: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 141: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 143: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 145: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 147: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 149: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 151: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            case 153: {
            	result = buildProjectionQuery(uri, match).where(selection, selectionArgs).query(db, proj, sortOrder);
            	result.setNotificationUri(getContext().getContentResolver(), uri);
            	break;
            }
            default: {
            	// Other URIs are queried without a notification URI.
            	final QueryBuilder qb = buildProjectionQuery(uri, match).where(selection, selectionArgs);
            	// URIs such as "profiles/7" or "messages/user/42/partial/20" are served here, with
            	// the same filters but no notification URI.
            	result = qb.query(db, proj, sortOrder);
            	break;
	        }
        }
        return result;
	
	}

	/**
	 * Follows the same filter path as delete: buildQuery's URI filter plus the caller's selection.
	 * An update on a read-only code such as dialogs/online throws from buildQuery before anything
	 * is written. The change is reported even when the returned count is 0, with the sync flag
	 * taken from the URI as in insert.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Log.v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		final QueryBuilder qb = buildQuery(uri).where(selection, selectionArgs);
		int retVal = qb.update(db, values);
		final boolean syncToNetwork = AuthorityContract.isSyncToNetwork(uri);
		getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
		return retVal;
	}
}
