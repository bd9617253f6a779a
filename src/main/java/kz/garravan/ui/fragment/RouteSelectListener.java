package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Route;

/**
 * SaveRouteClickListener calls this with both points and marks filled in.
 */
public interface RouteSelectListener {
    /**
     * Вызывается после выбранного маршрута
     */
    void onRouteSelected(Route route);
}
