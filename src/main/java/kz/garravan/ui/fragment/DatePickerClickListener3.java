/*
 * Opens the date picker dialog for the search form's date field when it is tapped, showing it
 * through the fragment manager under the tag datePicker.
 */
package kz.garravan.ui.fragment;

import android.view.View;

import kz.garravan.ui.dialog.DatePickerFragment;

class DatePickerClickListener3 implements View.OnClickListener {
    final SearchFormFragment fragment;

    DatePickerClickListener3(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DatePickerFragment.newInstance(fragment.dateField).show(fragment.getFragmentManager(), "datePicker");
    }
}
