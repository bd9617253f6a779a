/*
 * Drives the contextual action mode for selected messages: it inflates the mode's menu, asks for
 * confirmation before removing the selection, and resets the fragment's selection state when the
 * mode closes. The remove path hands the selected ids to RemoveConfirmListener2, which calls the
 * fragment's removeMessages.
 */
package kz.garravan.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import kz.garravan.R;

/**
 * Action mode callback which use to control the content of action mode
 */
public class MessageActionCallback implements ActionMode.Callback {

    final MessagesFragment fragment;

    public MessageActionCallback(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_remove:
                Long[] ids = fragment.adapter.getSelectedIds();
                // Copies the boxed ids into a primitive array, the type removeMessages takes.
                long[] conv = new long[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    conv[i] = ids[i];
                }
                String message;
                // Picks a message variant by count: more than 4 uses the third string, 2 to 4 the
                // second, and 0 or 1 the first. For 3 selected ids, the second string is formatted
                // with 3.
                if(conv.length > 4)
                    message = fragment.getString(R.string.remove_messages_confirm_message_3, conv.length);
                else if(conv.length < 5 && conv.length > 1)
                    message = fragment.getString(R.string.remove_messages_confirm_message_2, conv.length);
                else
                    message = fragment.getString(R.string.remove_messages_confirm_message_1, conv.length);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.remove_messages_confirm_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, new RemoveConfirmListener2(this, conv));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                // Reports the remove item as handled; any other item returns false.
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.f_messages_ctx, menu);
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs when the mode ends, by finish() or by the user. Nulling actionMode lets a later
        // long press start a new mode, and onSelectionModeEnded notifies the host.
        fragment.adapter.clearSelection();
        fragment.actionMode = null;
        fragment.callbacks.onSelectionModeEnded();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

}
