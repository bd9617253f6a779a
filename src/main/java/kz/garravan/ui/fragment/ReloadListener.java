package kz.garravan.ui.fragment;

/**
 * Called after a friend is added; the host clears its search field's focus.
 */
public interface ReloadListener {
    void clearSearchFocus();
}
