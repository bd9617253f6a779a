/*
 * Lets the keyboard action on the password field submit the login form.
 */
package kz.garravan.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import kz.garravan.R;

class PasswordEditorActionListener  implements TextView.OnEditorActionListener {

    final LoginFragment owner;
    PasswordEditorActionListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Returning true consumes the action; other action ids return false, so default editor
        // handling still applies.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            owner.attemptLogin();
            return true;
        }
        return false;
    }
}
