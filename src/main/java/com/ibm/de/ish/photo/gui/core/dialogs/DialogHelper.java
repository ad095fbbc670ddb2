package com.ibm.de.ish.photo.gui.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

/**
 * Helper class to display certain dialogs
 */
public class DialogHelper {

    private static DialogHelper instance;

    private AlertDialog actionDialog;
    private AlertDialog errorDialog;
    private AlertDialog infoDialog;

    /**
     * The instance is created lazily. Synchronization keeps concurrent first calls from creating
     * two.
     */
    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Shows a dialog with an error message. The OK button the the dialog only closes the dialog.
     *
     * @param activity from which context this dialog has been invoked
     * @param errorMessage message to be displayed
     */
    public void showError(final Activity activity, String errorMessage) {
        // The request is dropped silently if an error dialog is already showing or the activity is
        // finishing.
        if (activity != null && !activity.isFinishing() && (errorDialog == null || !errorDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.error));
            builder.setMessage(errorMessage);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            errorDialog = builder.create();
            errorDialog.setCanceledOnTouchOutside(false);
            // Back and outside taps do not close the dialog, so only the OK button dismisses it.
            errorDialog.setCancelable(false);
            errorDialog.show();
            // Style the dialog
            DialogStyler.getInstance().applyDialogTheme(errorDialog, activity);
        }
    }

    /**
     * Shows a dialog with an info message. The OK button the the dialog only closes the dialog.
     *
     * @param activity from which context this dialog has been invoked
     * @param dialogTitle title to be displayed
     * @param infoMessage message to be displayed
     */
    public void showInfo(final Activity activity, String dialogTitle, String infoMessage) {
        if (activity != null && !activity.isFinishing() && (infoDialog == null || !infoDialog.isShowing())) {
            // A null or empty title falls back to the generic info title.
            String title = StrUtils.isNullOrEmpty(dialogTitle) ? activity.getString(R.string.info) : dialogTitle;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(infoMessage);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            infoDialog = builder.create();
            infoDialog.setCanceledOnTouchOutside(false);
            infoDialog.setCancelable(false);
            infoDialog.show();
            // Style the dialog
            DialogStyler.getInstance().applyDialogTheme(infoDialog, activity);
        }
    }
    
    /**
     * shows a dialog with a message, which might close or restart the app or just dismiss the dialog
     * @param activity from which context this dialog has been invoked
     * @param msgText message to be displayed
     * @param killApp whether the app should be killed or not
     * @param restartApp whether the app should be restarted or not
     */
    public void showActionDialog(final Activity activity, String msgText, final boolean killApp, final boolean restartApp) {
        // This shares actionDialog with showErrorAndExit, so while either one is showing, both
        // methods do nothing.
        if ((actionDialog == null || !actionDialog.isShowing()) && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.error));
            builder.setMessage(msgText);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // killApp alone kills the app, and killApp with restartApp restarts it.
                    // Without killApp the dialog is only dismissed, whatever restartApp is.
                    if (killApp && !restartApp) {
                        UiUtils.getInstance().killApp(activity);
                    }
                    if (killApp && restartApp) {
                        UiUtils.getInstance().restartApp(activity);
                    }
                    if (!killApp) {
                        dialogInterface.dismiss();
                    }
                }
            });
            actionDialog = builder.create();
            actionDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled, so the chosen action always goes through the OK
            // button.
            actionDialog.setCancelable(false);
            actionDialog.show();
            // Style the dialog
            DialogStyler.getInstance().applyDialogTheme(actionDialog, activity);
        }
    }

    /**
     * Shows a dialog with an error message. The OK button closes the dialog and kills the app.
     *
     * @param activity from which context this dialog has been invoked
     * @param errorMessage message to be displayed
     */
    public void showErrorAndExit(final Activity activity, String errorMessage) {
        // This shares actionDialog with showActionDialog, so an action dialog already on screen
        // suppresses this one.
        if ((actionDialog == null || !actionDialog.isShowing()) && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.error));
            builder.setMessage(errorMessage);
            builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // The dialog is dismissed before the app is killed, so the window is not left
                    // attached to a dying activity.
                    UiUtils.getInstance().killApp(activity);
                }
            });
            actionDialog = builder.create();
            actionDialog.setCanceledOnTouchOutside(false);
            actionDialog.setCancelable(false);
            actionDialog.show();
            // Style the dialog
            DialogStyler.getInstance().applyDialogTheme(actionDialog, activity);
        }
    }
}
