/*
 * Sends a click on a companion's action button to the owner's CompanionListener, with the
 * CompanionItem stored in the view tag. If no listener is set, the click is dropped.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CompanionActionClickListener implements View.OnClickListener {
    final CompanionCursorAdapter owner;

    CompanionActionClickListener(CompanionCursorAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.companionListener != null) {
            owner.companionListener.onCompanionActionClick(v, (CompanionItem) v.getTag());
        }
    }
}
