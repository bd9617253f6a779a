/*
 * Handles the popup menu that FriendsFragment.onMoreClick opens for one friend row. The row's id,
 * display name, photo and phone are captured when the menu is built, so later cursor moves do not
 * change what the items act on. Profile, chat and call go straight to IntentNavigator. Remove
 * first asks for confirmation through RemoveConfirmListener, which reads parent and userId back
 * from this object.
 */
package kz.garravan.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import kz.garravan.R;
import kz.garravan.util.IntentNavigator;

class FriendContextMenuListener implements PopupMenu.OnMenuItemClickListener {

    final long userId;
    final String userName;
    final String photoUrl;
    final FriendsFragment parent;
    final String phone;

    FriendContextMenuListener(FriendsFragment parent, long userId, String userName, String photoUrl, String phone) {
        this.parent = parent;
        this.userId = userId;
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.phone = phone;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            // Nothing is sent until the positive button is pressed; cancel just dismisses the
            // dialog.
            case R.id.menu_remove:
                new AlertDialog.Builder(parent.getActivity())
                        .setTitle(R.string.confirm_title)
                        .setMessage(R.string.friends_remove_confirm_messsage)
                        .setPositiveButton(R.string.remove, new RemoveConfirmListener(this))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.menu_profile:
                IntentNavigator.openProfile(parent.getActivity(), userId, userName, photoUrl);
                break;
            case R.id.menu_chat:
                IntentNavigator.openMessages(parent.getActivity(), userId, userName, photoUrl);
                break;
            // onMoreClick disables this item when the phone is null or empty, so it is reached
            // only with a non-empty number.
            case R.id.menu_call:
                // call action
                IntentNavigator.dialPhone(parent.getActivity(), phone);
                break;
            // Returning false leaves unknown items to other handlers.
            default:
                res = false;
                break;
        }
        return res;
    }
}
