/*
 * Receives the VK SDK login outcome for LoginActivity. On an error it brings the login form back
 * and shows the SDK's error message in a dialog. On success it hands the token string to the
 * LoginChoiceFragment in R.id.fragment, and drops the token if a different fragment, or none, is
 * there.
 */
package kz.garravan.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;

import kz.garravan.R;
import kz.garravan.ui.fragment.LoginChoiceFragment;

class VkLoginListener implements com.vk.sdk.VKCallback<VKAccessToken> {
    final LoginActivity activity;

    VkLoginListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(VKError error) {
        Log.d(LoginActivity.TAG, "onError VKError=" + error.toString());
        // The form is restored first, so the dialog appears over a usable screen.
        this.activity.showForm();
        (new AlertDialog.Builder(this.activity)).setMessage(error.errorMessage).show();
    }

    public void onResult(VKAccessToken token) {
        Log.d(LoginActivity.TAG, "onResult VKAccessToken received");
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Only LoginChoiceFragment knows how to continue with the token.
        if (fragment != null && fragment instanceof LoginChoiceFragment) {
            ((LoginChoiceFragment) fragment).onVkontakteTokenLoaded(token.accessToken);
        }

    }

}
