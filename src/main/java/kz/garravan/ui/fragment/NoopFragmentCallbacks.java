/*
 * An ItemCountListener that ignores count changes, used while no host activity is attached.
 */
package kz.garravan.ui.fragment;

final class NoopFragmentCallbacks implements ItemCountListener {

    @Override
    public void onItemCountChanged(int count) {
    }
}
