/*
 * Starts access-token requests and token refreshes as BluePostBoxTask jobs on the AsyncTask thread
 * pool, and reports results to a stored callback. The background step of requestAccessToken
 * returns null, so its own receiver only reports errors; a successful token arrives later through
 * onAccessTokenResponseReceived, which reads the callback field. validateAccessToken reads the
 * stored token, its receive time and its expiry span from SharedPreferencesUtil, and calls
 * refreshToken once the elapsed time reaches that span.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.AccessTokenResponseCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask.ACTION_TYPE;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.model.AccessTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthenticationManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

public class AccessTokenController extends BaseController {
	public static final String TAG = AccessTokenController.class.getName();
	
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * instance.
	 */
	private static AccessTokenController instance = null;

	/**
	 * Overwritten by every requestAccessToken call, so a later response goes to the most recent
	 * caller's callback; it is never cleared after use.
	 */
	private AccessTokenResponseCallback callback;

	private AccessTokenController() {
	}

	public static synchronized AccessTokenController getInstance() {
		if (instance == null)
			instance = new AccessTokenController();
		return instance;
	}
		
	public void requestAccessToken(final AccessTokenResponseCallback accessTokenCallback) {
		this.callback = accessTokenCallback;
		new BluePostBoxTask("action_request_access_token",
				null,
				new IBackgroundExecutor() {

					@Override
					public Object executeInBackground() throws Exception {
						AuthenticationManager.getInstance().requestAccessToken();
						return null;
					}
				}, new IDataReceiver() {

					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						// Only failures are handled here, because the background step returns no
						// body; success is delivered separately through
						// onAccessTokenResponseReceived.
						if (accessTokenCallback != null && response != null && response.getError() != null) {
							LoggingUtil.error(AccessTokenController.TAG, ".requestAccessToken() error occured: " + response.getError().getMessage());
							accessTokenCallback.onFailure(response.getError());												
						}						
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A non-null body wins and is cast to AccessTokenResponse; otherwise a non-null error is
	 * reported; with both null the callback hears nothing. The response itself must not be null,
	 * since it is dereferenced without a check.
	 */
	public void onAccessTokenResponseReceived(BluePostBoxTaskResponse response) {
		if (callback != null) {
            if(response.getBody() != null) {
                Response<AccessTokenResponse> accessTokenResponse = new Response<AccessTokenResponse>();
                accessTokenResponse.setBody((AccessTokenResponse) response.getBody());
                callback.onSuccess(accessTokenResponse);
            } else if (response.getError() != null) {
                LoggingUtil.error(TAG, ".onAccessTokenResponseReceived() Exception occurred when processing access token response. Message: " + response.getError().getMessage());
                callback.onFailure(response.getError());
            }
        }
	}
	
	/** 
	 * Requests a renewal of the access token in the background.
	 */
	public void refreshToken() {
		// Its receiver is empty, so neither success nor failure of the refresh reaches any
		// callback from this task.
		new BluePostBoxTask("action_refresh_token",
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
				new IBackgroundExecutor() {

					@Override
					public Object executeInBackground() throws Exception {
						AuthenticationManager.getInstance().requestRefreshToken();
						return null;
					}
				}, new IDataReceiver() {
					
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public boolean isAccessTokenExpired() {
		// Elapsed time is now minus the receive time, compared with the stored span in
		// milliseconds; for example, received at 1,000,000, span 3,600,000 and now 4,600,000 gives
		// an elapsed time of exactly 3,600,000, which already counts as expired because of the >=.
		return (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getAccessTokenReceivedDate()) >= SharedPreferencesUtil.getInstance().getAccessTokenExpiryTime();
	}
	
	/**
	 * Checks if the stored access token is expired. If not, the renew call will not be made.
	 */
	public void validateAccessToken() {
		// A zero or negative receive time or expiry span is treated the same as having no token,
		// so no refresh is attempted.
		if(SharedPreferencesUtil.getInstance().getAccessToken() != null && SharedPreferencesUtil.getInstance().getAccessTokenReceivedDate() > 0 && SharedPreferencesUtil.getInstance().getAccessTokenExpiryTime() > 0) {
			//Renew the access token
			if(isAccessTokenExpired()) {
				AccessTokenController.getInstance().refreshToken();
				LoggingUtil.debug(TAG, "Access token expired; requesting a new one");
			} else { //nothing to do if the access token is not expired yet
				// Remaining time is the span minus the elapsed time; for example, span 3,600,000
				// and elapsed 600,000 leaves 3,000,000 ms, logged as 50 minutes because integer
				// division drops any partial minute.
				long millisecondsUntilExpired = SharedPreferencesUtil.getInstance().getAccessTokenExpiryTime() - (System.currentTimeMillis() - SharedPreferencesUtil.getInstance().getAccessTokenReceivedDate());
				LoggingUtil.debug(TAG, "Access token valid still " + (millisecondsUntilExpired / 60000L) + " minutes");
			}
		} else { //no access token stored yet
			LoggingUtil.debug(TAG, "No access token");
		}
	}
}
