/*
 * Opens a date picker dialog for whichever TextView was clicked, shown through the fragment's
 * child fragment manager under the tag "datePicker".
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.widget.TextView;

import kz.garravan.ui.dialog.DatePickerFragment;

class DatePickerClickListener2 implements View.OnClickListener {

    final RouteEditInfoFragment fragment;

    DatePickerClickListener2(RouteEditInfoFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        DatePickerFragment.newInstance((TextView) v).show(this.fragment.getChildFragmentManager(), "datePicker");
    }

}
