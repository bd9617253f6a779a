/*
 * No-op MessagesCallbacks used while the fragment is detached; it ends nothing and starts no
 * action mode, returning null instead.
 */
package kz.garravan.ui.fragment;

import android.view.ActionMode;

final class NullFragmentCallbacks implements MessagesCallbacks {
    @Override
    public void onSelectionModeEnded() {

    }

    @Override
    public ActionMode startMessageActionMode(ActionMode.Callback actionModeCallback) {
        return null;
    }
}
