/*
 * Loader callbacks that load a Counter for the navigation drawer with CounterLoader, store it on
 * the DrawerFragment and rebuild the drawer's menu items from it. They are kept apart from the
 * fragment's own callbacks; DrawerStateReceiver starts loader 2 with them after login.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import kz.garravan.domain.loader.CounterLoader;
import kz.garravan.domain.model.Counter;

class DrawerCounterCallbacks implements LoaderManager.LoaderCallbacks {
    final DrawerFragment fragment;

    DrawerCounterCallbacks(DrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        return new CounterLoader(fragment.getActivity());
    }

    public void onCounterLoaded(final Loader loader, final Counter counter) {
        fragment.counter = counter;
        // buildNavMenu reads fragment.counter, so the counter must be assigned first.
        fragment.navigationAdapter.setItems(fragment.buildNavMenu());
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        onCounterLoaded(loader, (Counter) data);
    }

    /**
     * A reset keeps the last counter and menu as they are.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
        // null implementation
    }
}
