/*
 * Keeps the empty view's visibility in step with the adapter through one data observer that
 * setAdapter moves from adapter to adapter. It also records the long-pressed row's position in
 * showContextMenuForChild, so that getContextMenuInfo can return it while the menu is built.
 */
package kz.garravan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * RecyclerView with an empty view, shown instead of the list while the adapter has no data
 * (EmptyAware.isEmpty when the adapter implements it, otherwise no items), and with context
 * menus for its rows: a long-pressed row yields a RecyclerContextMenuInfo with its position.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    private View emptyView;
    private RecyclerContextMenuInfo contextMenuInfo;

    /**
     * Only full changes, insertions and removals are observed, since these are the notifications
     * that can change whether there is data.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is taken off the old adapter first, so a replaced adapter no longer toggles
        // these views.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Called from both setters, so the empty view and the adapter may be set in either order;
        // a null adapter counts as empty.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty;
        if (adapter instanceof EmptyAware) {
            empty = ((EmptyAware) adapter).isEmpty();
        } else {
            empty = adapter == null || adapter.getItemCount() == 0;
        }
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        int position = getChildAdapterPosition(originalView);
        // A view without an adapter position gets no menu, and the previous info stays in place.
        if (position == NO_POSITION) {
            return false;
        }
        // Stored before the super call so the position is in place when the menu is built.
        contextMenuInfo = new RecyclerContextMenuInfo(position);
        return super.showContextMenuForChild(originalView);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }
}
