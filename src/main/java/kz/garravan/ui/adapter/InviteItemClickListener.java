/*
 * Handles a tap on an invite card by reading the Long event id that InviteAdapter put in the root
 * view's tag and passing it to the adapter's listener.
 */
package kz.garravan.ui.adapter;

import android.util.Log;
import android.view.View;

class InviteItemClickListener implements View.OnClickListener {
    final InviteAdapter adapter;

    InviteItemClickListener(InviteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Log.d(InviteAdapter.class.getSimpleName(), "mOnClickItem");
        adapter.listener.onItemClick((Long) view.getTag());
    }
}
