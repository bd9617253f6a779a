// Stand-in for the Facebook SDK LoginManager, written for this app: the Facebook SDK and its
// sign-in service cannot be had here. Sign-in starts the stand-in sign-in screen
// (com.facebook.FacebookActivity) for a result, as the SDK starts its own; the host's
// onActivityResult hands that result to the CallbackManager, which calls back with the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    /** Request code of the sign-in screen (16 bits, as a support Fragment needs). */
    static final int LOGIN_REQUEST_CODE = 0x0FB1;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(FacebookActivity.EXTRA_TOKEN) : null;
                if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken accessToken = new AccessToken(token);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(fragment.getActivity(), FacebookActivity.class);
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
