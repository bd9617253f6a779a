/*
 * Callback that receives a new item count, as VisitorsLoaderCallbacks reports after adding
 * visitors.
 */
package kz.garravan.ui.fragment;

public interface ItemCountListener {
    void onItemCountChanged(int count);
}
