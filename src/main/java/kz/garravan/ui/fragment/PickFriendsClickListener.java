/*
 * Forwards a click on the invite button to EventVisitorsFragment.pickFriends, which opens the
 * friend chooser.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class PickFriendsClickListener implements View.OnClickListener {
    final EventVisitorsFragment fragment;

    PickFriendsClickListener(EventVisitorsFragment eventVisitorsFragment) {
        fragment = eventVisitorsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pickFriends();
    }
}
