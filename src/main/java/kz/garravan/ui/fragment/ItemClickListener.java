/*
 * Toggles a row's selection on tap while the message action mode is open. Once nothing is selected
 * it finishes the mode; otherwise it refreshes the "N selected" title. Outside action mode a tap
 * changes nothing.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import kz.garravan.R;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final MessagesFragment fragment;

    ItemClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, final View aView, int aPosition, long aId) {
        if (fragment.actionMode != null) {
            // Item at this position
            Cursor cursor = (Cursor) fragment.adapter.getItem(aPosition - fragment.getListView().getHeaderViewsCount());
            // List positions count the header rows first, so subtracting getHeaderViewsCount gives
            // the adapter index; with one header, tapping position 3 reads adapter row 2.
            long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
            // Add or remove from selection
            if (fragment.adapter.isSelected(messageId))
                fragment.adapter.removeSelection(messageId);
            else
                fragment.adapter.select(messageId);
        }
        // Example: with two rows selected, tapping one of them leaves 1 and retitles the mode to
        // "1 selected". Tapping the last one leaves 0, and finish() ends the mode, whose callback
        // clears the selection.
        boolean hasSelection = fragment.adapter.getSelectedCount() > 0;
        // Update action mode
        if (!hasSelection && fragment.actionMode != null)
            fragment.actionMode.finish();
        else if (hasSelection && fragment.actionMode != null)
            fragment.actionMode.setTitle(fragment.adapter.getSelectedCount() + " " + fragment.getString(R.string.selected));
    }
}
