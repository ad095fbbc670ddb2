/*
 * Adds a single contact-and-support entry to a service list. When an id is selected, it opens a
 * web view with the support title and URL from string resources, and it ignores every other id.
 */
package de.torrato.ish.photo.gui.core.activities.service.extension;

import android.app.Activity;
import android.content.Context;

import com.ibm.de.ish.photo.gui.core.activities.service.model.ServiceListModel;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;

import java.util.ArrayList;

public class ServiceExtension {

	/**
	 * Links the list entry to its case in itemSelection, so both must use this same constant.
	 */
	static final String CONTACT_AND_SUPPORT = "CONTACT_AND_SUPPORT";

	public static void addContactArrayList(Context context, ArrayList<ServiceListModel> arrayList) {

		arrayList.add(new ServiceListModel(context.getString(com.ibm.de.ish.photo.gui.core.AppResources.StringIds.service_actv_contact_and_support), com.ibm.de.ish.photo.gui.core.AppResources.DrawableIds.list_icon_support, CONTACT_AND_SUPPORT));
	}

	public static void itemSelection(Activity activity, String id) {
		// A switch on a String throws NullPointerException for a null id.
		switch (id) {
		case CONTACT_AND_SUPPORT:
			UiUtils.getInstance().openWebView(activity, activity.getResources().getString(com.ibm.de.ish.photo.gui.core.AppResources.StringIds.service_actv_support_toolbar_title), activity.getResources().getString(com.ibm.de.ish.photo.gui.core.AppResources.StringIds.support_url), false);
			break;
		default:
		}
	}
}
