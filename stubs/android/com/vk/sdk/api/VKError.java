// Stand-in for the VK SDK VKError, written for this app: the VK SDK and its sign-in service
// cannot be had here.
package com.vk.sdk.api;

public class VKError {

    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError (" + errorMessage + ")";
    }
}
