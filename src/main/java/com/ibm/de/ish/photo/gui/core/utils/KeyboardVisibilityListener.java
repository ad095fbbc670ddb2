package com.ibm.de.ish.photo.gui.core.utils;

public interface KeyboardVisibilityListener {
    /**
     * Called when a Soft Keyboard is shown
     */
    void onKeyboardShow();

    /**
     * Called when a Soft Keyboard is hidden
     */
    void onKeyboardHide();
}
