// Stand-in for the Facebook SDK LoginResult, written for this app: the Facebook SDK and its
// sign-in service cannot be had here.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
