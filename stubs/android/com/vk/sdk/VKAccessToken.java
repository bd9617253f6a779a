// Stand-in for the VK SDK VKAccessToken, written for this app: the VK SDK and its sign-in service
// cannot be had here. The token string is the one VKServiceActivity (the stand-in sign-in
// screen) gives.
package com.vk.sdk;

public class VKAccessToken {

    public String accessToken;

    public VKAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
