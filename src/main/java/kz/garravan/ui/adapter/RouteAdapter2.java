/*
 * Binds a cursor of route search results into RecyclerView rows, with an optional load-more footer
 * and no header. For each row, bindCursor reads the driver, car, route, price, schedule and time
 * columns by name and fills a RouteViewHolder. It also tags the row's views with the cursor
 * position so the shared click listeners can report it to a RouteClickListener2. The footer exists
 * while hasMore is true and shows either a progress bar or a retry button, depending on showRetry;
 * both setters refresh the whole list.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.util.AppUtils;
import kz.garravan.util.CircleTransform;

public class RouteAdapter2 extends CursorRecyclerAdapter {
    private static final String logTag = RouteAdapter2.class.getSimpleName();

    /**
     * Starts true, so the footer is present until setHasMore(false) is called.
     */
    private boolean hasMore = true;
    private LayoutInflater inflater;
    private View.OnClickListener loadMoreListener;
    private boolean showRetry;

    /**
     * One listener instance of each kind serves every row, and the clicked view's tag supplies the
     * position.
     */
    private View.OnClickListener companionListener = new CompanionClickListener(this);
    private View.OnClickListener requestListener = new RequestClickListener(this);
    private View.OnClickListener mapListener = new MapClickListener(this);
    /**
     * Package-visible so the click listener classes can read it; while it is null, clicks are
     * ignored.
     */
    RouteClickListener2 routeClickListener;

    public RouteAdapter2(Context context, Cursor cursor) {
        super(context, cursor);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createRouteViewHolder(parent, viewType);
    }

    /**
     * Left empty because hasHeader returns false.
     */
    @Override public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoadMoreViewHolder2 viewHolder = (LoadMoreViewHolder2) holder;

        // Retry mode shows the button wired to loadMoreListener and hides the spinner; loading
        // mode clears the listener so the invisible button cannot fire.
        if (showRetry) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
            viewHolder.reloadButton.setOnClickListener(loadMoreListener);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.reloadButton.setOnClickListener(null);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        RouteViewHolder viewHolder = (RouteViewHolder) holder;
        Context context = getContext();

        // Column 0 is taken as the route id; the other columns are looked up by name.
        long routeId = cursor.getLong(0);
        String userName = AppUtils.joinNonEmpty(
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("surname")));
        String autoModel = cursor.getString(cursor.getColumnIndex("auto_model_name"));
        String autoYear = cursor.getString(cursor.getColumnIndex("auto_year"));
        String pointA = cursor.getString(cursor.getColumnIndex("start_point_name"));
        String pointB = cursor.getString(cursor.getColumnIndex("end_point_name"));
        String photo = cursor.getString(cursor.getColumnIndex("photo_3"));
        double price = cursor.getDouble(cursor.getColumnIndex("price"));
        boolean isPeriodical = (cursor.getInt(cursor.getColumnIndex("is_periodical")) == 1);
        String weekDays = cursor.getString(cursor.getColumnIndex("weekdays"));
        // Only the exact string 1234567 (all seven days) counts as every day; a null weekdays
        // value counts as not every day.
        boolean isEveryDay = weekDays != null
                ? weekDays.equalsIgnoreCase("1234567")
                : false;
        boolean isTwoWay = (cursor.getInt(cursor.getColumnIndex("is_two_way")) == 1);
        boolean isBackRoute = (cursor.getInt(cursor.getColumnIndex("is_back_route")) == 1);
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        boolean isDriver = (cursor.getInt(cursor.getColumnIndex("is_driver")) == 1);

        viewHolder.nameView.setText(userName);
        String carString;
        Log.d(logTag, "driver=" + isDriver + " car=" + autoModel + " car_year=" + autoYear);

        // Each branch sets both the text and the drawable, because the holder may be recycled from
        // a row of the other kind.
        if (isDriver) {
            viewHolder.carView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_car_small, 0, 0, 0);

            if ( !TextUtils.isEmpty(autoModel)) {
                carString = autoModel + ", " + autoYear;
                viewHolder.carView.setText(carString);
            } else {
                viewHolder.carView.setText(R.string.search_result_empty_car);
            }
        } else {
            viewHolder.carView.setText(R.string.routes_passenger_owner);
            viewHolder.carView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        viewHolder.pointAView.setText(pointA);
        viewHolder.pointBView.setText(pointB);

        // The avatar URL is the base_uri resource followed by the photo column. The same round
        // account icon serves as both placeholder and error image, and tagging the request with
        // the context lets Picasso pause or cancel it by that tag.
        String profilePhotoUrl = context.getString(R.string.base_uri) + photo;
        Picasso.with(context).load(profilePhotoUrl)
                .placeholder(R.drawable.ic_account_circle_40dp)
                .error(R.drawable.ic_account_circle_40dp)
                .resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
                .transform(new CircleTransform())
                .tag(context)
                .into(viewHolder.imageView);

        if (price > 0) {
            // Whole prices use the integer format, so 500.0 shows as 500, while fractional ones
            // such as 499.5 use the decimal format. Zero or negative prices show as free, with no
            // currency icon.
            if (price == (int) price) {
                viewHolder.priceView.setText(context.getString(R.string.price_d, (int) price));
            } else {
                viewHolder.priceView.setText(context.getString(R.string.price_f, price));
            }
            viewHolder.priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tenge_light, 0);
        } else {
            viewHolder.priceView.setText(context.getString(R.string.price_free));
            viewHolder.priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // One-time routes show the type label and periodic routes on all seven days show the
        // every-day label; other periodic routes show the weekday view instead. Each branch sets
        // both visibilities for recycled holders.
        if (!isPeriodical) {
            viewHolder.typeView.setText(R.string.route_type_onetime);
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.weekDaysView.setVisibility(View.GONE);
        } else if (isEveryDay && isPeriodical) {
            viewHolder.typeView.setText(R.string.route_type_everyday);
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.weekDaysView.setVisibility(View.GONE);
        } else if (isPeriodical) {
            viewHolder.weekDaysView.setVisibility(View.VISIBLE);
            viewHolder.typeView.setVisibility(View.GONE);
            viewHolder.weekDaysView.setWeekDaysValue(weekDays);
        }

        // One-time routes format the start_date_time and end_date_time columns as dates, and a
        // value of zero or less shows as an empty string. Periodic routes show the stored
        // start_time and end_time strings, and one-way routes hide the end time.
        if (isTwoWay) {
            String startTime, endTime;
            if (!isPeriodical) {
                long startDateTime = cursor.getLong(cursor.getColumnIndex("start_date_time"));
                startTime = (startDateTime > 0) ? AppUtils.formatDateTime(new Date(startDateTime), context) : "";
                long endDateTime = cursor.getLong(cursor.getColumnIndex("end_date_time"));
                endTime = (endDateTime > 0) ? AppUtils.formatDateTime(new Date(endDateTime), context) : "";
            } else {
                startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                endTime = cursor.getString(cursor.getColumnIndex("end_time"));
            }
            viewHolder.startTimeView.setText(context.getString(R.string.route_start_time, startTime));
            viewHolder.endTimeView.setVisibility(View.VISIBLE);
            viewHolder.endTimeView.setText(context.getString(R.string.route_end_time, endTime));
        } else {
            String startTime;
            if (!isPeriodical) {
                long startDateTime = cursor.getLong(cursor.getColumnIndex("start_date_time"));
                startTime = (startDateTime > 0) ? AppUtils.formatDateTime(new Date(startDateTime), context) : "";
            } else {
                startTime = cursor.getString(cursor.getColumnIndex("start_time"));
            }
            viewHolder.startTimeView.setText(context.getString(R.string.route_start_time, startTime));
            viewHolder.endTimeView.setVisibility(View.GONE);
        }

        viewHolder.backRouteView.setVisibility(isBackRoute ? View.VISIBLE : View.GONE);

        // The route id is stored under the keyed tag R.string.search, apart from the plain tag
        // that holds the cursor position read by the click listeners.
        viewHolder.requestButton.setTag(R.string.search, routeId);
        viewHolder.mapButton.setTag(R.string.search, routeId);
        viewHolder.mapButton.setTag(cursor.getPosition());
        viewHolder.mapButton.setOnClickListener(mapListener);
        viewHolder.companionView.setTag(cursor.getPosition());
        viewHolder.companionView.setOnClickListener(companionListener);
        // State 0 shows the request button and wires it up, and state 1 hides it; any other state
        // value leaves its visibility as it was.
        if (state == 0) {
            viewHolder.requestButton.setVisibility(View.VISIBLE);
            viewHolder.requestButton.setTag(cursor.getPosition());
            viewHolder.requestButton.setOnClickListener(requestListener);
        } else if (state == 1) {
            viewHolder.requestButton.setVisibility(View.GONE);
        }
    }


    /**
     * All data rows share view type 0.
     */
    @Override public int getBasicItemType(int position) {
        return 0;
    }

    @Override public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Notifies the whole list so the footer rebinds in its new mode.
     */
    public void setShowRetry(boolean showRetry) {
        this.showRetry = showRetry;
        notifyDataSetChanged();
    }

    /**
     * Used only by the footer's retry button, and only when the footer is bound while showRetry is
     * true.
     */
    public void setLoadMoreListener(View.OnClickListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRouteClickListener(RouteClickListener2 routeClickListener) {
        this.routeClickListener = routeClickListener;
    }

    @Override public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_load_more, null);
        return new LoadMoreViewHolder2(view);
    }

    /**
     * Changes whether hasFooter reports a footer, then refreshes the list.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Inflates the search result row layout without a parent and wraps it in a RouteViewHolder.
     */
    public RouteViewHolder createRouteViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.l_search_result_item, null);
        RouteViewHolder holder = new RouteViewHolder(view);
        return holder;
    }

    @Override public boolean hasHeader() {
        return false;
    }

    @Override public boolean hasFooter() {
        return hasMore;
    }
}
