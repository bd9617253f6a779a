package io.codetail.reveal;

import java.lang.ref.WeakReference;

/**
 * Forwards the a and b callbacks to notifyRevealStart and notifyRevealEnd on the target view.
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
	public void a(com.a.a.a animation) {
		RevealView target = (RevealView) targetRef.get();
		target.notifyRevealStart();
	}

	@Override
	public void b(com.a.a.a animation) {
		RevealView target = (RevealView) targetRef.get();
		target.notifyRevealEnd();
	}
}
