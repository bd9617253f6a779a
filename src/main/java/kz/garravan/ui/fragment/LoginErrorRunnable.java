/*
 * Shows a login failure from the form fragment's auth loader on the UI thread: a 401 response
 * marks the password field, and any other failure shows a generic toast.
 */
package kz.garravan.ui.fragment;

import android.widget.Toast;

import kz.garravan.R;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class LoginErrorRunnable implements Runnable {
    final LoginFragment owner;
    final Exception exception;

    LoginErrorRunnable(LoginFragment owner, Exception e) {
        this.owner = owner;
        this.exception = e;
    }

    @Override
    public void run() {
        owner.callbacks.setProgressVisible(false);
        // Progress is hidden first, so the form is usable again whatever the failure was.
        if (exception instanceof HttpClientErrorException
                && ((HttpClientErrorException) exception).getStatusCode() == HttpStatus.UNAUTHORIZED) {
            owner.passwordField.setError(owner.getString(R.string.error_password_or_login));
            owner.passwordField.requestFocus();
        } else {
            Toast.makeText(owner.getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
        }
    }
}
