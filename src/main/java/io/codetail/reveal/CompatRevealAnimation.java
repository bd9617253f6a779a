/*
 * A RevealAnimation that drives a nineoldandroids Animator, which RevealAnimations builds to
 * animate the parent's reveal radius on platforms without native circular reveal. Each call looks
 * the animator up through a weak reference and does nothing if it has been cleared.
 */
package io.codetail.reveal;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;

/**
 * Implementation for platforms without native circular reveal.
 */
final class CompatRevealAnimation extends RevealAnimation {

	/**
	 * Only this weak reference points at the animator; no strong field holds it here, unlike the
	 * strong field in AnimatorRevealAnimation.
	 */
	WeakReference animatorRef;

	CompatRevealAnimation(Animator animator, RevealView target) {
		super(target);

		animatorRef = new WeakReference<Animator>(animator);
	}

	@Override
	public void start() {
		Animator animator = (Animator) animatorRef.get();
		if (animator != null) {
			animator.start();
		}
	}

	@Override
	public void setDuration(int duration) {
		Animator animator = (Animator) animatorRef.get();
		if (animator != null) {
			animator.setDuration(duration);
		}
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		Animator animator = (Animator) animatorRef.get();
		if (animator != null) {
			animator.setInterpolator(interpolator);
		}
	}

	@Override
	public void setListener(RevealCallback listener) {
		Animator animator = (Animator) animatorRef.get();
		if (animator != null) {
			if (listener == null) {
				// Nothing to add for a null listener.
			} else {
				// addListener appends, so each non-null call adds one more callback wrapper.
				animator.addListener(new CallbackAnimatorListener(this, listener));
			}
		}
	}
}
