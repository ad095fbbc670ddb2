/*
 * Turns SDK failures into user feedback by error code: dialogs with fixed messages, an info
 * notice, a retry of the app-identifier change, or, on the splash screen, either moving on to the
 * main screen or exiting. It is one lazily created shared instance. Both public handlers ignore
 * null errors, null activities and finishing activities. The retry path's failures come back
 * through handleBluePostBoxError, so the two entry points share one code table.
 */
package com.ibm.de.ish.photo.gui.core.error;

import android.app.Activity;
import android.content.Intent;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.splashscreen.SplashScreenActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.dialogs.DialogHelper;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;

import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public class ErrorHandler {

	private static ErrorHandler instance = null;
	private Activity activity;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ErrorHandler getInstance() {
		if (instance == null)
			instance = new ErrorHandler();
		return instance;
	}

	private void showNoInternet(Activity activity) {

		// On the splash screen, lost connectivity is fatal only before registration has completed;
		// otherwise the app continues to the main screen.
		if (activity instanceof SplashScreenActv) {

			if (PhotoSDK.getInstance().existsRegistrationCompleted()) {

				final Intent mainIntent = new Intent(activity, MainScreenActv.class);
				activity.startActivity(mainIntent);
				activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
			} else {

				DialogHelper.getInstance().showErrorAndExit(activity,
						activity.getString(AppResources.StringIds.no_internet_connection));
			}
		} else {

			DialogHelper.getInstance().showActionDialog(activity,
					activity.getString(AppResources.StringIds.no_internet_connection), false, false);
		}
	}

	private void retryAppIdentifierChange(final Activity activity) {

		// Both callbacks do nothing on success and send any failure back through
		// handleBluePostBoxError with the same activity.
		PhotoSDK.getInstance().changeAppIdentifier(new GeneralInfoCallback() {

					@Override
					public void onSuccess(Response<String> response) {

						return;
					}

					@Override
					public void onFailure(BluePostBoxError error) {

						ErrorHandler.getInstance().handleBluePostBoxError(activity, error);
					}
				}, new GeneralInfoCallback() {

					@Override
					public void onSuccess(Response<String> response) {

						return;
					}

					@Override
					public void onFailure(final BluePostBoxError error) {

						ErrorHandler.getInstance().handleBluePostBoxError(activity, error);
					}
				});
	}

	public void handleSdkException(final Activity activity, final PhotoSdkException ex) {

		this.activity = activity;

		if (ex != null && activity != null && !activity.isFinishing()) {

			// Code 1005 shows the no-internet dialog directly here, without the splash-screen
			// handling that handleBluePostBoxError applies.
			if (ex.getErrorCode() == 1005) {

				DialogHelper.getInstance().showActionDialog(activity,
						activity.getString(AppResources.StringIds.no_internet_connection), false, false);
			} else if (ex.getErrorCode() == 1012) {

				DialogHelper.getInstance().showActionDialog(activity,
						activity.getString(AppResources.StringIds.mqtt_not_connected), true, true);
			} else if (ex.getErrorCode() == 2000) {

			// Code 2000 is shown only while a BaseCompactActivity reports it is in front; any
			// other Activity type always gets the dialog.
			if (activity instanceof BaseCompactActivity ? ((BaseCompactActivity) activity).appIsInFront : true) {
				DialogHelper.getInstance().showError(activity, ex.getMessage());
			}
			} else if (ex.getErrorCode() == 401) {

				// Code 401 shows nothing and instead starts a new app-identifier change.
				retryAppIdentifierChange(activity);
			} else if (ex.getErrorCode() == 1000) {
				
				DialogHelper.getInstance().showError(activity,
						activity.getString(AppResources.StringIds.failed_decryption_error));
			} else {

				// Any code not listed shows the exception's own message.
				DialogHelper.getInstance().showError(activity, ex.getMessage());
			}
		}

		this.activity = null;
	}

	public void handleBluePostBoxError(final Activity activity, final BluePostBoxError error) {

		this.activity = activity;

		if (error != null && activity != null && !activity.isFinishing()) {

			if (error.getErrorCode() == 1005) {

				showNoInternet(activity);
			} else if (error.getErrorCode() == 1012) {

				DialogHelper.getInstance().showActionDialog(activity,
						activity.getString(AppResources.StringIds.mqtt_not_connected), true, true);
			} else if (error.getErrorCode() == 2000) {

                // Same foreground rule as in handleSdkException, but this shows an info dialog
                // with a fixed request-not-sent text instead of the error's message.
                if (activity instanceof BaseCompactActivity ? ((BaseCompactActivity) activity).appIsInFront : true) {
                    DialogHelper.getInstance().showInfo(activity, activity.getString(AppResources.StringIds.achtung),
                            activity.getString(AppResources.StringIds.request_unsent_error));
                }
			} else if (error.getErrorCode() == 1013) {

				// Code 1013 exists only in this handler and shows the duplicate-registration
				// message.
				DialogHelper.getInstance().showError(activity,
						activity.getString(AppResources.StringIds.register_duplicate_error));
			} else if (error.getErrorCode() == 1000) {
				
				DialogHelper.getInstance().showError(activity,
						activity.getString(AppResources.StringIds.failed_decryption_error));
			} else {

				DialogHelper.getInstance().showError(activity, error.getMessage());
			}
		}

		this.activity = null;
	}
}
