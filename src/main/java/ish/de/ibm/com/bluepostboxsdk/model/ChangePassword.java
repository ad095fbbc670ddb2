/*
 * A mutable request object for a password change. It carries the device and app context (APNS
 * token, API key, app identifier, device type, OS version, SDK version and language) together with
 * a master key and a salt, each paired with its own signature. Callers fill it through the setters
 * and read it back through the getters. No setter validates or transforms its input, so null or
 * empty values are stored exactly as given.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * Request to change the current password
 */
public class ChangePassword implements Cloneable {

	private static String TAG = ChangePassword.class.getName();

	private String APNSToken;

	private String apiKey;

	private String appIdentifier;

	private String deviceType;

	private String language;

	private String masterKey;

	/**
	 * Goes with masterKey, and each setter is independent, so a caller that replaces the key must
	 * also set a matching signature.
	 */
	private String masterKeySignature;

	private String osVersion;

	private String salt;

	/**
	 * Goes with salt, and the two are set separately, so updating one without the other leaves the
	 * pair inconsistent.
	 */
	private String saltSignature;

	private String sdkVersion;

	public String getAPNSToken() {
		return APNSToken;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getLanguage() {
		return language;
	}

	public String getMasterKey() {
		return masterKey;
	}

	public String getMasterKeySignature() {
		return masterKeySignature;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getSalt() {
		return salt;
	}

	public String getSaltSignature() {
		return saltSignature;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setAPNSToken(String aPNSToken) {
		APNSToken = aPNSToken;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setAppIdentifier(String appIdentifier) {
		this.appIdentifier = appIdentifier;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}

	public void setMasterKeySignature(String masterKeySignature) {
		this.masterKeySignature = masterKeySignature;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setSaltSignature(String saltSignature) {
		this.saltSignature = saltSignature;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

}
