/*
 * Binds the retake, flash and next buttons with their toolbar container, and sets their icons for
 * a disabled or enabled state together with a top and a side ImageView.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public interface ToolbarController {
    void bindButtons(ImageButton retakeBtn,
                     ImageButton flashBtn,
                     ImageButton nextBtn,
                     RelativeLayout toolbarContainer);

    /**
     * Takes the activity; the other methods receive only views.
     */
    void attach(Activity activity);

    void bindIconsDisabled(ImageView top,
                           ImageView side,
                           ImageButton retakeBtn,
                           ImageButton flashBtn,
                           ImageButton nextBtn);

    void bindIconsEnabled(ImageView top,
                          ImageView side,
                          ImageButton retakeBtn,
                          ImageButton flashBtn,
                          ImageButton nextBtn);
}
