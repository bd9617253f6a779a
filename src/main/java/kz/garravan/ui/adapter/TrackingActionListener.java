/*
 * Callbacks for the three tracking header rows and for tracked users' rows.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface TrackingActionListener {

    void onPoiClick(View v);

    void onRouteClick(View v);

    void onYouClick(View v);

    void onItemClick(View v, int position);

}
