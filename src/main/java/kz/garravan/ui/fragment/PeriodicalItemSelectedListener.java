/*
 * Switches the search form between a one-off date row and a weekdays row, following the route type
 * spinner.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class PeriodicalItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final SearchFormFragment fragment;

    PeriodicalItemSelectedListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 shows only the date row; any other position, for example 1, shows only the
        // weekdays row.
        if (position == 0) {
            fragment.dateRow.setVisibility(View.VISIBLE);
            fragment.weekdaysRow.setVisibility(View.GONE);
        }
        else {
            fragment.dateRow.setVisibility(View.GONE);
            fragment.weekdaysRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
