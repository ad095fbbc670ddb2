/*
 * An input filter that first clips input to the maximum length, and only when no clipping happens
 * strips every character that is not a digit. Either case shows the VSNR help dialog, or a toast
 * message when no activity is given.
 */
package de.torrato.ish.photo.gui.core.fragments.register.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;

import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.views.ToastManager;

import de.torrato.ish.photo.gui.core.common.utils.AbstractLengthInputFilter;

import java.util.regex.Pattern;

/**
 * Allows only digits up to the max length and shows the VSNR help otherwise.
 */
public class VsnrInputFilter extends AbstractLengthInputFilter {
    private final Activity activity;

    public VsnrInputFilter(Activity activity, int maxLength) {
        // The activity also serves as the context for error text.
        super(activity, maxLength);
        this.activity = activity;
    }

    private void showMessage(int stringId) {
        ToastManager.getInstance().showMessage(getErrorText(stringId));
    }

    private void showHelpDialog() {
        if (activity != null) {
            AlertDialog dialog = RegisterDialogHelper.createVsnrHelpDialog(activity);
            dialog.show();
            DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        } else {
            showMessage(com.ibm.de.ish.photo.gui.core.AppResources.StringIds.register_dialog_vsnr_text);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        // The length check comes first; when input is clipped, the digit check is skipped.
        CharSequence charSequence = clipToLength(source, sourceStart, sourceEnd, dest, destStart, destEnd);
        if (charSequence != null) {
            showHelpDialog();
        } else if (!TextUtils.isEmpty(source.toString()) && Pattern.compile("[^0-9]").matcher(source).find()) {
            showHelpDialog();
            // For example "12a3" becomes "123"; the stripped text is never longer than the source,
            // so the length limit still holds.
            charSequence = source.toString().replaceAll("[^0-9]*", "");
        }

        return charSequence;
    }
}
