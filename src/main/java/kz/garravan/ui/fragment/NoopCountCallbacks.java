package kz.garravan.ui.fragment;

/**
 * Default CountListener2 that ignores every count, so no null checks are needed.
 */
final class NoopCountCallbacks implements CountListener2 {
    @Override
    public void onCountChanged(int count) {}
}
