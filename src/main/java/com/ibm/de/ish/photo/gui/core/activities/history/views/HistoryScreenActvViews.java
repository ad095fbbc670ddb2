package com.ibm.de.ish.photo.gui.core.activities.history.views;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyViewListView;

/**
 * Holds the views of the history screen: the list with its no-data view and pull-to-refresh
 * layout, and the upload status bar (normal, working, error) with its reupload button. Every
 * getter returns null until initItems has run against history_screen_actv.
 */
public class HistoryScreenActvViews {

    private Activity activity;
    private Toolbar toolbar;
    private EmptyCompoundList container;
    private EmptyViewListView listView;
    private View noData;
    private SwipeRefreshLayout pullLayout;
    private View containerStatusNormal;
    private View containerStatusWorking;
    private View containerStatusError;
    private View workingIndicator;
    private View reuploadButton;

    public HistoryScreenActvViews(Activity activity) {
        this.activity = activity;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public EmptyViewListView getListView() {
        return listView;
    }

    public View getNoData() {
        return noData;
    }

    public SwipeRefreshLayout getPullLayout() {
        return pullLayout;
    }

    public View getContainerStatusNormal() {
        return containerStatusNormal;
    }

    public View getContainerStatusWorking() {
        return containerStatusWorking;
    }

    public View getContainerStatusError() {
        return containerStatusError;
    }

    public View getWorkingIndicator() {
        return workingIndicator;
    }

    public View getReuploadButton() {
        return reuploadButton;
    }

    /**
     * Call only after the content view is set.
     */
    public void initItems() {
        if (activity != null) {
            toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
            noData = activity.findViewById(AppResources.ViewIds.no_data);
            container = (EmptyCompoundList) activity.findViewById(AppResources.ViewIds.container);
            pullLayout = (SwipeRefreshLayout) activity.findViewById(AppResources.ViewIds.pull_layout);
            containerStatusNormal = activity.findViewById(AppResources.ViewIds.container_status_normal);
            containerStatusWorking = activity.findViewById(AppResources.ViewIds.container_status_working);
            containerStatusError = activity.findViewById(AppResources.ViewIds.container_status_error);
            workingIndicator = activity.findViewById(AppResources.ViewIds.working_indicator);
            reuploadButton = activity.findViewById(AppResources.ViewIds.reupload_btn);

            // The list view is taken from inside the container.
            if (container != null) {
                listView = container.getListView();
            }
        }
    }
}
