/*
 * Host-activity contract: start the message action mode and learn when selection mode ends.
 */
package kz.garravan.ui.fragment;

import android.view.ActionMode;

public interface MessagesCallbacks {
    void onSelectionModeEnded();

    ActionMode startMessageActionMode(ActionMode.Callback actionModeCallback);
}
