/*
 * Callback for code to run after password input succeeds.
 */
package com.ibm.de.ish.photo.gui.core.callbacks;

public interface PasswordInputListener {

    void onPasswordInputSuccess();
}
