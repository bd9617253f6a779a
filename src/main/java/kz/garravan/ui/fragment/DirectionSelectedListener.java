/*
 * Shows or hides the B departure title and block as the direction spinner changes. Position 1
 * hides them and any other position shows them, matching RouteEditInfoFragment, which treats
 * position 0 as a two-way route.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

class DirectionSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

    final RouteEditInfoFragment fragment;

    DirectionSelectedListener(RouteEditInfoFragment f) {
        fragment = f;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 1) {
            fragment.departureBTitleView.setVisibility(View.GONE);
            fragment.departureBView.setVisibility(View.GONE);
        } else {
            fragment.departureBTitleView.setVisibility(View.VISIBLE);
            fragment.departureBView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
