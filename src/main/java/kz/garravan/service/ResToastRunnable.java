/*
 * Shows a long toast from a string resource id, using the NotifHandleService as its context, each
 * time the runnable runs.
 */
package kz.garravan.service;

import android.widget.Toast;

class ResToastRunnable implements Runnable {
    final NotifHandleService service;
    final int messageResId;

    ResToastRunnable(NotifHandleService service, int messageResId) {
        this.service = service;
        this.messageResId = messageResId;
    }

    public void run() {
        Toast.makeText(service, messageResId, Toast.LENGTH_LONG).show();
    }
}
