// Stand-in for the Facebook SDK CallbackManager, written for this app: the Facebook SDK and its
// sign-in service cannot be had here. The host hands it every activity result; the one from the
// stand-in sign-in screen goes to the callback LoginManager registered.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Returns true when the result was a Facebook one and went to its callback. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
