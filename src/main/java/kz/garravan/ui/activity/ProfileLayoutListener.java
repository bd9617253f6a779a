/*
 * One-shot layout listener. On the first global layout it calls attachContent on ProfileActivity,
 * then removes itself from appBar's tree observer so later layouts do not attach again.
 */
package kz.garravan.ui.activity;

import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;

class ProfileLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ProfileActivity activity;

	ProfileLayoutListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		Log.d(ProfileActivity.logTag, "onGlobalLayout");
		this.activity.attachContent();
		// Before API 16 only the older removeGlobalOnLayoutListener name exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.activity.appBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} else {
			this.activity.appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}

	}

}
