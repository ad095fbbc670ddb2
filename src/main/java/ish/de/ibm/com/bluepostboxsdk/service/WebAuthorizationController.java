/*
 * Sends a web authorization request carrying two string values as a BluePostBoxTask on the thread
 * pool, and reports the outcome to a stored callback. The background step returns null, so the
 * task's own receiver only passes on errors; the server's answer arrives later through
 * onWebAuthorizationResponseReceived, which reports to the callback field.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask.ACTION_TYPE;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.IWebAuthorizationResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthorizationManager;
import ish.de.ibm.com.bluepostboxsdk.validation.RequestValidator;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class WebAuthorizationController extends BaseController implements
		IWebAuthorizationResponseReceived {
	public static final String TAG = WebAuthorizationController.class.getName();

	private static WebAuthorizationController instance = null;
	/**
	 * Replaced by each requestWebAuthorization call and never cleared, so a response goes to
	 * whichever caller stored it last.
	 */
	private WebAuthorizationCallback callback;

	private WebAuthorizationController() {
	}

	public static synchronized WebAuthorizationController getInstance() {
		if (instance == null)
			instance = new WebAuthorizationController();
		return instance;
	}

	public BluePostBoxTask requestWebAuthorization(final String firstValue,
			final String secondValue,
			final WebAuthorizationCallback webAuthorizationCallback) {
		// Invalid input throws an unchecked error synchronously on the caller's thread instead of
		// starting a task; the validator also receives the callback.
		if(!RequestValidator.checkNotEmptyStrings(webAuthorizationCallback, new String[]{firstValue, secondValue})) {
			throw BluePostBoxError.nullOrEmptyParameterError();
		}
		// Stored before the task starts, so the response handler can find it even if the answer
		// arrives quickly.
		callback = webAuthorizationCallback;

		BluePostBoxTask task = new BluePostBoxTask(
	    		"action_web_authorization_request",
	    		ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,				
	            new IBackgroundExecutor() {

					@Override
					public Object executeInBackground() throws Exception {
						AuthorizationManager authorizationService = AuthorizationManager.getInstance();
						authorizationService.requestWebAuthorization(firstValue, secondValue);
						return null;
					}
					
	            },
	            new IDataReceiver() {

					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						// Only failures are handled, because the background step produces no body
						// on success.
						if (response != null && response.getError() != null && webAuthorizationCallback != null) {
							webAuthorizationCallback.onFailure(response.getError());
						}
					}
	            	
	            });
		// running on multiple threads
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;

	}

	@Override
	public void onWebAuthorizationResponseReceived(BluePostBoxTaskResponse response) {
		// Success always carries the fixed body "OK"; the response must not be null, since it is
		// dereferenced without a check.
		if (callback != null) {
			if (response.getError() != null) {
                LoggingUtil.error(TAG, ".processWebAuthorizationResponse() Exception occurred when processing web authorization response. Message: " + response.getError().getMessage());
                callback.onFailure(response.getError());
            } else {
				Response<String> webAuthorizationResponse = new Response<String>();
				webAuthorizationResponse.setBody("OK");
				callback.onSuccess(webAuthorizationResponse);
			}
		}
	}
}
