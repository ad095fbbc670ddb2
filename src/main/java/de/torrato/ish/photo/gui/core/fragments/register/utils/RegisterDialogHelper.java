package de.torrato.ish.photo.gui.core.fragments.register.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.AppResources;

/**
 * Builds the registration form's dialogs. Callers show them and apply the dialog theme.
 */
public class RegisterDialogHelper {

    /**
     * Tells that the date of birth must lie before today.
     */
    public static AlertDialog createInvalidDateDialog(Activity activity) {
        return createOkDialog(activity, AppResources.StringIds.achtung, AppResources.StringIds.register_dialog_invalid_date_today);
    }

    /**
     * Explains where the insurance number (VSNR) is found and what it looks like.
     */
    public static AlertDialog createVsnrHelpDialog(Activity activity) {
        return createOkDialog(activity, AppResources.StringIds.info, AppResources.StringIds.register_dialog_vsnr_text);
    }

    private static AlertDialog createOkDialog(Activity activity, int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(titleId));
        builder.setMessage(activity.getString(messageId));
        builder.setPositiveButton(activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        return builder.create();
    }
}
