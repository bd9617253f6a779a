/*
 * Callback interface that reports a changed integer index to its listener.
 */
package kz.garravan.ui.fragment;

public interface IndexListener {
    void onIndexChanged(int index);
}
