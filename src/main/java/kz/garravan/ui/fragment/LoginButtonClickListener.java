/*
 * Runs validation and login in the owning form fragment when the login button is tapped.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    final LoginFragment owner;

    LoginButtonClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.attemptLogin();
    }
}
