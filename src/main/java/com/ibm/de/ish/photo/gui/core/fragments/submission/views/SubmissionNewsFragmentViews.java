/*
 * Collects the widgets of a news screen: an unread-messages label and a compound container that
 * bundles a list with its empty view. initItems fills these from the root view, and the list is
 * taken from the container rather than looked up by id.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.views;

import android.app.Activity;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyViewListView;

public class SubmissionNewsFragmentViews {
	private Activity			activity;
	private View				view;
	private EmptyViewListView	listView;
	private View				unreadMessagesView;
	private EmptyCompoundList	container;

	public SubmissionNewsFragmentViews(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public EmptyCompoundList getContainer() {
		return container;
	}

	public EmptyViewListView getListView() {
		return listView;
	}

	public View getUnreadMessagesView() {
		return unreadMessagesView;
	}

	public void initItems() {
		if (this.activity != null) {
			this.unreadMessagesView = this.view.findViewById(AppResources.ViewIds.unread_message_label);
			this.container = (EmptyCompoundList) this.view.findViewById(AppResources.ViewIds.container);
			// Without the container the list view stays null, because there is no other lookup for
			// it.
			if (this.container != null) {
				this.listView = this.container.getListView();
			}
		}
	}
}
