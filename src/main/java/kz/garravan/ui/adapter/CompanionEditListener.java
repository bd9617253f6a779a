/*
 * Reports a tap on a companion row's second action as onCompanionMessageClick, passing the cursor
 * position that the adapter stored in the view's tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CompanionEditListener implements View.OnClickListener {
    final CompanionsAdapter adapter;

    CompanionEditListener(CompanionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onCompanionMessageClick(v, (int) v.getTag());
        }
    }
}
