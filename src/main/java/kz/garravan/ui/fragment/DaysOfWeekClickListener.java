/*
 * Opens a multi-choice dialog of weekday names, prechecked from the clicked TextView's current
 * text. One boolean array is shared by the toggle listener and the confirm listener, which writes
 * the chosen names back into that TextView on OK.
 */
package kz.garravan.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import kz.garravan.R;

 class DaysOfWeekClickListener implements View.OnClickListener {

    final RouteEditInfoFragment fragment;


    DaysOfWeekClickListener(RouteEditInfoFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        TextView target = (TextView) v;
        final String[] items = fragment.getResources().getStringArray(R.array.days_of_week_array);
        final boolean[] checked = new boolean[items.length];
        String itemsMsg = target.getText().toString();

        for (int i = 0; i < checked.length; i++) {
            // Matching is by substring, so any name that occurs anywhere in the current text
            // prechecks that item.
            checked[i] = itemsMsg.contains(items[i]);
        }

        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.days_of_week)
                .setMultiChoiceItems(items, checked, new DaysOfWeekChoiceListener(checked))
                .setNegativeButton(R.string.cancel, new DialogCancelListener())
                .setPositiveButton(android.R.string.yes, new DaysOfWeekConfirmListener(checked, items, target))
                .show();
    }

}
