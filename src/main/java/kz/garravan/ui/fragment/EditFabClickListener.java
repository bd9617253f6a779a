/*
 * Click handler for the route companions edit button. It turns on the adapter's delete mode, hides
 * the edit button, and shows the cancel button 100 ms later.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class EditFabClickListener implements View.OnClickListener {

    final RouteCompanionsFragment f;

    EditFabClickListener(RouteCompanionsFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View view) {
        f.adapter.setDeleteMode(true);
        f.editFab.hide();
        f.cancelFab.postDelayed(new ShowCancelFabRunnable(this), 100);
    }

}
