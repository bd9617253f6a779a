/*
 * Receives a count; InvitesFragment passes the number of loaded invite rows after each load.
 */
package kz.garravan.ui.fragment;

public interface CountListener {
    void onCountChanged(int count);
}
