/*
 * Relays change events from the wrapped adapter to the header wrapper, with range positions
 * forwarded unchanged.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;

class WrappedDataObserver extends RecyclerView.AdapterDataObserver {
    final HeaderWrapperAdapter adapter;

    WrappedDataObserver(HeaderWrapperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        // Each callback refreshes hasWrappedItems before notifying, so the wrapper's item count
        // already reflects an emptied or newly filled source when the RecyclerView queries it.
        adapter.hasWrappedItems = adapter.wrappedAdapter.getItemCount() > 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        adapter.hasWrappedItems = adapter.wrappedAdapter.getItemCount() > 0;
        adapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        adapter.hasWrappedItems = adapter.wrappedAdapter.getItemCount() > 0;
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        adapter.hasWrappedItems = adapter.wrappedAdapter.getItemCount() > 0;
        adapter.notifyItemRangeRemoved(positionStart, itemCount);
    }
}
