/*
 * Opens a multi-choice dialog of weekday names. One checked array is shared by
 * WeekdayChoiceListener, which updates it as boxes change, and WeekdaysConfirmListener, which
 * turns it into the field's text.
 */
package kz.garravan.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.view.View;

import kz.garravan.R;

class WeekdaysClickListener implements View.OnClickListener {
    final SearchFormFragment fragment;

    WeekdaysClickListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final String[] days = fragment.getResources().getStringArray(R.array.days_of_week_array);
        final boolean[] checkedDays = new boolean[days.length];
        final String weekdaysText = fragment.weekdaysField.getText().toString();
        for (int i = 0; i < checkedDays.length; i++) {
            // A day is pre-checked when its name appears anywhere in the field's current text, so
            // text written by WeekdaysConfirmListener checks the same days again.
            checkedDays[i] = weekdaysText.contains(days[i]);
        }

        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.days_of_week)
                .setMultiChoiceItems(days, checkedDays, new WeekdayChoiceListener(this, checkedDays))
                .setNegativeButton(R.string.cancel, new DialogDismissListener(this))
                .setPositiveButton(android.R.string.yes, new WeekdaysConfirmListener(this, checkedDays, days)).show();
    }
}
