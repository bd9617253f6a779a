/*
 * Toggles the form between one-off and periodical layouts as the type spinner changes. Position 1
 * hides the days-of-week field and title and shows both date fields; any other position does the
 * reverse, matching readFormIntoRoute, which treats position 0 as periodical.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class TypeSelectedListener  implements android.widget.AdapterView.OnItemSelectedListener {

    final RouteEditInfoFragment fragment;

    TypeSelectedListener(RouteEditInfoFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            fragment.daysOfWeekView.setVisibility(View.GONE);
            fragment.daysOfWeekTitleView.setVisibility(View.GONE);
            fragment.departureDateAView.setVisibility(View.VISIBLE);
            fragment.departureDateBView.setVisibility(View.VISIBLE);
        } else {
            fragment.daysOfWeekView.setVisibility(View.VISIBLE);
            fragment.daysOfWeekTitleView.setVisibility(View.VISIBLE);
            fragment.departureDateAView.setVisibility(View.GONE);
            fragment.departureDateBView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
