/*
 * Makes collapsing the search action view finish the friends search activity; expanding it does
 * nothing extra. Both callbacks return false to the menu.
 */
package kz.garravan.ui.activity;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class FriendsSearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final FriendsSearchActivity activity;

    FriendsSearchExpandListener(FriendsSearchActivity friendsSearchActivity) {
        activity = friendsSearchActivity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        activity.finish();
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return false;
    }
}
