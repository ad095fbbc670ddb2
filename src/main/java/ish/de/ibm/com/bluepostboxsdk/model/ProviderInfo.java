package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A ProviderInfo holds data about providers that are supported by the current
 * tenant
 */
public class ProviderInfo extends Provider {

	@SerializedName("checksum")
	private String checksum;

	@SerializedName("defaultExpirationPeriod")
	private int defaultExpirationPeriod;

	private String description;

	private long lastUpdateTime;

	private String longDescription;

	@SerializedName("maxRetriesTwoStep")
	private int maxRetriesTwoStep;

	@SerializedName("publicKey")
	private String publicKey;

	/**
	 * The JSON key is spelled "publicKeyURL" while the field is publicKeyUrl. The annotation keeps
	 * the two linked if the field is renamed.
	 */
	@SerializedName("publicKeyURL")
	private String publicKeyUrl;

	private ArrayList<RegistrationField> registrationFields;

	@SerializedName("registrationTemplate")
	private RegistrationTemplate registrationTemplate;

	private String templateLanguage;

	private String tosUrl;

	private String twoStepMessage;

	/**
	 * Get the checksum
	 * 
	 * @return
	 */
	public String getChecksum() {
		return checksum;
	}

	/**
	 * Get the default expiration period
	 * 
	 * @return
	 */
	public int getDefaultExpirationPeriod() {
		return defaultExpirationPeriod;
	}

	/**
	 * Get the description
	 * 
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the last update time
	 * 
	 * @return
	 */
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Get the long description
	 * 
	 * @return
	 */
	public String getLongDescription() {
		return longDescription;
	}

	/**
	 * Get the max retries for two step, -1 if not set
	 * 
	 * @return
	 */
	public int getMaxRetriesTwoStep() {
		// 0 is treated as not set and reported as -1, so a stored 0 cannot be told apart from a
		// missing value. For example, a stored 3 returns 3 and a stored 0 returns -1.
		return maxRetriesTwoStep == 0 ? -1 : maxRetriesTwoStep;
	}

	/**
	 * Get the public key
	 * 
	 * @return
	 */
	public String getPublicKey() {
		return publicKey;
	}

	/**
	 * Get the publicKeyUrl
	 * 
	 * @return
	 */
	public String getPublicKeyUrl() {
		return publicKeyUrl;
	}

	/**
	 * Get the registration fields
	 * 
	 * @return
	 */
	public ArrayList<RegistrationField> getRegistrationFields() {
		// Returns the stored list itself, and the setter keeps the list it is given. Changes by
		// either side show up in this object.
		return registrationFields;
	}

	/**
	 * Get the registration template
	 * 
	 * @return
	 */
	public RegistrationTemplate getRegistrationTemplate() {
		return registrationTemplate;
	}

	/**
	 * Get the template language
	 * 
	 * @return
	 */
	public String getTemplateLanguage() {
		return templateLanguage;
	}

	public String getTosUrl() {
		return tosUrl;
	}

	/**
	 * Get the twoStepMessage
	 * 
	 * @return
	 */
	public String getTwoStepMessage() {
		return twoStepMessage;
	}

	/**
	 * Set the checksum
	 * 
	 * @param checksum
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * Set the default expiration period
	 * 
	 * @param defaultExpirationPeriod
	 */
	public void setDefaultExpirationPeriod(int defaultExpirationPeriod) {
		this.defaultExpirationPeriod = defaultExpirationPeriod;
	}

	/**
	 * Set the description
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set the last update time
	 * 
	 * @param lastUpdateTime
	 */
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Set the long description
	 * 
	 * @param longDescription
	 */
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	/**
	 * Set the max retries for two step
	 * 
	 * @param maxRetriesTwoStep
	 */
	public void setMaxRetriesTwoStep(int maxRetriesTwoStep) {
		// A value of 0 set here is later reported as -1 by the getter.
		this.maxRetriesTwoStep = maxRetriesTwoStep;
	}

	/**
	 * Set the public key
	 * 
	 * @param publicKey
	 */
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Set the public key url
	 * 
	 * @param publicKeyUrl
	 */
	public void setPublicKeyUrl(String publicKeyUrl) {
		this.publicKeyUrl = publicKeyUrl;
	}

	/**
	 * Set the registration fields
	 * 
	 * @param registrationFields
	 */
	public void setRegistrationFields(
			ArrayList<RegistrationField> registrationFields) {
		this.registrationFields = registrationFields;
	}

	/**
	 * Set the registration template
	 * 
	 * @param registrationTemplate
	 */
	public void setRegistrationTemplate(
			RegistrationTemplate registrationTemplate) {
		this.registrationTemplate = registrationTemplate;
	}

	/**
	 * Set the template language
	 * 
	 * @param templateLanguage
	 */
	public void setTemplateLanguage(String templateLanguage) {
		this.templateLanguage = templateLanguage;
	}

	/**
	 * Set the terms of service url
	 * 
	 * @param tosUrl
	 */
	public void setTosUrl(String tosUrl) {
		this.tosUrl = tosUrl;
	}

	/**
	 * Set the two step message
	 * 
	 * @param twoStepMessage
	 */
	public void setTwoStepMessage(String twoStepMessage) {
		this.twoStepMessage = twoStepMessage;
	}

}
