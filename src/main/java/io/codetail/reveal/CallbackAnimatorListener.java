package io.codetail.reveal;

import com.nineoldandroids.animation.Animator;

/**
 * Maps start, end, cancel and repeat to the callback's onRevealStart, onRevealEnd, onRevealCancel
 * and onRevealRepeat, in that order.
 */
class CallbackAnimatorListener implements Animator.AnimatorListener {

	final CompatRevealAnimation owner;
	final RevealCallback callback;

	CallbackAnimatorListener(CompatRevealAnimation owner, RevealCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		callback.onRevealStart();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		callback.onRevealEnd();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		callback.onRevealCancel();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		callback.onRevealRepeat();
	}
}
