/*
 * No-op listener base, so subclasses such as RevealViewListener override only the callbacks they
 * need.
 */
package io.codetail.reveal;

import com.nineoldandroids.animation.Animator;

class EmptyAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
