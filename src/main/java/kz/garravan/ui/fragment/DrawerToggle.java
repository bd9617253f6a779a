/*
 * Drawer toggle for DrawerFragment that, after the base open and close handling, refreshes the
 * activity's options menu and records the first manual opening. Both callbacks return early once
 * the fragment is no longer added, since the rest needs its activity.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import kz.garravan.util.AppPreferences;

class DrawerToggle extends ActionBarDrawerToggle {
    final DrawerFragment fragment;

    DrawerToggle(DrawerFragment fragment, Activity activity, DrawerLayout drawerLayout,
                 Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(final View drawerView) {
        super.onDrawerClosed(drawerView);
        // The base class has already updated the toggle at this point; the remaining steps need an
        // attached fragment.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
        // After the drawer closes, the fragment decides whether to show its refresh hint.
        fragment.showRefreshHelpIfNeeded();
    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        // The flag and the preference are written once, on the first opening while still
        // unlearned; later openings skip this.
        if (!fragment.userLearnedDrawer) {
            // The user manually opened the drawer; store this flag to prevent auto-showing
            // the navigation drawer automatically in the future.
            fragment.userLearnedDrawer = true;
            AppPreferences.setNavigationDrawerLearned(fragment.getActivity(), true);
        }

        fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
    }
}
