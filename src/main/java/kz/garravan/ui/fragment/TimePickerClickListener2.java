/*
 * Opens the time picker dialog for the form's time field when it is tapped, showing it through the
 * fragment manager under the tag timePicker.
 */
package kz.garravan.ui.fragment;

import android.view.View;

import kz.garravan.ui.dialog.TimePickerFragment;

class TimePickerClickListener2 implements View.OnClickListener {
    final SearchFormFragment fragment;

    TimePickerClickListener2(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TimePickerFragment.newInstance(fragment.timeField).show(fragment.getFragmentManager(), "timePicker");
    }
}
