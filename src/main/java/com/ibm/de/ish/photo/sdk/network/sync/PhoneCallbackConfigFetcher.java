/*
 * Fetches the phone callback configuration by building a days query through RequestBuilder and
 * posting it as a form. The JSON reply is parsed with Gson, and any return code other than
 * RETURN_CODE_OK becomes a PhotoSdkException carrying the server's message and code.
 */
package com.ibm.de.ish.photo.sdk.network.sync;

import com.google.gson.Gson;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.network.HttpPoster;
import com.ibm.de.ish.photo.sdk.network.bo.BoPhoneCallbackConfigResponse;
import com.ibm.de.ish.photo.sdk.utils.Constants;

public class PhoneCallbackConfigFetcher {
	private static final String TAG = PhoneCallbackConfigFetcher.class.getName();

	/* Implement as singleton */
	private static PhoneCallbackConfigFetcher instance;

	/**
	 * Lazily creates one shared instance; synchronized so two concurrent first calls cannot each
	 * build one.
	 */
	public static synchronized PhoneCallbackConfigFetcher getInstance(){
		if (instance == null){
			instance = new PhoneCallbackConfigFetcher();
		}
		return instance;
	}

	public BoPhoneCallbackConfigResponse fetchPhoneCallbackConfig() throws Exception {
		String query = RequestBuilder.getInstance().buildDaysQuery();
		// Post request to endpoint
		String responseString = HttpPoster.postForm(query);
		Gson gson = new Gson();
		BoPhoneCallbackConfigResponse response = gson.fromJson(responseString, BoPhoneCallbackConfigResponse.class);
		// Only a reply with the OK code is returned to the caller.
		if (response.getReturnCode() != Constants.RETURN_CODE_OK) {
			throw PhotoSdkException.serverError(response.getReturnMessage(), response.getReturnCode());
		}
		return response;
	}
}
