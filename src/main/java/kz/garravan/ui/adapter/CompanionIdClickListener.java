package kz.garravan.ui.adapter;

import android.view.View;

/**
 * Expects a Long route id as the view tag and passes it to onRouteCardClick.
 */
class CompanionIdClickListener implements View.OnClickListener {
    final CompanionCursorAdapter owner;

    CompanionIdClickListener(CompanionCursorAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.companionListener != null) {
            owner.companionListener.onRouteCardClick(((Long) v.getTag()));
        }
    }
}
