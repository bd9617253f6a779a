package io.codetail.reveal;

/**
 * No-op base, so subclasses override only the callbacks they need.
 */
class EmptyAnimatorListener implements com.a.a.b {

	@Override
	public void a(com.a.a.a animation) {
	}

	@Override
	public void b(com.a.a.a animation) {
	}

	@Override
	public void c(com.a.a.a animation) {
	}
}
