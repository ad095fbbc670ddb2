/*
 * Finds the submission screen's toolbar, its photo, scan and submit buttons with their labels, and
 * the expandable list held inside an empty-view container, keeping them for the activity.
 * setupItems must run after the layout has been set; until then every getter returns null. The
 * list's group and child indicators are cleared so that its rows show no default expand
 * indicators.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.views;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyCompoundExpandableList;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyViewExpandableList;

public class SubmissionScreenActvViews {
    private Activity activity;
    private TextView photoBtnTxt;
    private TextView barcodeBtnTxt;
    private TextView submitBtnTxt;
    private LinearLayout scanBtn;
    private LinearLayout photoBtn;
    private LinearLayout submitBtn;
    private EmptyCompoundExpandableList container;
    private EmptyViewExpandableList listView;
    private Toolbar toolbar;

    public SubmissionScreenActvViews(Activity activity) {
        this.activity = activity;
    }

    public TextView getBarcodeBtnTxt() {
        return barcodeBtnTxt;
    }

    public EmptyCompoundExpandableList getContainer() {
        return container;
    }

    public EmptyViewExpandableList getListView() {
        return listView;
    }

    public LinearLayout getPhotoBtn() {
        return photoBtn;
    }

    public TextView getPhotoBtnTxt() {
        return photoBtnTxt;
    }

    public LinearLayout getScanBtn() {
        return scanBtn;
    }

    public LinearLayout getSubmitBtn() {
        return submitBtn;
    }

    public TextView getSubmitBtnTxt() {
        return submitBtnTxt;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Finds the different views of this screen
     */
    public void setupItems() {
        // A null activity skips every lookup, leaving all fields null.
        if (activity != null) {
            photoBtn = (LinearLayout) activity.findViewById(R.id.photo_btn);
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            scanBtn = (LinearLayout) activity.findViewById(R.id.scann_btn);
            submitBtn = (LinearLayout) activity.findViewById(R.id.submit_btn);
            // The list is not looked up by id; it is taken from this container, which holds it.
            container = (EmptyCompoundExpandableList) activity.findViewById(R.id.container);
            photoBtnTxt = (TextView) activity.findViewById(R.id.photo_btn_txt);
            barcodeBtnTxt = (TextView) activity.findViewById(R.id.barcode_btn_txt);
            submitBtnTxt = (TextView) activity.findViewById(R.id.submit_btn_txt);
            if (container != null) {
                listView = container.getListView();
            }
            // Requires the container to exist in the layout, since listView is only assigned when
            // the container was found.
            listView.setGroupIndicator(null);
            listView.setChildIndicator(null);
        }
    }
}
