package io.codetail.reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Implementation for platforms without native circular reveal.
 */
final class CompatRevealAnimation extends RevealAnimation {

	/**
	 * Held weakly, like the Animator version. Calls become no-ops once the animator is collected.
	 */
	WeakReference animatorRef;

	CompatRevealAnimation(com.a.a.a animator, RevealView target) {
		super(target);

		animatorRef = new WeakReference<com.a.a.a>(animator);
	}

	@Override
	public void start() {
		com.a.a.a animator = (com.a.a.a) animatorRef.get();
		if (animator != null) {
			animator.a();
		}
	}

	@Override
	public void setDuration(int duration) {
		com.a.a.a animator = (com.a.a.a) animatorRef.get();
		if (animator != null) {
			animator.a(duration);
		}
	}

	@Override
	public void setInterpolator(Interpolator interpolator) {
		com.a.a.a animator = (com.a.a.a) animatorRef.get();
		if (animator != null) {
			animator.a(interpolator);
		}
	}

	@Override
	public void setListener(RevealCallback listener) {
		com.a.a.a animator = (com.a.a.a) animatorRef.get();
		if (animator != null) {
			if (listener == null) {
				// The cast selects the a overload taking com.a.a.b. A bare null would also match
				// the Interpolator overload and be ambiguous.
				animator.a((com.a.a.b) null);
			} else {
				animator.a(new CallbackAnimatorListener(this, listener));
			}
		}
	}
}
