/*
 * Builds and maintains the on-device SQLite schema of eighteen tables: messages with per-user
 * dialog summaries, profiles with ratings, options and photos, routes with companions and
 * requests, search history and results, friends, and events with photos, visitors and invites.
 * Four triggers on messages keep each dialog row in step with that user's newest message, so
 * writing a message is enough to update its dialog. The cascades from routes and events depend on
 * onOpen turning foreign-key enforcement on. An upgrade drops and rebuilds every table and clears
 * related preference keys, so local data is never migrated.
 */
package kz.garravan.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import kz.garravan.util.AppPreferences;
import kz.garravan.util.CacheKeys;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.CompanionsFragment;
import kz.garravan.ui.fragment.DialogsFragment;
import kz.garravan.ui.fragment.HiddenRoutesFragment;
import kz.garravan.ui.fragment.HistoryRequestsFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.PhotosFragment;
import kz.garravan.ui.fragment.RequestListFragment;
import kz.garravan.ui.fragment.SearchResultsFragment;

/**
 * Creates, opens and upgrades the local SQLite database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	/**
	 * Kept only for onUpgrade, which needs it to clear preference keys.
	 */
	private Context context;

	/**
	 * The same file name is used by deleteDatabase, so both refer to the same database.
	 */
	private static final String DATABASE_NAME = "garravan.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * and recreates every table.
     */
    private static final int DATABASE_VERSION = 135;

    /**
     * Removes the whole database file through the Context; a later open through SQLiteOpenHelper
     * then runs onCreate on a new file.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

	/**
	 * The version passed here is compared with the one stored in the file on first open, and that
	 * comparison decides whether onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs when the database has no schema version yet. The statements run in order, and the
	 * message triggers are created after the messages table they attach to.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;

        // One summary row per user. With UNIQUE(user_id) ON CONFLICT REPLACE, a second insert for
        // the same user deletes the old row and inserts a new one, which gets a new _id.
        sql = "CREATE TABLE dialogs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER NOT NULL,"
                + "last_message_text TEXT,"
                + "last_message_date DATE,"
                + "last_message_readed INTEGER DEFAULT 0,"
                + "UNIQUE (user_id) ON CONFLICT REPLACE)";
        db.execSQL(sql);

        // There is no uniqueness on messages, so the same message_id can be stored twice. The
        // triggers below choose a dialog's newest message by the largest message_id, not by _id or
        // message_date.
        sql = "CREATE TABLE messages ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER NOT NULL,"
                + "message_id INTEGER,"
                + "message_text TEXT NOT NULL,"
                + "message_date INTEGER,"
                + "readed INTEGER DEFAULT 0,"
                + "type INTEGER DEFAULT 0,"
                + "is_delivered INTEGER NOT NULL DEFAULT 1,"
                + "is_error INTEGER NOT NULL DEFAULT 0"
                + ")";
        db.execSQL(sql);

        // Keeps the dialog's last message in sync with its newest message
        sql = "CREATE TRIGGER MESSAGE_DELETE "
                + "AFTER DELETE ON messages "
                + "WHEN old.message_id<>9223372036854775807 "
                + " BEGIN " + " UPDATE dialogs SET "
                + "last_message_text= (SELECT message_text FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=old.user_id)), "
                + "last_message_date= (SELECT message_date FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=old.user_id)), "
                + "last_message_readed= (SELECT readed FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=old.user_id)) "
                + "WHERE user_id = old.user_id;" + " END;";
        // This trigger fires for each deleted message except one whose message_id equals
        // 9223372036854775807, the largest signed 64-bit integer. If the user has no messages
        // left, every scalar subquery yields NULL, so the dialog row stays but its last-message
        // fields become NULL.
        db.execSQL(sql);

        sql = "CREATE TRIGGER MESSAGE_INSERT_1 "
                + "AFTER INSERT ON messages "
                + "WHEN EXISTS("
                + "SELECT *"
                + " FROM dialogs"
                + " WHERE user_id=new.user_id) "
                + " BEGIN "
                + " UPDATE dialogs SET "
                + "last_message_text= (SELECT message_text FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=new.user_id)), "
                + "last_message_date= (SELECT message_date FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=new.user_id)), "
                + "last_message_readed= (SELECT readed FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=new.user_id)) "
                + "WHERE user_id = new.user_id;"
                + " END;";
        // Runs when the sender already has a dialog and recomputes it from the largest message_id.
        // Inserting an older message therefore changes nothing visible: with messages 5 and 7
        // stored, inserting 6 still leaves message 7 in the summary.
        db.execSQL(sql);

        sql = "CREATE TRIGGER MESSAGE_INSERT_2 "
                + "AFTER INSERT ON messages "
                + "WHEN NOT EXISTS("
                + "SELECT *"
                + " FROM dialogs"
                + " WHERE user_id=new.user_id) "
                + " BEGIN "
                + " INSERT INTO "
                + " dialogs"
                + "(user_id"
                + ",last_message_date"
                + ",last_message_text"
                + ",last_message_readed)"
                + "  VALUES (new.user_id"
                + ",new.message_date"
                + ",new.message_text"
                + ",new.readed);"
                + "  END;";
        // Runs when the user has no dialog yet and copies the new row's date, text and read flag
        // straight into a fresh dialog row.
        db.execSQL(sql);

        sql = "CREATE TRIGGER MESSAGE_UPDATE "
                + "AFTER UPDATE ON messages"
                + " BEGIN "
                + " UPDATE dialogs SET "
                + "last_message_text= (SELECT message_text FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=new.user_id)), "
                + "last_message_date= (SELECT message_date FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=new.user_id)), "
                + "last_message_readed= (SELECT readed FROM messages WHERE message_id"
                + " IN (SELECT MAX(t.message_id) FROM messages t WHERE t.user_id=new.user_id)) "
                + "WHERE user_id = new.user_id;" + " END;";
        // Fires on an update to any column, including the read flag, and refreshes only the dialog
        // of new.user_id. If an update moves a message to another user, the old user's dialog is
        // not recomputed.
        db.execSQL(sql);
		
        // One row per user_id. Saving a profile again replaces the whole previous row, so any
        // column not supplied falls back to its default or NULL.
        sql = "CREATE TABLE profiles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "surname TEXT,"
                + "email TEXT,"
                + "gender INTEGER DEFAULT 0,"
                + "photo_1 TEXT,"
                + "photo_2 TEXT,"
                + "photo_3 TEXT,"
                + "phone TEXT,"
                + "birth_date INTEGER,"
                + "region_id INTEGER,"
                + "region_name TEXT,"
                + "auto_num TEXT,"
                + "auto_model_id INTEGER,"
                + "auto_model_name TEXT,"
                + "auto_year INTEGER,"
                + "auto_seats_num INTEGER,"
                + "is_driver INTEGER DEFAULT 0,"
                + "is_passenger INTEGER DEFAULT 0,"
                + "driver_begin_year INTEGER,"
                + "drive_license TEXT,"
                + "add_info TEXT,"
                + "rating REAL,"
                + "rating_position INTEGER,"
                + "is_current INTEGER DEFAULT 0,"
                + "online INTEGER DEFAULT 0,"
                + "last_visit_date INTEGER,"
                + "distance INTEGER,"
                + "routes_count INTEGER,"
                + "social_id VARCHAR(100),"
                + "social_name VARCHAR(10),"
                + "UNIQUE (user_id) ON CONFLICT REPLACE)";
		db.execSQL(sql);
		
		// A user holds at most one rating per code; a repeated (user_id, code) pair replaces the
		// earlier row.
		sql = "CREATE TABLE ratings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "code TEXT NOT NULL,"
                + "rating REAL NOT NULL,"
                + "position INTEGER NOT NULL,"
                + "UNIQUE (user_id,code) ON CONFLICT REPLACE)";
		db.execSQL(sql);
			
        // Uses the same replace rule as ratings, keyed on (user_id, code); option_id is stored but
        // is not part of the key.
        sql = "CREATE TABLE options ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "option_id INTEGER NOT NULL,"
                + "user_id INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "code TEXT NOT NULL,"
                + "UNIQUE (user_id,code) ON CONFLICT REPLACE)";
		db.execSQL(sql);

        // Holds one row per option_id; inserting an option_id again replaces its name and code.
        sql = "CREATE TABLE dic_options ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "option_id INTEGER NOT NULL,"
                + "name TEXT NOT NULL,"
                + "code TEXT NOT NULL,"
                + "UNIQUE (option_id) ON CONFLICT REPLACE)";
        db.execSQL(sql);
		
        // The key is (photo_id, album_id), so one photo_id can appear once in each album. All
        // three content columns are required.
        sql = "CREATE TABLE photos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "photo_id INTEGER NOT NULL,"
                + "user_id INTEGER NOT NULL,"
                + "album_id INTEGER DEFAULT 0,"
                + "name TEXT,"
                + "is_main INTEGER DEFAULT 0,"
                + "content_1 TEXT NOT NULL,"
                + "content_2 TEXT NOT NULL,"
                + "content_3 TEXT NOT NULL,"
                + "UNIQUE (photo_id, album_id) ON CONFLICT REPLACE)";
		db.execSQL(sql);

        // One row per route_id. route_owner_id and member_request_id are NOT NULL with no default,
        // so every insert must supply both.
        sql = "CREATE TABLE routes ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_id BIGINT NOT NULL,"
                + "is_driver INTEGER NOT NULL DEFAULT 0,"
                + "is_periodical INT,"
                + "is_active INT,"
                + "start_point_x DOUBLE,"
                + "start_point_y DOUBLE,"
                + "start_point_name TEXT,"
                + "start_point_mark TEXT,"
                + "end_point_x DOUBLE,"
                + "end_point_y DOUBLE,"
                + "end_point_name TEXT,"
                + "end_point_mark TEXT,"
                + "start_date_time INTEGER,"
                + "end_date_time INTEGER,"
                + "weekdays TEXT,"
                + "is_two_way INT,"
                + "start_time TEXT,"
                + "end_time TEXT,"
                + "move_time TEXT,"
                + "price DOUBLE,"
                + "note TEXT,"
                + "route_owner_id BIGINT NOT NULL,"
                + "is_deletable INTEGER DEFAULT 0,"
                + "is_member INTEGER DEFAULT 0,"
                + "member_request_id BIGINT NOT NULL,"
                + "UNIQUE (route_id) ON CONFLICT REPLACE)";
        db.execSQL(sql);

        // companion_route_id must match an existing routes.route_id, which SQLite allows as a
        // parent key because route_id is UNIQUE. Deleting a route deletes its companions, and
        // inserting a companion for a missing route fails, but only while foreign_keys is on as
        // set in onOpen.
        sql = "CREATE TABLE companions ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "companion_user_id INTEGER NOT NULL,"
                + "companion_route_id INTEGER NOT NULL "
                    + "REFERENCES routes ( route_id ) ON DELETE CASCADE,"
                + "companion_request_id INTEGER,"
                + "is_driver INTEGER DEFAULT 0,"
                + "is_owner INTEGER DEFAULT 0,"
                + "is_editable INTEGER DEFAULT 0,"
                + "is_my_companion INTEGER DEFAULT 0,"
                + "tracking_status_code INTEGER,"
                + "UNIQUE (companion_user_id, companion_route_id) ON CONFLICT REPLACE)";
        db.execSQL(sql);

        // Links users to routes, one row per (user, route) pair. It has no foreign key, so its
        // rows survive when a route is deleted.
        sql = "CREATE TABLE profile_routes ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "profile_routes_user_id INTEGER NOT NULL,"
                + "profile_routes_route_id INTEGER NOT NULL,"
                + "UNIQUE (profile_routes_user_id, profile_routes_route_id) ON CONFLICT REPLACE)";
        db.execSQL(sql);

        // There is no unique constraint here, so saving the same request_id again adds a second
        // row instead of replacing the first.
        sql = "CREATE TABLE requests ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "request_id INTEGER NOT NULL,"
                + "user_id INTEGER NOT NULL,"
                + "request_type TEXT NOT NULL,"
                + "sender_route_id INTEGER,"
                + "recipient_route_id INTEGER,"
                + "status_id INTEGER NOT NULL,"
                + "status_name TEXT NOT NULL,"
                + "status_date INTEGER,"
                + "is_driver INTEGER DEFAULT 0,"
                + "note TEXT)";
        db.execSQL(sql);

        // No unique key, so the same route can be stored more than once. state and is_back_route
        // both default to 0.
        sql = "CREATE TABLE search_results ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER NOT NULL,"
                + "route_id INTEGER N0T NULL,"
                + " state INTEGER DEFAULT 0,"
                + "is_back_route INTEGER DEFAULT 0)";
        db.execSQL(sql);

        // rowversion is NOT NULL with no default, so every insert must set it. The sort columns
        // default to the strings DEFAULT and DIRECT.
        sql = "CREATE TABLE search_hist ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "iam INTEGER NOT NULL,"
                + "whom INTEGER NOT NULL,"
                + "START_POINT_X DOUBLE,"
                + "START_POINT_Y DOUBLE,"
                + "END_POINT_X DOUBLE,"
                + "END_POINT_Y DOUBLE,"
                + "START_POINT_NAME TEXT,"
                + "END_POINT_NAME TEXT,"
                + "mode INTEGER DEFAULT 0,"
                + "SORT_MODE TEXT DEFAULT 'DEFAULT',"
                + "SORT_DIRECTION TEXT DEFAULT 'DIRECT',"
                + "type INTEGER DEFAULT 0,"
                + "weekdays TEXT,"
                + "DATE INTEGER,"
                + "TIME TEXT,"
                + "rowversion INTEGER NOT NULL)";
        db.execSQL(sql);

        // Stores only friend user ids, with no unique constraint, so the same friend can be listed
        // twice.
        sql = "CREATE TABLE friends ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "friend_user_id INTEGER NOT NULL)";
        db.execSQL(sql);

        // events._id is the local key that the photo and visitor tables point to. event_id may be
        // NULL and is not unique.
        sql = "CREATE TABLE events ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_id INTEGER,"
                + "event_title TEXT NOT NULL,"
                + "event_datetime INTEGER NOT NULL,"
                + "author_name TEXT NOT NULL,"
                + "author_photo TEXT NOT NULL,"
                + "is_common INTEGER DEFAULT 0,"
                + "category_id INTEGER NOT NULL,"
                + "category_name TEXT NOT NULL,"
                + "point_x DOUBLE NOT NULL,"
                + "point_y DOUBLE NOT NULL,"
                + "point_name TEXT NOT NULL,"
                + "point_mark TEXT,"
                + "time_reminding_id INTEGER DEFAULT 0,"
                + "time_navigation_id INTEGER DEFAULT 0,"
                + "event_description TEXT,"
                + "event_state TEXT,"
                + "photo_1 TEXT,"
                + "photo_2 TEXT,"
                + "photo_3 TEXT)";
        db.execSQL(sql);

        // Photos reference the local events._id, not event_id, and are removed along with their
        // event while foreign keys are on.
        sql = "CREATE TABLE event_photos ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_photo_event_id INTEGER NOT NULL "
                    + "REFERENCES events ( _id ) ON DELETE CASCADE,"
                + "photo_event_id INTEGER,"
                + "photo_id INTEGER,"
                + "photo_name TEXT,"
                + "photo_is_main INTEGER DEFAULT 0,"
                + "photo_content_1 TEXT NOT NULL,"
                + "photo_content_2 TEXT NOT NULL,"
                + "photo_content_3 TEXT NOT NULL)";
        db.execSQL(sql);

        // Follows the same cascade as event_photos; every visitor row must have a
        // visitor_user_name.
        sql = "CREATE TABLE event_visitors ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_visitor_event_id INTEGER NOT NULL "
                    + "REFERENCES events ( _id ) ON DELETE CASCADE,"
                + "visitor_event_id INTEGER,"
                + "visitor_user_id INTEGER NOT NULL,"
                + "visitor_state TEXT DEFAULT 'visitor_state',"
                + "visitor_user_name TEXT NOT NULL,"
                + "visitor_user_surname TEXT,"
                + "visitor_user_photo_1 TEXT,"
                + "visitor_user_photo_2 TEXT,"
                + "visitor_user_photo_3 TEXT,"
                + "visitor_user_gender INTEGER DEFAULT 0)";
        db.execSQL(sql);

        // Holds its own copy of the event fields with no reference to events, so deleting an event
        // leaves its invites in place.
        sql = "CREATE TABLE invites ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "invite_id INTEGER NOT NULL,"
                + "invite_event_id INTEGER NOT NULL,"
                + "invite_event_title TEXT NOT NULL,"
                + "invite_event_description TEXT,"
                + "invite_event_datetime INTEGER NOT NULL,"
                + "invite_author_name TEXT NOT NULL,"
                + "invite_author_photo TEXT NOT NULL,"
                + "invite_point_name TEXT NOT NULL,"
                + "invite_point_mark TEXT,"
                + "invite_point_x DOUBLE NOT NULL,"
                + "invite_point_y DOUBLE NOT NULL,"
                + "invite_is_common INTEGER DEFAULT 0,"
                + "invite_category_id INTEGER NOT NULL,"
                + "invite_category_name TEXT NOT NULL,"
                + "invite_state TEXT NOT NULL,"
                + "photo TEXT,"
                + " visitors_count INTEGER DEFAULT 0)";
        db.execSQL(sql);
	}

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

	/**
	 * SQLiteOpenHelper calls this only with oldVersion below DATABASE_VERSION, so the reset branch
	 * runs on every upgrade and no data is carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        Log.d(TAG, "after upgrade logic, at version " + oldVersion);

        if (oldVersion != DATABASE_VERSION) {
            Log.w(TAG, "Destroying old data during upgrade");

            // Every table that onCreate creates must be dropped here, or its CREATE TABLE fails
            // because the table already exists. Dropping messages also drops its four triggers.
            db.execSQL("DROP TABLE IF EXISTS profiles");
            db.execSQL("DROP TABLE IF EXISTS ratings");
            db.execSQL("DROP TABLE IF EXISTS options");
            db.execSQL("DROP TABLE IF EXISTS dialogs");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("DROP TABLE IF EXISTS dic_options");
            db.execSQL("DROP TABLE IF EXISTS routes");
            db.execSQL("DROP TABLE IF EXISTS companions");
            db.execSQL("DROP TABLE IF EXISTS profile_routes");
            db.execSQL("DROP TABLE IF EXISTS photos");
            db.execSQL("DROP TABLE IF EXISTS requests");
            db.execSQL("DROP TABLE IF EXISTS search_results");
            db.execSQL("DROP TABLE IF EXISTS search_hist");
			db.execSQL("DROP TABLE IF EXISTS friends");
            db.execSQL("DROP TABLE IF EXISTS events");
            db.execSQL("DROP TABLE IF EXISTS event_photos");
            db.execSQL("DROP TABLE IF EXISTS event_visitors");
            db.execSQL("DROP TABLE IF EXISTS invites");

            // Recreates the empty schema and triggers in the same upgrade transaction as the
            // drops.
            onCreate(db);

            Log.w(TAG, "Destroying old data preferences during upgrade");
            // Removes the preference entries stored under these fragment tag keys; the cache keys
            // are cleared next.
            String[] keys = {PhotosFragment.LOG_TAG, ActiveRoutesFragment.TAG, HiddenRoutesFragment.TAG, CompanionsFragment.TAG, MyRequestsFragment.TAG, HistoryRequestsFragment.TAG, RequestListFragment.TAG, DialogsFragment.TAG, SearchResultsFragment.TAG};
            AppPreferences.removePreferenceKeys(context, keys);

            // кэш
            AppPreferences.removePreferenceKeys(context, CacheKeys.cacheKeys);
        }
	}
}
