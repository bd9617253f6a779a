package kz.garravan.ui.fragment;

/**
 * Listener that ignores count changes; used while the fragment is not
 * attached to an activity.
 */
final class NoOpCallbacks implements CountListener {
    /**
     * The count is dropped, so loads that finish after detach report to no one.
     */
    @Override
    public void onCountChanged(int count) {
        // Do nothing
    }
}
