package io.codetail.reveal;

/**
 * Told of the reveal animation's start, end, cancel and repeat, in the order of the animator's
 * own listener.
 */
public interface RevealCallback {

	void onRevealStart();

	void onRevealEnd();

	void onRevealCancel();

	void onRevealRepeat();
}
