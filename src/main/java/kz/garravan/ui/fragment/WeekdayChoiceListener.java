/*
 * Records each checkbox change in the weekday dialog into the checked array that
 * WeekdaysConfirmListener reads later.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class WeekdayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final WeekdaysClickListener owner;
    final boolean[] checkedDays;

    WeekdayChoiceListener(WeekdaysClickListener owner, boolean[] checkedDays) {
        this.owner = owner;
        this.checkedDays = checkedDays;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the index of the day in the days array.
        checkedDays[which] = isChecked;
    }
}
