/*
 * Reports a tap on a companion row's remove action, passing the cursor position that
 * CompanionsAdapter stored as the view's tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CompanionRemoveListener implements View.OnClickListener{
    final CompanionsAdapter adapter;

    CompanionRemoveListener(CompanionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onCompanionRemove(v, (int) v.getTag());
        }
    }
}
