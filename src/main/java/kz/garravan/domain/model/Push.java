/*
 * Carries a registration id plus the device's system version and model as a plain data object,
 * whose three fields Gson maps to and from the snake_case JSON keys named in the annotations.
 * Callers either fill only the registration id or all three values; anything not passed stays
 * null.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class Push {

	@SerializedName("registration_id")
	private String registrationId;
	
	@SerializedName("system_version")
	private String systemVersion;
	
	@SerializedName("device_model")
	private String deviceModel;
	
	public Push() {
		super();
	}
	
	/**
	 * Leaves systemVersion and deviceModel null.
	 */
	public Push(String registrationId) {
		super();
		this.registrationId = registrationId;
	}
	
	public Push(String registrationId, String systemVersion, String deviceModel) {
		super();
		this.registrationId = registrationId;
		this.systemVersion = systemVersion;
		this.deviceModel = deviceModel;
	}

	public String getDeviceModel() {
		return deviceModel;
	}
	
	public String getRegistrationId() {
		return registrationId;
	}
	
	public String getSystemVersion() {
		return systemVersion;
	}
	
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
}
