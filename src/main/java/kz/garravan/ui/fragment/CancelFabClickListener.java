/*
 * Click handler for the route companions cancel button. It leaves delete mode, hides the cancel
 * button, and shows the edit button again 100 ms later.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class CancelFabClickListener implements View.OnClickListener {

    final RouteCompanionsFragment f;

    CancelFabClickListener(RouteCompanionsFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View view) {
        f.adapter.setDeleteMode(false);
        f.cancelFab.hide();
        // The 100 ms delay lets the cancel button's hide start before the edit button appears.
        f.editFab.postDelayed(new ShowEditFabRunnable(this), 100);
    }

}
