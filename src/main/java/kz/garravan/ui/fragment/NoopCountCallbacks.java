package kz.garravan.ui.fragment;

/**
 * Default CountListener that ignores every count, so no null checks are needed.
 */
final class NoopCountCallbacks implements CountListener {
    @Override
    public void onCountChanged(int count) {}
}
