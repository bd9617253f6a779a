/*
 * Handles the weekday dialog's cancel button by dismissing it, so the weekdays field keeps its
 * previous text.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final WeekdaysClickListener owner;

    DialogDismissListener(WeekdaysClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
