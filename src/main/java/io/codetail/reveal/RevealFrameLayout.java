/*
 * Keeps the reveal state that the animator and drawing share. registerReveal stores the child and
 * circle and resets the radius to the start value. The animator then drives setRevealRadius, and
 * the notify calls turn the clipping on and off around the run.
 */
package io.codetail.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout parent for a view revealed by RevealAnimations.createReveal. Where the platform has
 * no circular reveal, it clips the registered child to a circle of the animated radius while the
 * reveal runs.
 */
public class RevealFrameLayout extends FrameLayout implements RevealView {

	private final Path revealPath = new Path();
	private PendingReveal reveal;
	private float revealRadius;
	private boolean running;

	public RevealFrameLayout(Context context) {
		super(context);
	}

	public RevealFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void registerReveal(PendingReveal reveal) {
		this.reveal = reveal;
		revealRadius = reveal.startRadius;
	}

	@Override
	public float getRevealRadius() {
		return revealRadius;
	}

	@Override
	public void setRevealRadius(float radius) {
		revealRadius = radius;
		// Without this redraw, drawChild would not run again and the clip would stay at its old
		// radius.
		invalidate();
	}

	@Override
	public void notifyRevealStart() {
		running = true;
	}

	@Override
	public void notifyRevealEnd() {
		running = false;
		// Draws once more with running false, so the child ends up shown without any clip.
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Every other child, and any frame outside a running reveal, is drawn as usual.
		if (!running || reveal == null || child != reveal.targetRef.get()) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int state = canvas.save();
		revealPath.reset();
		// The centre is relative to the child, so the child's position in this layout is added.
		// For example, a child at left 40 with centerX 10 puts the circle's x at 50.
		revealPath.addCircle(child.getLeft() + reveal.centerX, child.getTop() + reveal.centerY,
				revealRadius, Path.Direction.CW);
		canvas.clipPath(revealPath);
		boolean invalidated = super.drawChild(canvas, child, drawingTime);
		// Restoring the saved state keeps the circular clip off the children drawn after this one.
		canvas.restoreToCount(state);
		return invalidated;
	}
}
