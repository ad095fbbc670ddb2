package com.ibm.de.ish.photo.gui.core.common.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text with the apps the user picks from the system chooser.
 */
public class ShareHelper {

    private final Activity activity;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper with(Activity activity) {
        return new ShareHelper(activity);
    }

    /**
     * Sends subject and text as plain text (ACTION_SEND) through the chooser.
     */
    public void share(String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sendIntent, subject));
    }
}
