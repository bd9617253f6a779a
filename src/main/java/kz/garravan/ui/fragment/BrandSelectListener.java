/*
 * Callback a host activity implements to receive brands tapped in BrandListFragment.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Brand;

public interface BrandSelectListener {
    public void onBrandSelected(Brand brand);
}
