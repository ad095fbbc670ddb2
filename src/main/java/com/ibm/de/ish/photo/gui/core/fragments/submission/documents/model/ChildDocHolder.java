/*
 * Holds the views of one document row, namely its title, indicator, and the photo, metadata, note
 * and support-metadata containers with their arrows, so callers can reach them without looking
 * them up again. Every field is public and has a getter, but only the two arrows, the
 * support-metadata container and the parent have setters; the other fields are assigned directly.
 * Nothing is created here, so each field stays null until a caller stores a view in it.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.documents.model;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChildDocHolder
{
	public LinearLayout parent;

	public TextView title;

	public ImageView indicator;

	public LinearLayout containerPhotos;

	public LinearLayout containerMetadata;

	public FrameLayout containerMetadataArrow;

	public FrameLayout containerPhotoArrow;

	public LinearLayout containerNote;

	public LinearLayout containerSupportMetadata;

	/**
	 * Leaves every view reference null; whoever builds the row must fill the fields before the
	 * getters return usable views.
	 */
	public ChildDocHolder() {

	}

	public LinearLayout getContainerMetadata()
	{
		return containerMetadata;
	}

	public FrameLayout getContainerMetadataArrow()
	{
		return containerMetadataArrow;
	}

	public LinearLayout getContainerNote()
	{
		return containerNote;
	}

	public FrameLayout getContainerPhotoArrow()
	{
		return containerPhotoArrow;
	}

	public LinearLayout getContainerPhotos()
	{
		return containerPhotos;
	}

	public LinearLayout getContainerSupportMetadata()
	{
		return containerSupportMetadata;
	}

	public ImageView getIndicator()
	{
		return indicator;
	}

	public LinearLayout getParent()
	{
		return parent;
	}

	public TextView getTitle()
	{
		return title;
	}

	public void setContainerMetadataArrow(FrameLayout containerMetadataArrow)
	{
		this.containerMetadataArrow = containerMetadataArrow;
	}

	public void setContainerPhotoArrow(FrameLayout containerPhotoArrow)
	{
		this.containerPhotoArrow = containerPhotoArrow;
	}

	public void setContainerSupportMetadata(LinearLayout containerSupportMetadata)
	{
		this.containerSupportMetadata = containerSupportMetadata;
	}

	public void setParent(LinearLayout parent)
	{
		this.parent = parent;
	}
}
