/*
 * An input filter that first clips input to the maximum length using the base class, and only when
 * no clipping happens strips every character that is not an ASCII letter or digit. Each call
 * clears the old error on the EditText. A new error is shown for a clipped or stripped insert, and
 * a Handler clears it again after 5000 ms.
 */
package de.torrato.ish.photo.gui.core.activities.service.utils;

import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import de.torrato.ish.photo.gui.core.common.utils.AbstractLengthInputFilter;

import java.util.regex.Pattern;

/**
 * Restricts the input length and allows only letters and digits,
 * showing an error on the EditText otherwise.
 */
public class AccountInformationInputFilter extends AbstractLengthInputFilter {

	/** Error message should be cleared after some time */
	private final Handler handler = new Handler();

	/**
	 * Posted by showError to clear the error after the delay.
	 */
	private final Runnable clearRunnable = new Runnable() {

		@Override
		public void run() {
			if (editText != null) {
				editText.setError(null);
			}
		}
	};

	private final EditText editText;

	public AccountInformationInputFilter(EditText editText, int maxLength) {
		// With a null EditText the context is null, so getErrorText returns null and showError
		// does nothing.
		super(editText != null ? editText.getContext() : null, maxLength);
		this.editText = editText;
	}

	private void showError(int stringId, Object... formatArgs) {
		if (editText != null) {
			editText.setError(getErrorText(stringId, formatArgs));
			// Removing the pending clear before posting means repeated errors restart the 5000 ms
			// timer instead of stacking clears.
			handler.removeCallbacks(clearRunnable);
			handler.postDelayed(clearRunnable, 5000);
		}
	}

	private void clearError() {
		if (editText != null) {
			editText.setError(null);
		}
	}

	@Override
	public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
		// Clearing on every call removes an old error as soon as valid input arrives.
		clearError();

		// The length check comes first: when input is clipped, the character check is skipped and
		// the clipped text is returned as is.
		CharSequence charSequence = clipToLength(source, sourceStart, sourceEnd, dest, destStart, destEnd);
		if (charSequence != null) {
			showError(com.ibm.de.ish.photo.gui.core.AppResources.StringIds.input_error_count, getMaxLength());
		} else if (!TextUtils.isEmpty(source.toString()) && Pattern.compile("[^a-zA-Z0-9]").matcher(source.toString()).find()) {
			showError(com.ibm.de.ish.photo.gui.core.AppResources.StringIds.input_error_number_character);
			// For example "ab-1 " becomes "ab1"; a null return keeps the source unchanged, as the
			// InputFilter contract says.
			charSequence = source.toString().replaceAll("[^a-zA-Z0-9]*", "");
		}

		return charSequence;
	}

}
