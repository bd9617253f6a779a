/*
 * No-op IndexListener for callers that must pass a listener but do not need index updates.
 */
package kz.garravan.ui.fragment;

final class EmptyIndexListener implements IndexListener {
    @Override
    public void onIndexChanged(int index) {
        //ignore
    }
}
