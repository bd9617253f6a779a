package kz.garravan.service;

import android.content.Intent;

/**
 * Hands the intent to SyncRestService.dispatchToCallbacks on whichever thread runs this.
 */
class ServiceIntentRunnable implements Runnable {
    final SyncRestService service;
    final Intent intent;

    ServiceIntentRunnable(SyncRestService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    public void run() {
        service.dispatchToCallbacks(intent);
    }
}
