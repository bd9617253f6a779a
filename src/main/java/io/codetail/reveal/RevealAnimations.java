/*
 * Factory that checks the target sits inside a RevealView and registers a PendingReveal with that
 * parent. It then returns either a native circular reveal wrapped in AnimatorRevealAnimation, or a
 * nineoldandroids ObjectAnimator on the parent's reveal radius property wrapped in
 * CompatRevealAnimation.
 */
package io.codetail.reveal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

public class RevealAnimations {

	private static final boolean SUPPORTS_CIRCULAR_REVEAL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	private static com.nineoldandroids.animation.Animator.AnimatorListener createListener(RevealView target) {
		// API 18 and up gets Api18RevealListener, API 14 to 17 LayerTypeListener, and anything
		// older the plain RevealViewListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return new Api18RevealListener(target);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new LayerTypeListener(target);
		} else {
			return new RevealViewListener(target);
		}
	}

	/**
	 * @param
	 * 	target target view to reveal or hide
	 *
	 * @return wrapped animator object
	 */
	@TargetApi(21)
	public static RevealAnimation createReveal(View target,
											   int x, int y, float fromRadius, float toRadius) {
		if (!(target.getParent() instanceof RevealView)) {
			throw new IllegalArgumentException(
				"View must be inside RevealFrameLayout or RevealLinearLayout.");
		}

		// register the reveal with the parent layout
		RevealView parent = (RevealView) target.getParent();
		// The reveal is registered with the parent before either animator is created.
		parent.registerReveal(new PendingReveal(x, y, fromRadius, toRadius, new WeakReference<View>(target)));

		// Only the compat path attaches a listener from createListener; the native animator gets
		// none here.
		if (SUPPORTS_CIRCULAR_REVEAL) {
			Animator animator = ViewAnimationUtils.createCircularReveal(target, x, y, fromRadius, toRadius);
			return new AnimatorRevealAnimation(animator, parent);
		} else {
			ObjectAnimator animator = ObjectAnimator.ofFloat(parent, RevealView.REVEAL_RADIUS_PROPERTY,
				new float[]{fromRadius, toRadius});
			animator.addListener(createListener(parent));
			return new CompatRevealAnimation(animator, parent);
		}
	}

}
