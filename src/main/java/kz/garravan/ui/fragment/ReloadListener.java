package kz.garravan.ui.fragment;

/**
 * Callback for a refresh request; implementers reload their data.
 */
public interface ReloadListener {
    void onRefresh();
}
