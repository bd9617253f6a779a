// Stand-in for the Facebook SDK FacebookSdk, written for this app: the Facebook SDK and its
// sign-in service cannot be had here. The stand-in needs no set-up; initialising only keeps the
// application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
