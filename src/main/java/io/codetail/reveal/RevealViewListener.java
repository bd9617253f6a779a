package io.codetail.reveal;

import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;

/**
 * Forwards the start and end callbacks to notifyRevealStart and notifyRevealEnd on the target view.
 */
public class RevealViewListener extends EmptyAnimatorListener {

	/**
	 * A weak reference, so this listener does not keep the reveal view reachable.
	 */
	WeakReference targetRef;

	RevealViewListener(RevealView target) {
		targetRef = new WeakReference<RevealView>(target);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		RevealView target = (RevealView) targetRef.get();
		target.notifyRevealStart();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		RevealView target = (RevealView) targetRef.get();
		target.notifyRevealEnd();
	}
}
