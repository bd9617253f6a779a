/*
 * Starts the VKontakte login of the owning choice fragment when the VKontakte sign-in button is
 * tapped.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class VkontakteClickListener implements View.OnClickListener {
    final LoginChoiceFragment owner;

    VkontakteClickListener(LoginChoiceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.displayVkontakteLogin();
    }
}
