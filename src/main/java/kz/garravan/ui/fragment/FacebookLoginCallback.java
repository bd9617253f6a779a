/*
 * Receives the outcome of the Facebook login started by LoginChoiceFragment, which registers this
 * callback with its CallbackManager in onActivityCreated. Cancellation is only logged. Success
 * hands the access token string to the fragment, which then exchanges it for a server token
 * through a loader. Failures are reported to the user.
 */
package kz.garravan.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import kz.garravan.R;

/**
 * Handles the result of the Facebook login.
 */
class FacebookLoginCallback implements  FacebookCallback<LoginResult> {

    private final LoginChoiceFragment owner;

    FacebookLoginCallback(LoginChoiceFragment ownerFragment) {
        owner = ownerFragment;
    }

    @Override
    public void onCancel() {
        Log.d(LoginChoiceFragment.TAG, "Login onCancel");
    }


    @Override
    public void onSuccess(LoginResult result) {
        Log.d(LoginChoiceFragment.TAG, "Login successful");
        AccessToken token = result.getAccessToken();
        // Without an access token nothing further happens.
        if (token != null) {
            owner.onFacebookTokenLoaded(token.getToken());
        }
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(owner.getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        // The toast is shown for every error; the dialog repeats a non-empty message, or falls
        // back to the generic authorization error text.
        if (!TextUtils.isEmpty(error.getMessage())) {
            (new AlertDialog.Builder(owner.getActivity())).setMessage(error.getMessage()).show();
        } else {
            (new AlertDialog.Builder(owner.getActivity())).setMessage(R.string.autorization_error).show();
        }
    }


}
