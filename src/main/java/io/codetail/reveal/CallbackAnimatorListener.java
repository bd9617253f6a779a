package io.codetail.reveal;

/**
 * Maps a, b and c to the callback's onRevealStart, onRevealEnd and onRevealCancel, in that order.
 */
class CallbackAnimatorListener implements com.a.a.b {

	final CompatRevealAnimation owner;
	final RevealCallback callback;

	CallbackAnimatorListener(CompatRevealAnimation owner, RevealCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void a(com.a.a.a animation) {
		callback.onRevealStart();
	}

	@Override
	public void b(com.a.a.a animation) {
		callback.onRevealEnd();
	}

	@Override
	public void c(com.a.a.a animation) {
		callback.onRevealCancel();
	}
}
