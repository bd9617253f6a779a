/*
 * Forwards a dialog button click to the owning fragment's onDialogConfirmed, whichever button the
 * listener was attached to.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    final BaseTrackingFragment owner;

    DialogClickListener(BaseTrackingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onDialogConfirmed();
    }
}
