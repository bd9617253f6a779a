/*
 * Opens a time picker dialog for whichever TextView was clicked, through the fragment's child
 * fragment manager under the tag "timePicker".
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.widget.TextView;

import kz.garravan.ui.dialog.TimePickerFragment;

class TimePickerClickListener implements View.OnClickListener {

    final RouteEditInfoFragment fragment;

    TimePickerClickListener(RouteEditInfoFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        TimePickerFragment.newInstance((TextView) v).show(fragment.getChildFragmentManager(), "timePicker");
    }


}
