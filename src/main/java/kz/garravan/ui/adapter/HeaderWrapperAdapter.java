/*
 * Inserts titled header rows between the items of another RecyclerView adapter shown in a grid,
 * and translates each adapter position to the wrapped adapter's position. Headers live in a
 * SparseArray keyed by their final adapter position, which setHeaders computes. Binding, view
 * types and ids first test for that key and otherwise delegate to the wrapped adapter with the
 * shifted position. A WrappedDataObserver keeps the empty flag current, and HeaderSpanSizeLookup
 * widens headers to the full row.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public class HeaderWrapperAdapter extends RecyclerView.Adapter {
    private final Context context;
    private int headerLayoutId;
    private int headerTextId;
    /**
     * This is false while the wrapped adapter is empty, which hides the headers as well;
     * WrappedDataObserver refreshes it.
     */
    boolean hasWrappedItems;
    private LayoutInflater inflater;
    /**
     * Maps each header's adapter position to its HeaderItem, with keys in ascending order.
     */
    private SparseArray headers = new SparseArray();
    private RecyclerView recyclerView;
    RecyclerView.Adapter wrappedAdapter;

    public HeaderWrapperAdapter(Context context, int headerLayoutId, int headerTextId, RecyclerView recyclerView, RecyclerView.Adapter wrappedAdapter) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayoutId = headerLayoutId;
        this.headerTextId = headerTextId;
        this.wrappedAdapter = wrappedAdapter;
        this.hasWrappedItems = wrappedAdapter.getItemCount() > 0;
        this.context = context;
        this.recyclerView = recyclerView;
        this.wrappedAdapter.registerAdapterDataObserver(new WrappedDataObserver(this));
        // The RecyclerView must already use a GridLayoutManager for this cast to succeed; the span
        // lookup installed here makes header rows full width.
        GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(this, layoutManager));
    }

    public int toWrappedPosition(int position) {
        if (isHeaderPosition(position)) {
            return -1;
        }
        // Counts the headers above this position and subtracts them; with headers at 0 and 4,
        // position 5 maps to wrapped position 3.
        int headerOffset = 0;
        for (int i = 0; i < this.headers.size(); i++) {
            if (((HeaderItem) this.headers.valueAt(i)).position > position) {
                break;
            }
            headerOffset--;
        }
        return headerOffset + position;
    }

    public void setHeaders(HeaderItem[] headers) {
        this.headers.clear();
        // Sorting the caller's array by source position lets each header's adapter position be its
        // source position plus the number of headers already placed. Sources 0 and 3 become
        // positions 0 and 4, so keys are appended in ascending order.
        Arrays.sort(headers, new SourceOrderComparator(this));
        int i = 0;
        for (HeaderItem header : headers) {
            header.position = header.sourcePosition + i;
            this.headers.append(header.position, header);
            i++;
        }
        notifyDataSetChanged();
    }

    public boolean isHeaderPosition(int position) {
        return this.headers.get(position) != null;
    }

    @Override
    public int getItemCount() {
        // Headers are counted only while wrapped items exist, so an empty source shows nothing at
        // all.
        return this.hasWrappedItems ? this.wrappedAdapter.getItemCount() + this.headers.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index.
        return isHeaderPosition(position) ? (long) Integer.MAX_VALUE - this.headers.indexOfKey(position) : this.wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is reserved for headers, so wrapped types shift up by one and onCreateViewHolder
        // shifts them back.
        return isHeaderPosition(position) ? 0 : this.wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            ((HeaderViewHolder3) holder).titleView.setText(((HeaderItem) this.headers.get(position)).title);
        } else {
            this.wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        if (viewType == 0) {
            View v = LayoutInflater.from(this.context).inflate(this.headerLayoutId, parent, false);
            result = new HeaderViewHolder3(v, this.headerTextId);
        } else {
            result = this.wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
        }
        return result;
    }


}
