/*
 * On OK, joins the names of the checked items in array order with ", " and writes the result into
 * the target TextView; with nothing checked the text becomes empty.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

class DaysOfWeekConfirmListener implements DialogInterface.OnClickListener {
    final boolean[] checked;
    final String[] items;
    final TextView target;

    DaysOfWeekConfirmListener(boolean[] checked, String[] items, TextView target) {
        this.checked = checked;
        this.items = items;
        this.target = target;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        // Generate message from checked items
        List<String> list = new ArrayList<String>();
        // checked and items are parallel arrays, e.g. checked {true, false, true} over names X, Y,
        // Z gives "X, Z".
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                list.add(items[i]);
            }
        }
        target.setText(StringUtils.collectionToDelimitedString(list, ", "));
    }
}
