/*
 * Forwards a click on the invite button to VisitorsListFragment.pickFriends, which opens the
 * friend chooser.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class InviteButtonClickListener implements View.OnClickListener {
    final VisitorsListFragment fragment;

    InviteButtonClickListener(VisitorsListFragment visitorsListFragment) {
        fragment = visitorsListFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pickFriends();
    }
}
