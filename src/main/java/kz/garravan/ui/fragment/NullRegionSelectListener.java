/*
 * No-op listener, used while no activity receives region selections.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Location;

final class NullRegionSelectListener implements RegionSelectListener {

	@Override
	public void onRegionSelected(long id, Location location) {
		
	}

}
