// Stand-in for the Facebook SDK AccessToken, written for this app: the Facebook SDK and its
// sign-in service cannot be had here. The token string is the one FacebookActivity (the stand-in
// sign-in screen) gives.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
