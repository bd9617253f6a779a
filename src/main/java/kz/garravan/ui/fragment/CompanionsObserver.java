/*
 * Content observer for CompanionsFragment that only marks the fragment for reload when routes
 * change; the reload itself waits for the fragment's next onResume.
 */
package kz.garravan.ui.fragment;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class CompanionsObserver extends ContentObserver {
    final CompanionsFragment fragment;

    CompanionsObserver(CompanionsFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d(CompanionsFragment.TAG, "onChange");
        // Only a flag is set here, with no query, so several changes that arrive while the screen
        // is paused lead to a single restart.
        fragment.reloadPending = true;
    }
}
