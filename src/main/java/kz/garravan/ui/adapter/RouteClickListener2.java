/*
 * Callbacks for companion, request and map clicks on a route row, each given the row's cursor
 * position.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface RouteClickListener2 {
    void onCompanionClick(View v, int position);

    void onRequestClick(View v, int position);

    void onMapClick(View v, int position);
}
