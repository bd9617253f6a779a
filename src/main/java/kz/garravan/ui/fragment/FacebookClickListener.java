/*
 * Starts the Facebook login flow of the owning choice fragment when the Facebook sign-in button is
 * tapped.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class FacebookClickListener implements View.OnClickListener {
    final LoginChoiceFragment owner;

    FacebookClickListener(LoginChoiceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.displayFacebookLogin();
    }
}
