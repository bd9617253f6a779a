package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Route;

/**
 * Implemented by the host activity. It receives the edited route when the info form is destroyed.
 */
public interface RouteCallbacks {
    /**
     * Callback for when a route has been changed.
     */
    public void onRouteChanged(Route route);
}
