/*
 * Looks up every view of a route card once, when RouteAdapter creates the holder, and exposes them
 * as public fields that onBindCursor fills and toggles on each bind. The start, stop, search and
 * full search buttons are made non-focusable.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.ui.view.WeekDaysView;

public class RouteHolder extends RecyclerView.ViewHolder {

    public CardView card;

    public ImageView image;

    public TextView pointA;
    public TextView pointB;

    public TextView markA;
    public TextView markB;

    public TextView price;

    public TextView type;
    /**
     * Shown for periodical routes that do not run every day, in place of the type label.
     */
    public WeekDaysView weekDays;

    /**
     * timeInfo1 always carries the start time line; timeInfo2 carries the end time line and is
     * shown only for two-way routes.
     */
    public TextView timeInfo1;
    public TextView timeInfo2;

    public ImageButton startButton;
    public ImageButton stopButton;

    /**
     * Runs from the tracking start time while this card's route is being tracked.
     */
    public Chronometer timer;

    public ImageButton moreButton;
    /**
     * Container for the member and owner buttons, shown or hidden as a whole by RouteAdapter.
     */
    public View actions;

    public ImageButton searchButton;
    public Button searchFullButton;

    public RouteHolder(View root) {
        super(root);

        card = (CardView) root.findViewById(R.id.card);
        image = (ImageView) root.findViewById(R.id.image);
        pointA = (TextView) root.findViewById(R.id.point_a);
        pointB = (TextView) root.findViewById(R.id.point_b);

        markA = (TextView) root.findViewById(R.id.mark_a);
        markB = (TextView) root.findViewById(R.id.mark_b);

        price = (TextView) root.findViewById(R.id.price);
        type = (TextView) root.findViewById(R.id.type);

        weekDays = (WeekDaysView) root.findViewById(R.id.week_days);

        timeInfo1 = (TextView) root.findViewById(R.id.time_info_1);
        timeInfo2 = (TextView) root.findViewById(R.id.time_info_2);

        startButton = (ImageButton) root.findViewById(R.id.start_button);
        // Non-focusable so the inner button does not take focus away from the row that contains
        // it.
        startButton.setFocusable(false);

        stopButton = (ImageButton) root.findViewById(R.id.stop_button);
        stopButton.setFocusable(false);

        timer = (Chronometer) root.findViewById(R.id.timer);

        moreButton = (ImageButton) root.findViewById(R.id.more_button);

        searchButton = (ImageButton) root.findViewById(R.id.search_button);
        searchButton.setFocusable(false);

        searchFullButton = (Button) root.findViewById(R.id.search_full_button);
        searchFullButton.setFocusable(false);

        actions = root.findViewById(R.id.actions);
    }
}
