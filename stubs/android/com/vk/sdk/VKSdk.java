// Stand-in for the VK SDK entry point VKSdk, written for this app: the VK SDK and its sign-in
// service cannot be had here. login() starts the stand-in sign-in screen (VKServiceActivity) for
// a result, as the SDK starts its own; the activity's onActivityResult hands that result to
// onActivityResult here, which calls back with the token (or an error when sign-in was left).
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {

    /** Request code of the sign-in screen (16 bits, as a FragmentActivity needs). */
    static final int LOGIN_REQUEST_CODE = 0x0B1C;

    /** The stand-in needs no set-up. */
    public static void initialize(Context appContext) {
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(activity, VKServiceActivity.class);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Returns false when the result is not from the VK sign-in screen. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        String token = data != null ? data.getStringExtra(VKServiceActivity.EXTRA_TOKEN) : null;
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onResult(new VKAccessToken(token));
        } else {
            callback.onError(new VKError("Sign-in canceled"));
        }
        return true;
    }
}
