package io.codetail.reveal;

import android.annotation.TargetApi;
import android.view.View;

import com.nineoldandroids.animation.Animator;

@TargetApi(11)
public class LayerTypeListener extends RevealViewListener {

	/**
	 * Read at construction, before any animation runs, and restored in onAnimationEnd after onAnimationStart has switched the
	 * view to software rendering.
	 */
	int savedLayerType;
	int animLayerType;

	LayerTypeListener(RevealView target) {
		super(target);

		View view = (View) target;
		savedLayerType = view.getLayerType();
		animLayerType = View.LAYER_TYPE_SOFTWARE;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		View target = (View) targetRef.get();
		// The layer type is switched before forwarding, so the view already uses a software layer
		// when notifyRevealStart runs.
		target.setLayerType(animLayerType, null);

		super.onAnimationStart(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		View target = (View) targetRef.get();
		target.setLayerType(savedLayerType, null);

		super.onAnimationEnd(animation);
	}

}
