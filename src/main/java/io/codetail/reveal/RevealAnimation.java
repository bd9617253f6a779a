/*
 * Base for reveal wrappers: it keeps the target RevealView weakly, and subclasses apply start,
 * duration, interpolator and listener to their animator.
 */
package io.codetail.reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public abstract class RevealAnimation {

	WeakReference targetRef;

	public RevealAnimation(RevealView target) {
		targetRef = new WeakReference<RevealView>(target);
	}

	public abstract void start();

	public abstract void setDuration(int duration);

	public abstract void setInterpolator(Interpolator interpolator);

	public abstract void setListener(RevealCallback listener);

}
