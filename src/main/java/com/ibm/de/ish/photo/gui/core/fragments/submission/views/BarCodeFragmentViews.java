/*
 * Holds references to the widgets of a barcode-submission layout so a fragment can look them up
 * once and reach them through getters. The constructor only stores the activity and the root view.
 * initItems then finds each widget by id inside that root view, and every getter returns null
 * until it has run. The lookup is skipped entirely when the activity is null, which also leaves
 * every widget null. The widgets form groups: a header with title, news button and message
 * indicator; containers for the data and no-data states; support and object containers with their
 * metadata panes; a key-value section; and a memo text field.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class BarCodeFragmentViews {
    /**
     * Only checked for null in initItems, where it decides whether any lookup happens at all.
     */
    private Activity	activity;
    /**
     * Root of the inflated layout; every lookup searches this view's hierarchy, so an id outside
     * it yields null.
     */
    private View		view;


    //News button
    private TextView						title;
    private Button							newsButton;
    private ImageView						messageIndicator;

    //Data
    private LinearLayout					containerData;
    private LinearLayout					containerNoData;

    //Receipt container
    private LinearLayout					containerSupport;
    private LinearLayout					containerObject;

    //Data container
    private LinearLayout					containerSupportMetadata;
    private LinearLayout					containerObjectMetadata;

    //Attributes-Value pairs
    private TextView						titleKeyValues;
    private LinearLayout					containerKeyValues;
    private LinearLayout					containerKeyValuesContent;

	//Free text field
    private TextView 						noteMemo;

    public BarCodeFragmentViews(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public LinearLayout getContainerData() {
        return containerData;
    }

    public LinearLayout getContainerKeyValues() {
        return containerKeyValues;
    }

    public LinearLayout getContainerKeyValuesContent() {
        return containerKeyValuesContent;
    }

    public LinearLayout getContainerNoData() {
        return containerNoData;
    }

    public LinearLayout getContainerObject() {
        return containerObject;
    }

    public LinearLayout getContainerObjectMetadata() {
        return containerObjectMetadata;
    }

    public LinearLayout getContainerSupport() {
        return containerSupport;
    }

    public LinearLayout getContainerSupportMedatatada() {
        return containerSupportMetadata;
    }

    public ImageView getMessageIndicator() {
        return messageIndicator;
    }

    public Button getNewsBtn() {
        return newsButton;
    }

	public TextView getNoteMemo() { return noteMemo;}

    public TextView getTitleKeyValues() {
        return titleKeyValues;
    }

    public TextView getTitleTxt() {
        return title;
    }

    /**
     * Must run after the layout has been inflated into view and before any getter is used. Each
     * cast assumes the id belongs to a widget of that type, and an id missing from the layout just
     * leaves its field null.
     */
    public void initItems() {
        if (this.activity != null) {
            newsButton = (Button) this.view.findViewById(AppResources.ViewIds.news_btn);
            messageIndicator = (ImageView) this.view.findViewById(AppResources.ViewIds.message_indicator);
            title = (TextView) this.view.findViewById(AppResources.ViewIds.title);
            containerData = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_data);
            containerNoData = (LinearLayout) this.view.findViewById(AppResources.ViewIds.no_data);
            containerSupport = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_support);
            containerObject = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_object);
            containerSupportMetadata = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_support_metadata);
            containerObjectMetadata = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_object_metadata);
            titleKeyValues = (TextView) this.view.findViewById(AppResources.ViewIds.title_key_values);
            containerKeyValues = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_key_values);
            containerKeyValuesContent = (LinearLayout) this.view.findViewById(AppResources.ViewIds.container_key_values_content);
			noteMemo = (TextView) this.view.findViewById(AppResources.ViewIds.text_note_memo);
        }
    }
}
