/*
 * Forwards a click on the save action view to the fragment's saveRoute, which validates and
 * submits.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    final RouteEditInfoFragment fragment;

    SaveClickListener(RouteEditInfoFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.saveRoute();
    }

}
