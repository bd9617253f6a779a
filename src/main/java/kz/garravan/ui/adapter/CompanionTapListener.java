/*
 * Reports a tap on a companion row's selectable area, passing the cursor position that
 * CompanionsAdapter stored as that view's tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CompanionTapListener implements View.OnClickListener {
    final CompanionsAdapter adapter;

    CompanionTapListener(CompanionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onCompanionTap(v, (int) v.getTag());
        }
    }
}
