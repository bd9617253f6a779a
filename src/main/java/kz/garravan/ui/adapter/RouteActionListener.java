/*
 * Callbacks that RouteAdapter's row click listeners invoke for start, stop, more, card and search
 * taps; ids are route ids, position is a layout position.
 */
package kz.garravan.ui.adapter;

import android.view.View;

import kz.garravan.domain.model.SearchSimple;

public interface RouteActionListener {

    public void onStartRoute(long id);
    public void onStopRoute(long id);
    public void onMoreClick(View view, int position);
    public void onCardClick(View view, long id);
    public void onSearch(SearchSimple search);

}
