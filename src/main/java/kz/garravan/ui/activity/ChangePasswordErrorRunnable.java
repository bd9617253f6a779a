/*
 * Shows a change-password failure on the UI thread. An HTTP 401 marks the current password field
 * as wrong, and any other exception shows a generic load-error toast.
 */
package kz.garravan.ui.activity;

import android.widget.Toast;

import kz.garravan.R;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class ChangePasswordErrorRunnable implements Runnable
{
    final ChangePasswordLoadListener owner;
    final Exception exception;

    ChangePasswordErrorRunnable(ChangePasswordLoadListener owner, Exception exception)
    {
        this.owner = owner;
        this.exception = exception;
    }

    @Override
    public void run()
    {
        // A 401 here is treated as a wrong current password rather than a lost session, so the
        // user stays on the form with focus on that field.
        if ((exception instanceof HttpClientErrorException) &&
                (((HttpClientErrorException)exception).getStatusCode() == HttpStatus.UNAUTHORIZED)) {
            owner.parent.activity.currentPasswordField.setError(owner.parent.activity.getString(R.string.error_password));
            owner.parent.activity.currentPasswordField.requestFocus();
        } else {
            Toast.makeText(owner.parent.activity, R.string.http_load_error, Toast.LENGTH_SHORT).show();
        }
    }
}
