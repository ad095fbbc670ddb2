/*
 * Wraps an existing focus listener and always forwards to it first. Then, each time the view gains
 * focus and an activity is present, it shows the VSNR help dialog styled by DialogStyler.
 */
package de.torrato.ish.photo.gui.core.fragments.register.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;

public class OnVsnrInteractionListener implements View.OnFocusChangeListener {

    private final Activity activity;
    private final View.OnFocusChangeListener wrappedListener;

    public OnVsnrInteractionListener(Activity activity, View.OnFocusChangeListener onFocusChangeListener) {
        this.activity = activity;
        wrappedListener = onFocusChangeListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A null wrapped listener is allowed and simply skipped.
        if (wrappedListener != null) {
            wrappedListener.onFocusChange(v, hasFocus);
        }
        // Losing focus only forwards the event; the help shows on every gain of focus, not just
        // the first.
        if (hasFocus && activity != null) {
            AlertDialog dialog = RegisterDialogHelper.createVsnrHelpDialog(activity);
            dialog.show();
            DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        }
    }

}
