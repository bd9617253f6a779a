/*
 * Forwards a more-button tap to the adapter's listener with the holder's layout position, read at
 * click time so it reflects moves since binding.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class MoreClickListener implements View.OnClickListener {

    final RouteAdapter adapter;

    final RouteHolder holder;

    MoreClickListener(RouteAdapter adapter, RouteHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onMoreClick(v, holder.getLayoutPosition());
    }
}
