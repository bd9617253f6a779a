/*
 * Receives the region id and the Location the user picked.
 */
package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Location;

public interface RegionSelectListener {

	void onRegionSelected(long id, Location location);
}
