/*
 * Forwards each button binding and enable or disable call unchanged to the ToolbarController given
 * at construction, and adds one gate: applyFlags attaches the activity to that delegate only when
 * the hint is not suppressed or is forced.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Default ButtonLayoutController implementation
 * Manages button state as well as button utility methods
 */
public class ButtonStatePresenter implements ButtonLayoutController {

	ToolbarController delegate;
	MarkerInterface stateHelper;

	public ButtonStatePresenter(ToolbarController delegate) {
		this.delegate = delegate;
		this.stateHelper = new CameraFragmentHelper();
	}

	/**
	 * Passes the activity on to the delegate when {@code dontShowAgain} is false
	 * or {@code alwaysShowHints} is true.
	 */
	@Override
	public void applyFlags(boolean dontShowAgain, boolean alwaysShowHints, Activity activity) {
		// Only the pair (true, false) skips the delegate. For example, a user who ticked
		// don't-show-again still gets the hint when alwaysShowHints is true.
		if (!dontShowAgain || alwaysShowHints) {
			delegate.attach(activity);
		}
	}

	@Override
	public void bindButtons(ImageButton helpBtn, ImageButton recaptureBtn, ImageButton nextBtn,
							RelativeLayout backgroundPanel) {
		delegate.bindButtons(helpBtn, recaptureBtn, nextBtn, backgroundPanel);
	}

	@Override
	public void bindIconsDisabled(ImageView helpIcon, ImageView recaptureIcon, ImageButton helpBtn,
								  ImageButton recaptureBtn, ImageButton nextBtn) {
		delegate.bindIconsDisabled(helpIcon, recaptureIcon, helpBtn, recaptureBtn, nextBtn);
	}

	@Override
	public void bindIconsEnabled(ImageView helpIcon, ImageView recaptureIcon, ImageButton helpBtn,
								 ImageButton recaptureBtn, ImageButton nextBtn) {
		delegate.bindIconsEnabled(helpIcon, recaptureIcon, helpBtn, recaptureBtn, nextBtn);
	}

}
