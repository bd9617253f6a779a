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
	 * Held weakly. Once the animator is collected, every method here quietly does nothing.
	 */
	WeakReference animatorRef;

	AnimatorRevealAnimation(Animator animator, RevealView target) {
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
			// A null listener is passed straight to addListener. Any other listener is wrapped
			// with this as owner. Animator.addListener appends, so repeated calls stack listeners.
			if (listener == null) {
				animator.addListener(null);
			} else {
				animator.addListener(new AnimatorCallbackListener(this, listener));
			}
		}
	}
}
