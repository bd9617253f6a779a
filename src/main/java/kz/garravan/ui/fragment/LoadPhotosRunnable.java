/*
 * Runs the photo load that PhotosFragment.reloadPhotos posts with a delay. It starts
 * SyncRestService with the fragment's syncReceiver under the action name action_load_photos, which
 * onSyncSuccess and onSyncFailure match on.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

/**
 * Delayed load started by PhotosFragment.reloadPhotos. The own profile uses loadPhotosIntent and
 * other users use loadUserPhotosIntent with their userId.
 */
class LoadPhotosRunnable implements Runnable {

    final PhotosFragment fragment;

    LoadPhotosRunnable(PhotosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The post may run after the fragment was detached; getActivity is then null and no
        // service is started.
        if (fragment.getActivity() != null) {
            if (fragment.isOwnProfile) {
                Intent load = SyncRestService.loadPhotosIntent(fragment.getActivity(), fragment.syncReceiver,
                        "action_load_photos");
                fragment.getActivity().startService(load);
            } else {
                Intent intent = SyncRestService.loadUserPhotosIntent(fragment.getActivity(), fragment.syncReceiver,
                        "action_load_photos", fragment.userId);
                fragment.getActivity().startService(intent);
            }
        }
    }
}
