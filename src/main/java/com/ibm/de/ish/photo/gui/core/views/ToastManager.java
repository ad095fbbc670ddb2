package com.ibm.de.ish.photo.gui.core.views;

import android.widget.Toast;

import com.ibm.de.ish.photo.gui.core.PhotoApplication;

/**
 * Singleton showing short messages as toasts on the application context. A new message replaces
 * the one still showing, so repeated messages do not queue up.
 */
public class ToastManager {

    private static ToastManager instance;
    private Toast toast;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * Must be called on the main thread. Empty messages are not shown.
     */
    public void showMessage(String message) {
        if (message == null || message.isEmpty() || PhotoApplication.getAppContext() == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(PhotoApplication.getAppContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }
}
