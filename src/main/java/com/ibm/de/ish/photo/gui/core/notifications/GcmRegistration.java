/*
 * Registers the device for Google Cloud Messaging and hands the resulting registration id to local
 * preferences and to the SDK. register first checks Play Services; if they are available, it
 * creates the messaging client and starts a background task. In that task, fetchRegistrationId
 * blocks on the network registration, and the post-execute step only logs a status message.
 * getInstance keeps one lazily created instance, so the activity from the first call is the one
 * used for dialogs and strings from then on.
 */
package com.ibm.de.ish.photo.gui.core.notifications;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.PhotoApplication;
import com.ibm.de.ish.photo.gui.core.notifications.constants.NotificationConstants;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.gui.core.utils.AppLog;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import java.io.IOException;

public class GcmRegistration {
	private Activity			activity;
	private GoogleCloudMessaging	gcm;
	private static GcmRegistration	instance;

	public GcmRegistration(Activity activity) {
		super();
		this.activity = activity;
	}

	public static synchronized GcmRegistration getInstance(Activity activity) {
		if (instance == null) {
			instance = new GcmRegistration(activity);
		}
		return instance;
	}

	/**
	 * Returns false only when Play Services are unavailable and a live activity exists, after
	 * showing the platform's recovery dialog or logging an error. Any exception, a null activity
	 * or a finishing one all fall through to true.
	 */
	private boolean checkPlayServices() {
		try {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(PhotoApplication.getAppContext());
			if (resultCode != ConnectionResult.SUCCESS && activity != null && !activity.isFinishing()) {

				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode) && activity != null && !activity.isFinishing()) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
				} else {

					AppLog.error(this.activity.getString(AppResources.StringIds.gcm_err_2));

				}
				return false;
			}
		} catch (Exception e) {
			AppLog.error(e.getMessage());
		}

		return true;
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return backgroundWork(params);
			}

			@Override
			protected void onPostExecute(String result) {
				showResult(result);
			}

			protected String backgroundWork(Void... params) {
				return fetchRegistrationId();

			}

			protected void showResult(String result) {
				AppLog.info(result);
			}

		}.execute(null, null, null);
	}

	private String fetchRegistrationId() {
		String message = "GCM ";
		try {
			// register normally sets this already, so here the client is created only if it is
			// still null and the activity is alive.
			if (this.gcm == null && activity != null && !activity.isFinishing()) {
				this.gcm = GoogleCloudMessaging.getInstance(PhotoApplication.getAppContext());
			}

			if (this.gcm != null) {
				// Blocking network call, which is why this runs in doInBackground; an IOException
				// skips both storing and forwarding the id.
				String registrationID = this.gcm.register(NotificationConstants.NOTIFICATION_KEY);
				AppPreferences.getInstance().setGcmRegisterId(registrationID);
				PhotoSDK.getInstance().changeAPNSToken(registrationID);
				message += "was registered, now wait for Register ID.";
			}
		} catch (IOException ex) {
			if (ex.getMessage() != null) {
				AppLog.error(ex.getMessage());
				message += ex.getMessage();
			}
		}
		return message;
	}

	public void register() {
		try {
			// Check device for Play Services APK. If check succeeds, proceed
			// with
			// GCM registration.

			if (checkPlayServices()) {
				this.gcm = GoogleCloudMessaging.getInstance(this.activity);
				registerInBackground();
			} else {
				AppLog.error(this.activity.getString(AppResources.StringIds.gcm_err_1));
			}
		} catch (Exception e) {
			AppLog.error(e.getMessage());
		}
	}
}
