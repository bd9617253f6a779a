/*
 * Handles the popup menu shown on a long press in PhotosFragment and holds the photo and album ids
 * of the pressed cell. Choosing the remove item shows a progress dialog and starts removal in
 * SyncRestService under action_photo_remove. The fragment's sync callbacks close the dialog when
 * it ends.
 */
package kz.garravan.ui.fragment;

import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RemovePhotoMenuListener implements PopupMenu.OnMenuItemClickListener {

    final PhotosFragment fragment;
    final long photoId;
    final long albumId;

    RemovePhotoMenuListener(PhotosFragment fragment, long photoId, long albumId) {
        this.fragment = fragment;
        this.photoId = photoId;
        this.albumId = albumId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == PhotosFragment.MENU_REMOVE_ID) {
            Log.d(PhotosFragment.LOG_TAG, "remove photo=" + photoId + " album=" + albumId);
            fragment.showProgressDialog(R.string.message_photo_remove);
            fragment.getActivity().startService(SyncRestService.removePhotosIntent(fragment.getActivity(), fragment.syncReceiver,
                    "action_photo_remove", photoId, albumId));
        } else if (itemId != 3) {
            handled = false;
        }
        return handled;
    }
}
