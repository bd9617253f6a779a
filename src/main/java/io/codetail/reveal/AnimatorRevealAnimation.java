package io.codetail.reveal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Animator-based implementation.
 */
@TargetApi(11)
final class AnimatorRevealAnimation extends RevealAnimation {

	/**
	 * Held weakly; the strong reference below keeps the animator alive while this object lives.
	 */
	WeakReference animatorRef;

	private final Animator heldAnimator;

	AnimatorRevealAnimation(Animator animator, RevealView target) {
		super(target);

		heldAnimator = animator;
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
			// A null listener adds nothing to the animator. Any other listener is wrapped
			// with this as owner. Animator.addListener appends, so repeated calls stack listeners.
			if (listener == null) {
				// Nothing to add for a null listener.
			} else {
				animator.addListener(new AnimatorCallbackListener(this, listener));
			}
		}
	}
}
