package com.ibm.de.ish.scandocumentsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.util.StringUtils;

/**
 * Show dialogs with a message to the user. For these dialogs the message can have
 * any value
 */
public class DialogHelper {

    // Singleton
    private static DialogHelper instance;

    // System's dialog
    private AlertDialog dialog;

    /**
     * Return self
     *
     * @return self instance - e.g. when called many times after each other, returns always the same instance
     */
    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }

        return instance;
    }

    /**
     * Show alert dialog with message
     *
     * @param activity - activity, where dialog is shown
     * @param title    - title of the dialog, a default title is used if empty
     * @param message  - message to be displayed
     */
    public void showMessage(final Activity activity, String title, String message) {

        // Only one dialog is shown at a time. A message arriving while the previous one is still
        // showing is dropped, as is one for a null or finishing activity.
        if ((activity != null) && ((!activity.isFinishing()) && ((dialog == null) || (!dialog.isShowing())))) {
            // A null or empty title falls back to the info string.
            String originalTitle = StringUtils.isEmpty(title)
                    ? activity.getString(R.string.info) : title;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(originalTitle);
            builder.setMessage(message);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogsdk, int which) {
                    dialogsdk.dismiss();
                }
            });

            dialog = builder.create();
            // Back presses and outside touches do not close it; only the OK button does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // Shown before styling, because the styler needs the buttons that exist only after
            // show.
            dialog.show();

            // styling of the dialog
            DialogStyler.getInstance().styleDialog(dialog, activity);
        }
    }
}
