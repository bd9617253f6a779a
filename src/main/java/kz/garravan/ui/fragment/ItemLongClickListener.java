/*
 * Starts message selection on a long press: it opens the action mode through the host callbacks,
 * selects the pressed row and titles the mode with the selection count.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import kz.garravan.R;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MessagesFragment fragment;

    ItemLongClickListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> aParent, final View aView, int aPosition, long aId) {
        // While a mode is already open this returns false and leaves selection changes to
        // ItemClickListener.
        if (fragment.actionMode == null) {
            // start the action mode
            fragment.actionMode = fragment.callbacks.startMessageActionMode(new MessageActionCallback(fragment));

            // Select the item at this position
            Cursor cursor = (Cursor) fragment.adapter.getItem(aPosition - fragment.getListView().getHeaderViewsCount());
            // Header rows come before adapter rows in the list, hence the subtraction when mapping
            // the position.
            long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
            fragment.adapter.select(messageId);

            fragment.actionMode.setTitle(fragment.adapter.getSelectedCount() + " " + fragment.getString(R.string.selected));
            // True consumes the long press.
            return true;
        }

        return false;
    }
}
