/*
 * Opens the password recovery screen with an explicit intent when the underlined recovery link is
 * tapped; no result is expected back.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.view.View;

import kz.garravan.ui.activity.RecoveryPasswordActivity;

class RecoveryPasswordClickListener implements View.OnClickListener {
    final LoginFragment owner;

    RecoveryPasswordClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(owner.getActivity(), RecoveryPasswordActivity.class);
        owner.startActivity(intent);
    }
}
