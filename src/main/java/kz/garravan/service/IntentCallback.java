/*
 * Declares a single callback method that receives an Android Intent.
 */
package kz.garravan.service;

import android.content.Intent;

public interface IntentCallback {
    void handleIntent(Intent intent);
}
