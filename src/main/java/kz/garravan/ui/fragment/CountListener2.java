/*
 * Callback through which MyRequestsFragment reports the row count of each load to its host
 * activity.
 */
package kz.garravan.ui.fragment;

public interface CountListener2 {

    void onCountChanged(int count);

}
