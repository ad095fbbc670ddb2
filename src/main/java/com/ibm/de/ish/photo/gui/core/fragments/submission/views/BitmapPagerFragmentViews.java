/*
 * Looks up the touch-enabled image view inside a pager page's container so a bitmap can be shown
 * in it; initItems must run first, or getImage returns null.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.views;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.views.imageview.TouchImageView;

public class BitmapPagerFragmentViews {
	private Activity		activity;
	private ViewGroup		container;
	private TouchImageView	image;

	public BitmapPagerFragmentViews(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
	}

	/**
	 * Exposes the TouchImageView under its ImageView supertype.
	 */
	public ImageView getImage() {
		return image;
	}

	public void initItems() {
		if (this.activity != null) {
			this.image = (TouchImageView) this.container.findViewById(AppResources.ViewIds.imageView);
		}
	}
}
