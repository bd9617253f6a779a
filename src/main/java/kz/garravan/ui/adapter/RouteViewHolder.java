/*
 * Looks up the views of one route result row once, when the holder is created, so RouteAdapter2
 * can fill them on every bind; the map and request buttons also get their uppercase text treatment
 * here.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.ui.view.WeekDaysView;
import kz.garravan.util.AppUtils;

public class RouteViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView carView;
    public TextView priceView;
    public TextView pointAView;
    public TextView pointBView;
    public ImageView imageView;
    public WeekDaysView weekDaysView;

    /**
     * These package-visible views are bound by RouteAdapter2 in the same package.
     */
    TextView typeView;
    TextView startTimeView;
    TextView endTimeView;
    TextView backRouteView;
    View companionView;
    Button requestButton;
    Button mapButton;

    public RouteViewHolder(View view) {
        super(view);
        nameView = (TextView)view.findViewById(R.id.name);
        carView = (TextView)view.findViewById(R.id.car);
        pointAView = (TextView)view.findViewById(R.id.point_a);
        pointBView = (TextView)view.findViewById(R.id.point_b);
        imageView = (ImageView)view.findViewById(R.id.image);
        priceView = (TextView)view.findViewById(R.id.price);
        typeView = (TextView)view.findViewById(R.id.type);
        weekDaysView = (WeekDaysView)view.findViewById(R.id.week_days);
        startTimeView = (TextView)view.findViewById(R.id.start_time);
        endTimeView = (TextView)view.findViewById(R.id.end_time);
        backRouteView = (TextView)view.findViewById(R.id.is_back_route);
        mapButton = (Button)view.findViewById(R.id.onmap);
        // Applied once at creation; bindCursor never sets the text of these buttons.
        AppUtils.setUppercaseText(mapButton);
        requestButton = (Button)view.findViewById(R.id.request);
        AppUtils.setUppercaseText(requestButton);
        // Kept as a plain View because the adapter only sets its tag and click listener.
        companionView = view.findViewById(R.id.companion);
    }
}
