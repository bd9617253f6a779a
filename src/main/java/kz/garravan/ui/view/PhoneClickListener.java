/*
 * Forwards a click on the phone row to ProfileAboutView's callbacks with the row's displayed text,
 * and does nothing when no callbacks are set.
 */
package kz.garravan.ui.view;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {

    final ProfileAboutView owner;

    PhoneClickListener(ProfileAboutView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on this listener being attached to the phone ListItemView in bindViews.
        ListItemView listItemView = (ListItemView) v;
        if (owner.callbacks != null) {
            owner.callbacks.onPhoneClick(listItemView.getValueText());
        }
    }
}
