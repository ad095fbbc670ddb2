package com.ibm.de.ish.photo.gui.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Singleton for user interaction on screens: notes each user touch of a screen, hides the soft
 * keyboard and reports keyboard show/hide to screens implementing KeyboardVisibilityListener.
 */
public class ActivityTracker {

    /**
     * A visible window shorter than the root view by more than this (in dp) means the keyboard
     * is open.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Notes that the user touched the given screen.
     */
    public void track(Activity activity) {
        if (activity != null) {
            AppLog.info("touch: " + activity.getClass().getSimpleName());
        }
    }

    /**
     * Hides the soft keyboard of the given screen, whichever view has the focus.
     */
    public void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Calls the activity's KeyboardVisibilityListener methods each time the keyboard opens or
     * closes over the given view. Does nothing when the activity is no such listener.
     */
    public void registerKeyboardListener(Activity activity, final View parentView) {
        if (!(activity instanceof KeyboardVisibilityListener) || parentView == null) {
            return;
        }
        final KeyboardVisibilityListener listener = (KeyboardVisibilityListener) activity;
        final int minKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                KEYBOARD_MIN_HEIGHT_DP, activity.getResources().getDisplayMetrics());

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                parentView.getWindowVisibleDisplayFrame(visible);
                int hiddenHeight = parentView.getRootView().getHeight() - visible.height();
                boolean shown = hiddenHeight > minKeyboardHeight;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        listener.onKeyboardShow();
                    } else {
                        listener.onKeyboardHide();
                    }
                }
            }
        });
    }
}
