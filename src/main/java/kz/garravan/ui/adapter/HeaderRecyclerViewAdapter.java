/*
 * Wraps a subclass's item list with an optional header at position 0 and an optional footer after
 * the last item. View types are remapped: Integer.MIN_VALUE means header, MIN_VALUE + 1 means
 * footer, and each item type is shifted up by 2. onCreateViewHolder and onBindViewHolder undo that
 * mapping and subtract the header offset before calling the abstract create and bind methods.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

public abstract class HeaderRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = HeaderRecyclerViewAdapter.class.getSimpleName();

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getBasicItemType(int position);

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getBasicItemCount();

    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract boolean hasHeader();

    public abstract boolean hasFooter();

    /**
     * @return The total number of items in this adapter.
     */
    public int getItemCount() {
        // Example: 5 items with both a header and a footer give 7 positions.
        int itemCount = getBasicItemCount();

        if (hasHeader()) {
            itemCount += 1;
        }

        if (hasFooter()) {
            itemCount += 1;
        }

        return itemCount;
    }

    public int getItemViewType(int position) {
        if (position == 0 && hasHeader()) {
            return Integer.MIN_VALUE;
        } else if (position == getBasicItemCount() + (hasHeader() ? 1 : 0) && hasFooter()) {
            return Integer.MIN_VALUE + 1;
        } else if (getBasicItemType(position - (hasHeader() ? 1 : 0)) >= Integer.MAX_VALUE - 2) {
            new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by 2.");
        }

        // The item at position 3 with a header is basic index 2; a basic type of 0 becomes 2,
        // which keeps item types apart from the header and footer types.
        return getBasicItemType(position - (hasHeader() ? 1 : 0)) + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder position " + position + " type = " + holder.getItemViewType() + " total count=" + getBasicItemCount());
        // The holder's view type is checked too, so only header- or footer-typed holders go to
        // those binders; any other holder is bound with its position minus the header offset.
        if (position == 0 &&
                holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeaderViewHolder(holder, position);
        } else if (position == getBasicItemCount() + (hasHeader() ? 1 : 0) &&
                holder.getItemViewType() == Integer.MIN_VALUE + 1) {
            bindFooterViewHolder(holder, position);
        } else {
            bindItemViewHolder(holder, position - (hasHeader() ? 1 : 0));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;

        Log.d(TAG, "onCreateViewHolder type " + viewType);

        if (viewType == Integer.MIN_VALUE) {
            result = createHeaderViewHolder(parent, viewType);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            result = createFooterViewHolder(parent, viewType);
        } else {
            // Subtracting 2 hands createItemViewHolder the subclass's own type.
            result = createItemViewHolder(parent, viewType - 2);
        }

        return result;
    }


}
