package io.codetail.reveal;

/**
 * Property named "revealRadius". The two a overrides read and write it through RevealView's getter
 * and setter.
 */
public class RevealRadiusProperty extends com.a.b.a {

	public RevealRadiusProperty() {
		super("revealRadius");
	}

	/**
	 * Returns a boxed Float because the a override must return an Object.
	 */
	public Float getRevealRadius(RevealView object) {
		return object.getRevealRadius();
	}

	@Override
	public Object a(Object object) {
		return getRevealRadius((RevealView) object);
	}

	public void setRevealRadius(RevealView object, float value) {
		object.setRevealRadius(value);
	}

	@Override
	public void a(Object object, float value) {
		setRevealRadius((RevealView) object, value);
	}

}
