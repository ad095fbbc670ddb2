/*
 * Rates password strength for a strength bar and asks the SDK whether a password must be entered,
 * opening the lock screen when it must. Strength takes one of three levels, 3, 6 or 9, derived
 * from length and character classes. updateStrength caches the level, and updateStrengthBar maps
 * it to a drawable. The static passwordRequired flag is shared across the app and written from the
 * SDK callback.
 */
package com.ibm.de.ish.photo.gui.core.password;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.lockscreen.LockScreenActv;
import com.ibm.de.ish.photo.gui.core.callbacks.PasswordInputListener;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.status.SDKForegroundStatus;

import java.util.regex.Pattern;

public class PasswordPolicy {

	public static boolean				passwordRequired	= false;

	private static PasswordPolicy		instance			= null;
	private PasswordInputListener		callback;
	private int							strength			= 3;

	public static synchronized PasswordPolicy getInstance() {
		if (instance == null) {
			instance = new PasswordPolicy();
		}
		return instance;
	}

	/**
	 * Pattern.matches requires the whole string to match. A length of 6 or more gives 6. A length
	 * of 8 or more with a digit, a capital letter or one of !@#$%^&* gives 9. Anything else stays
	 * 3. Examples: "abcdefg" gives 6, "abcdefgh" is still 6, and "abcdefg1" gives 9.
	 */
	private int computeStrength(String password) {
		int result = 3;
		if (matches(password, "^.{6,}$")) {
			result = 6;
		}
		if (matches(password, "(?=.*\\d).{8,}") || matches(password, "(?=.*[A-Z]).{8,}") || matches(password, "(?=.*[!@#$%^&*]).{8,}")) {
			result = 9;
		}
		return result;
	}

	public void checkPasswordRequired(final Activity activity) {
		PhotoSDK.getInstance().isPasswordRequired(new PasswordRequiredCallBack() {

			@Override
			public void passwordIsNotRequired() {
				passwordRequired = false;
			}

			@Override
			public void passwordIsRequired(BluePostBoxError bluePostBoxError) {
				boolean sdkForeground = SDKForegroundStatus.getInstance(activity.getApplication()).isSdkForeground();
				// Any other error code, or an SDK in the background, leaves the flag as it was and
				// opens nothing.
				if (bluePostBoxError.getErrorCode() == ErrorManager.getSecurityPasswordRequiredErrorCode() && sdkForeground == true) {
					passwordRequired = true;
					Intent intent = new Intent(activity, LockScreenActv.class);
					// SINGLE_TOP reuses the lock screen if it is already on top instead of
					// stacking a second one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
				}
			}
		});
	}

	public void updateStrengthBar(Activity activity, CharSequence s, ProgressBar progressBar) {
		// Empty input shows the level-zero drawable. Otherwise levels 3, 6 and 9 map to the first,
		// second and third drawables, and a null bar is skipped.
		if (s.length() > 0) {
			if (computeStrength(s.toString()) > 0 && computeStrength(s.toString()) <= 3) {
				if (progressBar != null) {
					progressBar.setProgressDrawable(activity.getResources().getDrawable(AppResources.DrawableIds.pwd_strength_01));
				}
			}
			if (computeStrength(s.toString()) > 3 && computeStrength(s.toString()) <= 6) {
				if (progressBar != null) {
					progressBar.setProgressDrawable(activity.getResources().getDrawable(AppResources.DrawableIds.pwd_strength_02));
				}
			}
			if (computeStrength(s.toString()) > 6 && computeStrength(s.toString()) <= 9) {
				if (progressBar != null) {
					progressBar.setProgressDrawable(activity.getResources().getDrawable(AppResources.DrawableIds.pwd_strength_03));
				}
			}
		} else {
			if (progressBar != null) {
				progressBar.setProgressDrawable(activity.getResources().getDrawable(AppResources.DrawableIds.pwd_strength_00));
			}
		}
	}

	public void setCallback(PasswordInputListener callback) {
		this.callback = callback;
	}

	public void updateStrength(String password) {
		strength = computeStrength(password);
	}

	public boolean matches(String input, String pattern) {
		return Pattern.matches(pattern, input);
	}

	public int getStrength() {
		return strength;
	}

	public PasswordInputListener getCallback() {
		return callback;
	}
}
