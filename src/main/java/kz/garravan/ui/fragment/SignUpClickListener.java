/*
 * Opens the registration screen through the owning choice fragment when the sign-up button is
 * tapped.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class SignUpClickListener implements View.OnClickListener {
    final LoginChoiceFragment owner;

    SignUpClickListener(LoginChoiceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openRegistration();
    }
}
