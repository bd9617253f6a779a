/*
 * When run, raises the route detail pager's offscreen page limit to 3, so up to three pages on
 * each side stay alive.
 */
package kz.garravan.ui.activity;

class RouteDetailPagerRunnable implements Runnable {
	final RouteDetailActivity activity;

	RouteDetailPagerRunnable(RouteDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.pager.setOffscreenPageLimit(3);
	}

}
