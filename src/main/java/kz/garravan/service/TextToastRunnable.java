/*
 * Shows a long toast with a fixed text, using the SyncRestService as its context, each time the
 * runnable runs.
 */
package kz.garravan.service;

import android.widget.Toast;

class TextToastRunnable implements Runnable {
    final SyncRestService service;
    final String message;

    TextToastRunnable(SyncRestService service, String message) {
        this.service = service;
        this.message = message;
    }

    public void run() {
        Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }
}
