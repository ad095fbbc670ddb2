/*
 * Recolors an AlertDialog's title, title divider, message text and buttons with colors from the
 * given activity's resources. Each part sits in its own try block, so a lookup that fails for one
 * part leaves the others styled. The title and the divider are found through platform view ids
 * looked up by name at runtime. Up to KitKat the buttons get white text and a solid background
 * drawable; on later versions each button gets its own text color. AlertDialog.getButton returns
 * null before the dialog is created, and null buttons are skipped.
 */
package com.ibm.de.ish.photo.gui.core.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class DialogStyler {

    /**
     * Lazily created; the styler holds no other state, so the single instance can serve any
     * dialog.
     */
    private static DialogStyler instance;

    public static synchronized DialogStyler getInstance() {
        if (instance == null) {
            instance = new DialogStyler();
        }
        return instance;
    }

    /**
     * Builds a new drawable on each call, with entries for the pressed and not-pressed states that
     * use the same color, so the button looks the same when pressed.
     */
    private StateListDrawable createPressedStateDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#023970")));
        stateListDrawable.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#023970")));
        return stateListDrawable;
    }

    public void applyDialogTheme(AlertDialog dialog, Activity activity) {

        try {
            // Title
            Resources dialogResources = dialog.getContext().getResources();
            // getIdentifier returns 0 when no such id exists; any exception from the lookup or
            // from a null view is caught below, leaving the title as it was.
            int dialogTitleResID = dialogResources.getIdentifier("alertTitle", "id", "android");
            TextView dialogTitle = (TextView) dialog.getWindow().getDecorView().findViewById(dialogTitleResID);
            dialogTitle.setTextColor(activity.getResources().getColor(AppResources.ColorIds.dialog_title));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // Title divider
            Resources dialogDividerResources = dialog.getContext().getResources();
            int dividerId = dialogDividerResources.getIdentifier("titleDivider", "id", "android");
            View divider = dialog.getWindow().getDecorView().findViewById(dividerId);
            // Skips the divider when the current theme has none.
            if (divider != null) {
                divider.setBackgroundColor(activity.getResources().getColor(AppResources.ColorIds.dialog_divider));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Message
            TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
            if (dialogMessage != null) {
                dialogMessage.setTextColor(activity.getResources().getColor(AppResources.ColorIds.dialog_message));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Buttons
            Button negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (negativeBtn != null) {
                // KITKAT is API level 19, so this branch covers level 19 and older.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    negativeBtn.setTextColor(activity.getResources().getColor(AppResources.ColorIds.white));
                    negativeBtn.setBackgroundDrawable(createPressedStateDrawable());
                } else {
                    negativeBtn.setTextColor(activity.getResources().getColor(AppResources.ColorIds.dialog_negative_btn_txt));
                }
            }
            if (neutralBtn != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    neutralBtn.setTextColor(activity.getResources().getColor(AppResources.ColorIds.white));
                    neutralBtn.setBackgroundDrawable(createPressedStateDrawable());
                } else {
                    neutralBtn.setTextColor(activity.getResources().getColor(AppResources.ColorIds.dialog_neutral_btn_txt));
                }
            }
            if (positiveBtn != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    positiveBtn.setTextColor(activity.getResources().getColor(AppResources.ColorIds.white));
                    positiveBtn.setBackgroundDrawable(createPressedStateDrawable());
                } else {
                    positiveBtn.setTextColor(activity.getResources().getColor(AppResources.ColorIds.dialog_positive_btn_txt));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
