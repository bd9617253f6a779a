/*
 * Shows a profile's driving and car details as ListItemView rows, hiding each row whose value is
 * missing. The constructor inflates the layout, and a caller then passes data to setProfile. Each
 * setProfile call first looks up the rows, then fills or hides them one at a time while tracking
 * whether any row was made visible. If none was, a separate empty-state label is shown in place of
 * the details.
 */
package kz.garravan.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Car;
import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Profile;
import kz.garravan.util.AppUtils;

public class CarInfoView extends LinearLayout {

    protected static final String TAG = CarInfoView.class.getSimpleName();

    private ListItemView numberItem;
    private ListItemView modelItem;
    private ListItemView yearItem;
    private ListItemView seatsItem;
    private ListItemView experienceItem;
    private ListItemView categoryItem;
    private ListItemView optionsItem;
    private TextView emptyView;

    public CarInfoView(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * Looks up the rows inside the layout that init inflated, so it only works after construction.
     * setProfile calls it on every call, which means these fields stay null until the first
     * setProfile.
     */
    private void bindViews() {

        emptyView = (TextView) findViewById(R.id.empty);
        modelItem = (ListItemView) findViewById(R.id.name);
        numberItem = (ListItemView) findViewById(R.id.num);
        yearItem = (ListItemView) findViewById(R.id.year);
        seatsItem = (ListItemView) findViewById(R.id.seats_num);
        experienceItem = (ListItemView) findViewById(R.id.experience);
        categoryItem = (ListItemView) findViewById(R.id.category);
        optionsItem = (ListItemView) findViewById(R.id.options);

        AppUtils.setUppercaseText(emptyView);
    }

    /**
     * Treats null, the empty string and the literal "0" as absent, so a car number of "0" hides
     * its row just like a blank one.
     */
    private boolean isPresent(String v){
        return !TextUtils.isEmpty(v) && !v.equalsIgnoreCase("0");
    }

    /**
     * Inflates v_profile_car with attachToRoot true, so the layout's views become direct children
     * of this view and findViewById can reach them.
     */
    public void init(Context context) {

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_profile_car, this, true);
    }

    /**
     * The profile must be non-null. When getCar() is null, the car rows are not touched and keep
     * whatever visibility they already had.
     */
    public void setProfile(Profile profile) {
        bindViews();
        boolean noData = true;
        // A begin year of 0 means unknown; any other value is shown as a plain number, for example
        // 2005 becomes "2005".
        if (profile.getDriverBeginYear() == 0) {
            experienceItem.setVisibility(View.GONE);
        } else {
            noData = false;
            experienceItem.setVisibility(View.VISIBLE);
            experienceItem.setValueText("" + profile.getDriverBeginYear());
        }

        if (TextUtils.isEmpty(profile.getDriveLicense())) {
            categoryItem.setVisibility(View.GONE);
        } else {
            noData = false;
            categoryItem.setVisibility(View.VISIBLE);
            categoryItem.setValueText(profile.getDriveLicense());
        }

        if (profile.getCar() != null) {

            Car car = profile.getCar();

            // Unlike the other fields, the number goes through isPresent, so "0" is hidden as well
            // as empty.
            if (!isPresent(car.getNumber())) {
                numberItem.setVisibility(View.GONE);
            } else {
                noData = false;

                numberItem.setVisibility(View.VISIBLE);
                numberItem.setValueText(car.getNumber());
            }


            if (TextUtils.isEmpty(car.getModelName())) {
                modelItem.setVisibility(View.GONE);
            } else {
                noData = false;
                modelItem.setVisibility(View.VISIBLE);
                modelItem.setValueText(car.getModelName());
            }


            if (car.getYear() == 0) {
                yearItem.setVisibility(View.GONE);
            } else {
                noData = false;
                yearItem.setVisibility(View.VISIBLE);
                yearItem.setValueText("" + car.getYear());
            }


            // A seat count N picks entry N-1 of seats_num_array. Counts of length-1 or more use
            // the last entry. With a five-entry array, 3 gives seats[2], and 5 or 9 both give
            // seats[4].
            if (car.getPlaceCnt() > 0) {
                noData = false;
                seatsItem.setVisibility(View.VISIBLE);
                String[] seats = getResources().getStringArray(R.array.seats_num_array);
                if (car.getPlaceCnt() > seats.length - 1) {
                    seatsItem.setValueText(seats[seats.length - 1]);
                } else {
                    seatsItem.setValueText(seats[car.getPlaceCnt() - 1]);
                }

            } else {
                seatsItem.setVisibility(View.GONE);
            }

        }

        // Option names are joined with newlines, so options A and B show as "A\nB". The value view
        // is switched to multi-line so that each name gets its own line.
        if (profile.getOptions() == null || profile.getOptions().length == 0) {
            optionsItem.setVisibility(View.GONE);
        } else {
            noData = false;
            optionsItem.setVisibility(View.VISIBLE);

            optionsItem.setVisibility(View.VISIBLE);
            List<String> names = new ArrayList<>();
            for (Option option : profile.getOptions()) {
                names.add(option.getName());
            }
            String namesStr = TextUtils.join("\n", names);
            optionsItem.getValueTextView().setSingleLine(false);
            optionsItem.setValueText(namesStr);

        }

        // The empty label appears only when no branch above set noData to false.
        if(noData){
            emptyView.setVisibility(VISIBLE);
        }else{
            emptyView.setVisibility(GONE);
        }
    }

}
