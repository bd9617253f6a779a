// Stand-in for the VK SDK VKCallback, written for this app: the VK SDK and its sign-in service
// cannot be had here.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT result);

    void onError(VKError error);
}
