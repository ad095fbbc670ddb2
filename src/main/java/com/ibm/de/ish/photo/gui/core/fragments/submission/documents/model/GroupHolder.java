/*
 * Keeps the views of one group header together: its container, folder-metadata container, divider,
 * title and arrow. All fields are public and have getters, and every one except the
 * folder-metadata container has a setter, so that one can only be assigned directly.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.documents.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GroupHolder
{
	public LinearLayout containerGroup;

	public LinearLayout containerFolderMetadata;

	public View divider;

	public TextView title;

	public ImageView arrow;

	/**
	 * All references start as null until a caller assigns the header's views.
	 */
	public GroupHolder()
	{
	}

	public ImageView getArrow()
	{
		return arrow;
	}

	public LinearLayout getContainerFolderMetadata()
	{
		return containerFolderMetadata;
	}

	public LinearLayout getContainerGroup()
	{
		return containerGroup;
	}

	public View getDivider()
	{
		return divider;
	}

	public TextView getTitle()
	{
		return title;
	}

	public void setArrow(ImageView arrow)
	{
		this.arrow = arrow;
	}

	public void setContainerGroup(LinearLayout containerGroup)
	{
		this.containerGroup = containerGroup;
	}

	public void setDivider(View divider)
	{
		this.divider = divider;
	}

	public void setTitle(TextView title)
	{
		this.title = title;
	}

}
