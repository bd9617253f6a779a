package kz.garravan.ui.widget;

import android.view.ContextMenu;

/**
 * Context menu info of a RecyclerView row: the adapter position of the long-pressed row.
 */
public class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {

    public final int position;

    public RecyclerContextMenuInfo(int position) {
        this.position = position;
    }
}
