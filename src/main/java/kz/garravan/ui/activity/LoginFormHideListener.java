/*
 * When its animation ends, hides fragmentContainer if visible is true and shows it if false. This
 * is the inverse of LoginFormShowListener, so using both with the same flag swaps the two views.
 */
package kz.garravan.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginFormHideListener extends AnimatorListenerAdapter {
    final LoginActivity activity;
    final boolean visible;

    LoginFormHideListener(LoginActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.fragmentContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

}
