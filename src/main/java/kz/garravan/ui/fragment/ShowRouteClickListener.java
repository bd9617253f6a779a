/*
 * Opens search results for routes like the one shown, passing the SearchSimple that bindRoute
 * built from the current row.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class ShowRouteClickListener implements View.OnClickListener {

    final RouteDetailFragment fragment;

    ShowRouteClickListener(final RouteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.searchSimilarRoutes(fragment.route);
    }
}
