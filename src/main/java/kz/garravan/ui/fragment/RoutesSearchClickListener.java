/*
 * Opens the search form from the active routes screen through IntentNavigator, using the
 * fragment's current activity as the context.
 */
package kz.garravan.ui.fragment;

import android.view.View;

import kz.garravan.util.IntentNavigator;

class RoutesSearchClickListener implements View.OnClickListener {

    final ActiveRoutesFragment fragment;

    RoutesSearchClickListener(ActiveRoutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        IntentNavigator.openSearchForm(fragment.getActivity());
    }
}
