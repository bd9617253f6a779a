// Stand-in for the VK SDK's sign-in screen (VKServiceActivity), written for this app: the VK SDK
// and its sign-in service cannot be had here. There is no real sign-in: it finishes at once with
// RESULT_OK and an access token for this device's member. The member is a stable setting of this
// stand-in (preferences "com.vk.sdk.standin", key "user_id"; made once from a random UUID when
// unset); the token is "vk-" + that id. The app still exchanges the token with its server through
// its own social sign-in call.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class VKServiceActivity extends Activity {

    static final String EXTRA_TOKEN = "com.vk.sdk.standin.TOKEN";

    static final String PREFS = "com.vk.sdk.standin";
    static final String KEY_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).commit();
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, "vk-" + userId);
        setResult(RESULT_OK, data);
        finish();
    }
}
