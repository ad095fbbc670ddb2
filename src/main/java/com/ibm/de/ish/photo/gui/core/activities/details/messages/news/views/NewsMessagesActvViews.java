/*
 * Collects the views of the news-messages screen from a host activity: toolbar, subject and
 * message labels, resubmission button, a no-data container, and an EmptyCompoundList whose inner
 * list view is exposed on its own. Getters return null until initItems runs after the layout is in
 * place, and stay null when the activity is null.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news.views;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyViewListView;

public class NewsMessagesActvViews {

    private Activity activity;
    private Button reSubmissionBtn;
    private EmptyCompoundList container;
    private EmptyViewListView listView;
    private TextView longMsg;
    private TextView subject;
    private LinearLayout containerNoData;
    private Toolbar toolbar;

    public NewsMessagesActvViews(Activity activity) {
        this.activity = activity;
    }

    public EmptyCompoundList getContainer() {
        return container;
    }

    public LinearLayout getContainerNoData() {
        return containerNoData;
    }

    public EmptyViewListView getListView() {
        return listView;
    }

    public TextView getLongMsg() {
        return longMsg;
    }

    public Button getReSubmissionBtn() {
        return reSubmissionBtn;
    }

    public TextView getSubject() {
        return subject;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Lookups go by id in the activity's current layout, so calling this before the content view
     * is set leaves every field null.
     */
    public void initItems() {
        if (activity != null) {
            toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
            subject = (TextView) activity.findViewById(AppResources.ViewIds.subject_label);
            longMsg = (TextView) activity.findViewById(AppResources.ViewIds.long_msg_label);
            reSubmissionBtn = (Button) activity.findViewById(AppResources.ViewIds.reSubmission_btn);

            containerNoData = (LinearLayout) activity.findViewById(AppResources.ViewIds.no_data);
            // The list container is a custom view type, so the layout must declare this id with
            // EmptyCompoundList or the cast throws.
            container = (EmptyCompoundList) activity.findViewById(AppResources.ViewIds.container);

            // The list view is taken from the container instead of being looked up by id, so it
            // stays null when the layout has no container view.
            if (container != null) {
                listView = container.getListView();
            }
        }
    }
}
