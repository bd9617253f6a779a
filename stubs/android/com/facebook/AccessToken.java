// Stand-in for the Facebook SDK AccessToken, written for this app: the Facebook SDK and its
// sign-in service cannot be had here. The token string is the one FacebookActivity (the stand-in
// sign-in screen) gives.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
