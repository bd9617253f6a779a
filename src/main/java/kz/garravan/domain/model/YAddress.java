package kz.garravan.domain.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A map position paired with its text; both can be replaced after construction.
 */
public class YAddress {
	
	private LatLng position;
	private String text;
	
	public YAddress(LatLng position, String text) {
		super();
		this.position = position;
		this.text = text;
	}
	
	/**
	 * @return the position
	 */
	public LatLng getPosition() {
		return position;
	}
	
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @param position the position to set
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}
	
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
}
