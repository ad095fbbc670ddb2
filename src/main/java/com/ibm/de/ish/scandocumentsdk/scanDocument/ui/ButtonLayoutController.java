/*
 * Binds the retake, flash and next buttons with their toolbar container, and sets icons for a
 * disabled or enabled state together with a top and a side ImageView. applyFlags receives the
 * dontShowAgain and alwaysShowHints flags with the activity they belong to.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public interface ButtonLayoutController {
    void bindButtons(ImageButton retakeBtn,
                     ImageButton flashBtn,
                     ImageButton nextBtn,
                     RelativeLayout toolbarContainer);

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

    void applyFlags(boolean dontShowAgain, boolean alwaysShowHints, Activity activity);
}
