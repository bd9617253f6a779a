/*
 * Body for posting a request: a free-text note plus the driver flag, sent as an int under
 * is_driver rather than as the Boolean that Request reads back.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class RequestPost {
	
	private String note;
	@SerializedName("is_driver")
	private int driver;
	
	public RequestPost() {
		super();
	}
	
	public RequestPost(String note, int driver) {
		super();
		this.note = note;
		this.driver = driver;
	}

	public int getDriver() {
		return driver;
	}

	public String getNote() {
		return note;
	}

	public void setDriver(int driver) {
		this.driver = driver;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
