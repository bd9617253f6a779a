/*
 * Hides the email and password form through the owning fragment's host callbacks when the cancel
 * button is tapped.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final LoginFragment owner;

    CancelClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.callbacks.setFormVisible(false);
    }
}
