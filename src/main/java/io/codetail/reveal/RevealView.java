package io.codetail.reveal;

/**
 * A layout that can clip one of its children to a growing or shrinking circle. RevealAnimations
 * registers the reveal on the child's parent, then animates the parent's reveal radius.
 */
public interface RevealView {

	RevealRadiusProperty REVEAL_RADIUS_PROPERTY = new RevealRadiusProperty();

	void registerReveal(PendingReveal reveal);

	float getRevealRadius();

	void setRevealRadius(float radius);

	void notifyRevealStart();

	void notifyRevealEnd();
}
