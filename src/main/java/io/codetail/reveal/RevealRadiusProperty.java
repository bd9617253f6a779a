package io.codetail.reveal;

import com.nineoldandroids.util.FloatProperty;

/**
 * Property named "revealRadius". get and setValue read and write it through RevealView's getter
 * and setter.
 */
public class RevealRadiusProperty extends FloatProperty {

	public RevealRadiusProperty() {
		super("revealRadius");
	}

	/**
	 * Returns a boxed Float because the get override must return an Object.
	 */
	public Float getRevealRadius(RevealView object) {
		return object.getRevealRadius();
	}

	@Override
	public Object get(Object object) {
		return getRevealRadius((RevealView) object);
	}

	public void setRevealRadius(RevealView object, float value) {
		object.setRevealRadius(value);
	}

	@Override
	public void setValue(Object object, float value) {
		setRevealRadius((RevealView) object, value);
	}

}
