package io.codetail.reveal;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One registered reveal: the circle's centre (in the target's coordinates), its start and end
 * radius, and the revealed child, held weakly.
 */
public class PendingReveal {

	final int centerX;
	final int centerY;
	final float startRadius;
	final float endRadius;
	final WeakReference<View> targetRef;

	public PendingReveal(int centerX, int centerY, float startRadius, float endRadius,
						 WeakReference<View> targetRef) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.startRadius = startRadius;
		this.endRadius = endRadius;
		this.targetRef = targetRef;
	}
}
