/*
 * Shows a date picker for the clicked text field, hosted by the filter fragment.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.widget.TextView;

import kz.garravan.ui.dialog.DatePickerFragment;

class DatePickerClickListener implements View.OnClickListener {
    final EventsFilterFragment fragment;

    DatePickerClickListener(EventsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only TextView fields may carry this listener because of the cast. This local shadows the
        // field, hence this.fragment on the next line.
        DatePickerFragment fragment = DatePickerFragment.newInstance((TextView) v);
        fragment.show(this.fragment.getChildFragmentManager(), "datePicker");
    }
}
