package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response for the API to create an access token
 */
public class AccessTokenResponse {
	/**
	 * Gson fills every field by its annotated key. There are no setters, so values only arrive
	 * through deserialization. A key missing from the JSON leaves returnCode at 0 and the other
	 * fields null.
	 */
	@SerializedName("accessToken")
	private AuthenticationData accessToken;
	@SerializedName("accessTokenExpiryDate")
	private String accessTokenExpiryDate;
	@SerializedName("correlationID")
	private String correlationID;
	@SerializedName("returnCode")
	private int returnCode;
	@SerializedName("returnMessage")
	private String returnMessage;

	/**
	 * Get the accessToken
	 * 
	 * @return
	 */
	public AuthenticationData getAccessToken() {
		return accessToken;
	}

	/**
	 * Get the expiry date of the accessToken
	 * 
	 * @return
	 */
	public String getAccessTokenExpiryDate() {
		// The expiry date stays the raw string from the response; nothing here parses it.
		return accessTokenExpiryDate;
	}

	/**
	 * Get the correlation id
	 * 
	 * @return
	 */
	public String getCorrelationID() {
		return correlationID;
	}

	/**
	 * Get the returnCode
	 * 
	 * @return
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Get the return message
	 * 
	 * @return
	 */
	public String getReturnMessage() {
		return returnMessage;
	}
}
