/*
 * Asks the host, through the fragment's callbacks, to show the email and password form when
 * sign-in is tapped.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class SignInClickListener implements View.OnClickListener {
    final LoginChoiceFragment owner;

    SignInClickListener(LoginChoiceFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.callbacks.setFormVisible(true);
    }
}
