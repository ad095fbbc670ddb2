/*
 * Finds the expandable list of a documents screen in the given root view and removes its default
 * group and child indicator drawables; getListView returns null until initItems has run with a
 * non-null activity.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.views;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class SubmissionDocumentsFragmentViews {
    private Activity	activity;
    private View		view;
    private ExpandableListView listView;

    public SubmissionDocumentsFragmentViews(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public ExpandableListView getListView() {
        return listView;
    }

    public void initItems() {
        if (this.activity != null) {
            this.listView = (ExpandableListView) this.view.findViewById(AppResources.ViewIds.listview);
            //Remove group and child indicator
            listView.setGroupIndicator(null);
            listView.setChildIndicator(null);
        }
    }
}
