/*
 * Shows seven day cells from v_weekdays and colors each one blue or gray based on a string of day
 * digits. Every constructor inflates the layout and caches the cells. setWeekDaysValue stores the
 * string and gives day N a blue background if the string contains the digit N. The first and last
 * cells use the start and end drawables, and the middle five use the middle one.
 */
package kz.garravan.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.garravan.R;

public class WeekDaysView extends LinearLayout {

    /**
     * Holds the last string given to setWeekDaysValue; it is null until that method is first
     * called.
     */
    private String weekDaysValue;
    /**
     * Public so that callers can reach the cells directly, for example to set their text.
     */
    public TextView day1View;
    public TextView day2View;
    public TextView day3View;
    public TextView day4View;
    public TextView day5View;
    public TextView day6View;
    public TextView day7View;

    public WeekDaysView(Context context) {
        super(context);
        initViews(context);
    }

    public WeekDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(11)
    public WeekDaysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @TargetApi(21)
    public WeekDaysView(Context context, AttributeSet attrs, int defStyle, int resId) {
        super(context, attrs, defStyle, resId);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_weekdays, this);

        day1View = (TextView) findViewById(R.id.week_day_1);
        day2View = (TextView) findViewById(R.id.week_day_2);
        day3View = (TextView) findViewById(R.id.week_day_3);
        day4View = (TextView) findViewById(R.id.week_day_4);
        day5View = (TextView) findViewById(R.id.week_day_5);
        day6View = (TextView) findViewById(R.id.week_day_6);
        day7View = (TextView) findViewById(R.id.week_day_7);
    }

    public String getWeekDaysValue() {
        return weekDaysValue;
    }

    /**
     * The value must be non-null, since contains is called on it. Matching is by character, so
     * order and separators do not matter: "1,3,5" and "531" both turn days 1, 3 and 5 blue, and
     * characters outside 1 to 7 have no effect.
     */
    public void setWeekDaysValue(String weekDaysValue) {
        this.weekDaysValue = weekDaysValue;

        day1View.setBackgroundResource(
                weekDaysValue.contains("1") ? R.drawable.bg_week_day_start_blue : R.drawable.bg_week_day_start_gray);
        day2View.setBackgroundResource(
                weekDaysValue.contains("2") ? R.drawable.bg_week_day_middle_blue : R.drawable.bg_week_day_middle_gray);
        day3View.setBackgroundResource(
                weekDaysValue.contains("3") ? R.drawable.bg_week_day_middle_blue : R.drawable.bg_week_day_middle_gray);
        day4View.setBackgroundResource(
                weekDaysValue.contains("4") ? R.drawable.bg_week_day_middle_blue : R.drawable.bg_week_day_middle_gray);
        day5View.setBackgroundResource(
                weekDaysValue.contains("5") ? R.drawable.bg_week_day_middle_blue : R.drawable.bg_week_day_middle_gray);
        day6View.setBackgroundResource(
                weekDaysValue.contains("6") ? R.drawable.bg_week_day_middle_blue : R.drawable.bg_week_day_middle_gray);
        day7View.setBackgroundResource(
                weekDaysValue.contains("7") ? R.drawable.bg_week_day_end_blue : R.drawable.bg_week_day_end_gray);
    }
}
