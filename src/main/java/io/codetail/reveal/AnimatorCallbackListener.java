package io.codetail.reveal;

import android.animation.Animator;
import android.annotation.TargetApi;

/**
 * Platform-animator counterpart of CallbackAnimatorListener: maps start, end, cancel and repeat to
 * the callback's onRevealStart, onRevealEnd, onRevealCancel and onRevealRepeat.
 */
@TargetApi(11)
class AnimatorCallbackListener implements Animator.AnimatorListener {

	final AnimatorRevealAnimation owner;
	final RevealCallback callback;

	AnimatorCallbackListener(AnimatorRevealAnimation owner, RevealCallback callback) {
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
