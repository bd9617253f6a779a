/*
 * Positive-button handler for the remove confirmation. It keeps the array built when the dialog
 * opened and passes it to the fragment's removeMessages, so selection changes after that do not
 * alter which ids are removed.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class RemoveConfirmListener2 implements DialogInterface.OnClickListener {

    final long[] removeIds;
    final MessageActionCallback actionCallback;

    RemoveConfirmListener2(MessageActionCallback actionCallback, long[] removeIds) {
        this.actionCallback = actionCallback;
        this.removeIds = removeIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        actionCallback.fragment.removeMessages(removeIds);
    }
}
