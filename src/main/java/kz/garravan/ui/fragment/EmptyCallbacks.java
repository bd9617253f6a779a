/*
 * ReloadListener with an empty clearSearchFocus; FriendsSearchFragment falls back to it after
 * onDetach.
 */
package kz.garravan.ui.fragment;

class EmptyCallbacks implements ReloadListener {

    final FriendsSearchFragment fragment;

    EmptyCallbacks(FriendsSearchFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void clearSearchFocus() {

    }
}
