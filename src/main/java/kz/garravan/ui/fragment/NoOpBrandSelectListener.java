/*
 * Listener that ignores every brand selection, used while no activity is attached.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Brand;

final class NoOpBrandSelectListener implements BrandSelectListener {
    @Override
    public void onBrandSelected(Brand brand) {
    }
}
