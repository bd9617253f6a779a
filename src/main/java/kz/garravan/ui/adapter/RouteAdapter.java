/*
 * Binds each row of a routes cursor into a RouteHolder card: point names and marks, price,
 * schedule type or weekdays, time text, a static map image, and buttons whose visibility depends
 * on membership and live tracking. Every button gets a small listener object that captures the
 * route id, holder or SearchSimple and, on click, calls whatever RouteActionListener sits in the
 * adapter's listener field at that moment. That field starts as an EmptyRouteActionListener, so
 * taps before setListener do nothing. Whether a row shows the stop button and a running timer
 * comes from the running-services list plus the started_route_id preference.
 */
package kz.garravan.ui.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.service.TrackingService;
import kz.garravan.ui.widget.EmptyAware;
import kz.garravan.util.AppUtils;
import kz.garravan.util.GeoHelper;
import kz.garravan.util.TrackingController;

public class RouteAdapter extends CursorListAdapter implements EmptyAware {

    private static final String TAG = RouteAdapter.class.getSimpleName();

    /**
     * Current account's user id, read once in the constructor and compared with route_owner_id to
     * decide ownership.
     */
    private long userId;

    private LayoutInflater inflater;

    private ActivityManager activityManager;
    private SharedPreferences prefs;
    /**
     * Starts as emptyListener; the click listener classes read this field at click time, so a
     * later setListener also takes effect for rows bound earlier.
     */
    RouteActionListener listener;
    private RouteActionListener emptyListener = new EmptyRouteActionListener(this);

    public RouteAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userId = AccountHelper.getUserId(context);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.listener = emptyListener;
    }

    public void setListener(RouteActionListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean isEmpty() {
        // With no cursor the adapter reports not empty; otherwise empty means zero items.
        return getCursor() == null ? false : getItemCount() == 0;
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only ever creates RouteHolder instances.
        RouteHolder h = (RouteHolder) holder;
        Context context = getContext();

        String pointAName;
        String pointBName;

        pointAName = cursor.getString(cursor.getColumnIndex("start_point_name"));
        pointBName = cursor.getString(cursor.getColumnIndex("end_point_name"));

        String pointAMarkName = cursor.getString(cursor.getColumnIndex("start_point_mark"));
        String pointBMarkName = cursor.getString(cursor.getColumnIndex("end_point_mark"));

        double price = cursor.getDouble(cursor.getColumnIndex("price"));

        boolean isPeriodical = cursor.getInt(cursor.getColumnIndex("is_periodical")) == 1;

        String weekDays = cursor.getString(cursor.getColumnIndex("weekdays"));

        // Only the exact string 1234567, all seven days, counts as every day; null or any other
        // set falls through to the weekdays view.
        boolean everyDay = weekDays == null ? false : weekDays.equalsIgnoreCase("1234567");

        boolean isTwoWay = cursor.getInt(cursor.getColumnIndex("is_two_way")) == 1;

        // The x values are passed on as latitude and the y values as longitude when the search
        // payload is built below.
        double pointAX;
        double pointAY;
        double pointBX;
        double pointBY;

        pointAX = cursor.getDouble(cursor.getColumnIndex("start_point_x"));
        pointAY = cursor.getDouble(cursor.getColumnIndex("start_point_y"));
        pointBX = cursor.getDouble(cursor.getColumnIndex("end_point_x"));
        pointBY = cursor.getDouble(cursor.getColumnIndex("end_point_y"));

        // read but not used for display
        boolean isActive = (cursor.getInt(cursor.getColumnIndex("is_active"))) == 1;
        boolean isMember = (cursor.getInt(cursor.getColumnIndex("is_member"))) == 1;
        // A row counts as the user's own when route_owner_id equals userId; members and owners get
        // the same controls below.
        boolean isOwner = (cursor.getInt(cursor.getColumnIndex("route_owner_id"))) == userId;

        h.pointA.setText(pointAName);
        h.pointB.setText(pointBName);

        // Marks are hidden entirely when empty; both branches set visibility because holders are
        // recycled across rows.
        if(TextUtils.isEmpty(pointAMarkName)){
            h.markA.setVisibility(View.GONE);
        } else {
            h.markA.setVisibility(View.VISIBLE);
            h.markA.setText(pointAMarkName);
        }

        if(TextUtils.isEmpty(pointBMarkName)){
            h.markB.setVisibility(View.GONE);
        } else {
            h.markB.setVisibility(View.VISIBLE);
            h.markB.setText(pointBMarkName);
        }

        // Zero or negative prices show the free label and drop the currency icon, so a recycled
        // price view never keeps the icon from a paid route.
        if (price > 0) {
            h.price.setText(AppUtils.formatPrice(context, price));
            h.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tenge_light, 0);
        } else {
            h.price.setText(context.getString(R.string.price_free));
            h.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // One-time routes show the onetime label, periodical routes running all seven days show
        // the everyday label, and other periodical routes show the WeekDaysView with the raw
        // weekdays string.
        if (!isPeriodical) {
            h.type.setText(R.string.route_type_onetime);
            h.type.setVisibility(View.VISIBLE);
            h.weekDays.setVisibility(View.GONE);
        } else if (isPeriodical && everyDay) {
            h.type.setText(R.string.route_type_everyday);
            h.type.setVisibility(View.VISIBLE);
            h.weekDays.setVisibility(View.GONE);
        } else if (isPeriodical) {
            h.weekDays.setVisibility(View.VISIBLE);
            h.type.setVisibility(View.GONE);
            h.weekDays.setWeekDaysValue(weekDays);
        }

        // Two-way routes show start and end lines; one-way routes show only the start and hide
        // timeInfo2. One-time routes format epoch millis from the date_time columns, leaving the
        // text empty when the value is 0 or less; periodical routes use the stored start_time and
        // end_time strings as they are.
        if (isTwoWay) {
            String startTimeText = "";
            String endTimeText = "";

            if (!isPeriodical) {
                long startTime = cursor.getLong(cursor.getColumnIndex("start_date_time"));
                if (startTime > 0) {
                    startTimeText = AppUtils.formatDateTime(new Date(startTime), context);
                }
                long endTime = cursor.getLong(cursor.getColumnIndex("end_date_time"));
                if (endTime > 0) {
                    endTimeText = AppUtils.formatDateTime(new Date(endTime), context);
                }
            } else {
                startTimeText = cursor.getString(cursor.getColumnIndex("start_time"));
                endTimeText = cursor.getString(cursor.getColumnIndex("end_time"));
            }

            h.timeInfo1.setText(context.getString(R.string.route_start_time, startTimeText));
            h.timeInfo2.setVisibility(View.VISIBLE);
            h.timeInfo2.setText(context.getString(R.string.route_end_time, endTimeText));

        } else {

            String timeText = "";

            if (!isPeriodical) {
                long startTime = cursor.getLong(cursor.getColumnIndex("start_date_time"));
                if (startTime > 0) {
                    timeText = AppUtils.formatDateTime(new Date(startTime), context);
                }
            } else {
                timeText = cursor.getString(cursor.getColumnIndex("start_time"));
            }

            h.timeInfo1.setText(context.getString(R.string.route_start_time, timeText));
            h.timeInfo2.setVisibility(View.GONE);
        }

        final long routeId = cursor.getLong(cursor.getColumnIndex("route_id"));

        h.moreButton.setOnClickListener(new MoreClickListener(this, h));

        // Stop and timer replace start only when TrackingService is running, this row's route_id
        // equals the started_route_id preference (-1 when unset) and the user is a member or
        // owner. Example: service running, preference 42, row 42, member gives stop and timer; row
        // 43 takes the else branch.
        if (isTrackingServiceRunning() && routeId == prefs.getLong("started_route_id", -1) && (isMember || isOwner)) {

            h.startButton.setVisibility(View.GONE);
            h.stopButton.setVisibility(View.VISIBLE);
            h.timer.setVisibility(View.VISIBLE);

            long startTime = TrackingController.getStartedTime(context);

            // Each rebind resets the base to the same stored start time, so the shown elapsed time
            // does not restart when the row is rebound.
            h.timer.setBase(startTime);
            h.timer.start();

            h.stopButton.setOnClickListener(new StopClickListener(this, routeId));

        } else {

            h.stopButton.setVisibility(View.GONE);
            // The timer is stopped as well as hidden because a recycled holder may still be
            // ticking from a previously tracked row.
            h.timer.stop();
            h.timer.setVisibility(View.GONE);
            // The start button appears only for members or owners, though its listener is set on
            // every row.
            h.startButton.setVisibility(isMember || isOwner ? View.VISIBLE : View.GONE);
            h.startButton.setOnClickListener(new StartClickListener(this, routeId));
        }

        // A fresh search payload is built on every bind from this row's two points, and is_driver
        // becomes the iam value.
        SearchSimple search = new SearchSimple();
        search.setaLatitude(pointAX);
        search.setaLongitude(pointAY);
        search.setaPointName(pointAName);
        search.setbLatitude(pointBX);
        search.setbLongitude(pointBY);
        search.setbPointName(pointBName);
        search.setIam(cursor.getInt(cursor.getColumnIndex("is_driver")));

        h.searchButton.setOnClickListener(new SearchButtonListener(this, search));
        h.searchFullButton.setOnClickListener(new SearchFullButtonListener(this, search));

        // Members and owners get the actions bar; everyone else gets the single full-width search
        // button instead, which fires the same onSearch.
        if(isMember || isOwner){
            h.actions.setVisibility(View.VISIBLE);
            h.searchFullButton.setVisibility(View.GONE);
        } else {
            h.actions.setVisibility(View.GONE);
            h.searchFullButton.setVisibility(View.VISIBLE);
        }

        h.card.setOnClickListener(new CardClickListener(this, routeId));

        // Picasso loads the static map for the two points into the card, showing stub_map while
        // loading or on failure; tagging with the context lets all requests for that context be
        // paused or cancelled together.
        final String imageLink = GeoHelper.getStaticMapUrl(context, pointAX, pointAY, pointBX, pointBY);
        com.squareup.picasso.Picasso.with(context)
                .load(imageLink)
                .placeholder(R.drawable.stub_map)
                .error(R.drawable.stub_map)
                .fit()
                .tag(context)
                .into(h.image);
    }

    /**
     * Scans the running services, with Integer.MAX_VALUE lifting the count limit, for
     * TrackingService by class name; onBindCursor calls it once per bound row.
     */
    public boolean isTrackingServiceRunning() {
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (TrackingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflating with a null parent means layout params declared on the card's root element are
        // not applied.
        View root = inflater.inflate(R.layout.l_route_item_1, null);
        return new RouteHolder(root);
    }

}
