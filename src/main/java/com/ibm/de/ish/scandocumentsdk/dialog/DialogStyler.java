package com.ibm.de.ish.scandocumentsdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ibm.de.ish.scandocumentsdk.R;

/**
 * Singleton, for styling system dialogs with styling from SDKs resources
 */
public class DialogStyler {

    /**
     * Singleton instance
     */
    private static DialogStyler instance;

    /**
     * Creates new button background that matches theming guidelines
     *
     * @return new instance of button state drawable
     */
    private StateListDrawable createButtonBackground() {
        // A new drawable is built on each call, so each button gets its own instance and state.
        StateListDrawable frame = new StateListDrawable();
        // The pressed and not-pressed states use the same color, so the background does not change
        // on press.
        frame.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#023970")));
        frame.addState(new int[]{-android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor("#023970")));
        return frame;
    }

    /**
     * Synchronized method for returning instance of this singleton class
     *
     * @return instance of the singleton
     */
    public static synchronized DialogStyler getInstance() {
        if (instance == null) {
            instance = new DialogStyler();
        }

        return instance;
    }

    /**
     * Workaround for styling system dialogs - apply custom colors of the SDK to the title, divider,
     * message and buttons of the dialog
     *
     * @param alert - dialog to change
     */
    public void styleDialog(AlertDialog alert, Activity activity) {
        // styling dialog's title
        try {
            // Each part sits in its own try, so a failure in one still leaves the others applied.
            // If the internal title view is not found, setTextColor throws, and the catch below
            // logs it.
            int dividerId = alert.getContext().getResources().getIdentifier("alertTitle", "id", "android");
            TextView textView = (TextView) alert.getWindow().getDecorView().findViewById(dividerId);
            textView.setTextColor(activity.getResources().getColor(R.color.dialog_title));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // styling divider from title to message textView
        try {
            // Unlike the title, a missing divider is skipped by the null check instead of
            // throwing.
            int dividerId = alert.getContext().getResources().getIdentifier("titleDivider", "id", "android");
            View divider = alert.getWindow().getDecorView().findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(activity.getResources().getColor(R.color.dialog_divider));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // styling message text view
        try {
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextColor(activity.getResources().getColor(R.color.dialog_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // styling negative, neutral and positive buttons
        try {
            // getButton returns null before the dialog is shown, so this must run after show. Each
            // button is checked for null separately.
            Button nb = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neub = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            Button pb = alert.getButton(AlertDialog.BUTTON_POSITIVE);

            if (nb != null) {
                // On KitKat (API 19) and below, buttons get white text on a solid background.
                // Newer versions change only the text color.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    nb.setTextColor(activity.getResources().getColor(R.color.white));
                    nb.setBackgroundDrawable(createButtonBackground());
                } else {
                    nb.setTextColor(activity.getResources().getColor(R.color.dialog_negative_btn_txt));
                }
            }
            if (neub != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    neub.setTextColor(activity.getResources().getColor(R.color.white));
                    neub.setBackgroundDrawable(createButtonBackground());
                } else {
                    neub.setTextColor(activity.getResources().getColor(R.color.dialog_neutral_btn_txt));
                }
            }
            if (pb != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    pb.setTextColor(activity.getResources().getColor(R.color.white));
                    pb.setBackgroundDrawable(createButtonBackground());
                } else {
                    pb.setTextColor(activity.getResources().getColor(R.color.dialog_positive_btn_txt));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
