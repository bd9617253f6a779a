/*
 * Records each item toggle in the shared checked array, so the confirm listener later reads the
 * same, updated selection.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class DaysOfWeekChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final boolean[] checked;

    DaysOfWeekChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
