/*
 * Sends a click on a companion row to the owner's CompanionListener, with the CompanionItem from
 * the view tag. If no listener is set, the click is dropped.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CompanionItemClickListener implements View.OnClickListener {
    final CompanionCursorAdapter owner;

    CompanionItemClickListener(CompanionCursorAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.companionListener != null) {
            owner.companionListener.onCompanionItemClick(v, (CompanionItem) v.getTag());
        }
    }
}
