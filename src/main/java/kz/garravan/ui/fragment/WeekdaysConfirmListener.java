/*
 * When the user presses OK, writes the checked weekday names back to the form's weekdays field.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class WeekdaysConfirmListener implements DialogInterface.OnClickListener {
    final WeekdaysClickListener owner;
    final boolean[] checkedDays;
    final String[] days;

    WeekdaysConfirmListener(WeekdaysClickListener owner, boolean[] checkedDays, String[] days) {
        this.owner = owner;
        this.checkedDays = checkedDays;
        this.days = days;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        List<String> selectedDays = new ArrayList<String>();
        // Names keep the array order, no matter in which order they were ticked.
        for (int i = 0; i < checkedDays.length; i++) {
            if (checkedDays[i]) {
                selectedDays.add(days[i]);
            }
        }

        // Checked names are joined into one string separated by a comma and a space; with none
        // checked, the field becomes empty.
        owner.fragment.weekdaysField.setText(TextUtils.join(", ", selectedDays));
    }
}
