/*
 * Builds the help list from resource arrays: one item per label, taking its icon from the icon
 * array, plus an about-app entry appended at the end when AppConfig enables it. Tapping a label
 * opens the URL at the same index in a web view through UiUtils, with a margin when the margin
 * array says so; tapping the appended entry launches AboutApp. List positions map directly to
 * array indices, so labels, urls and margins must share one order, and urls needs at least as many
 * entries as labels.
 */
package com.ibm.de.ish.photo.gui.core.activities.helpscreen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.helpscreen.adapter.HelpItemAdapter;
import com.ibm.de.ish.photo.gui.core.activities.helpscreen.model.HelpListModel;
import com.ibm.de.ish.photo.gui.core.activities.helpscreen.views.HelpActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpActv extends BaseCompactActivity {

    private HelpItemAdapter adapter;
    private ActionBar actionBar;
    private HelpActvViews helpViews;
    private List<HelpListModel> helpItems;
    private int[] margins;
    private String[] labels;
    private TypedArray icons;
    private String[] urls;

    /**
     * The icon TypedArray is recycled right after loadItems copies the resource ids out, because
     * the items keep only int ids and not the array.
     */
    private void findViewStub() {
        helpViews = new HelpActvViews(this);
        helpViews.initItems();

        labels = getResources().getStringArray(AppResources.ArrayIds.help_actv_list_labels);
        urls = getResources().getStringArray(AppResources.ArrayIds.help_actv_urls);
        margins = getResources().getIntArray(AppResources.ArrayIds.help_actv_margin);
        icons = getResources().obtainTypedArray(AppResources.ArrayIds.help_actv_list_icons);

        loadItems();
        icons.recycle();
    }

    /**
     * Null margins and out-of-range positions count as no margin; for example, margins {0, 1}
     * gives a margin at position 1 only, and none at 0 or 2.
     */
    private boolean hasMargin(int position) {
        return ((margins != null) && (position >= 0) && (position < margins.length) && (margins[position] != 0));
    }

    private void initToolbar() {
        setSupportActionBar(helpViews.getToolbar());
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, helpViews.getToolbar(), false);
            ToolbarHelper.getInstance().setTitle(helpViews.getToolbar(), getResources().getString(AppResources.StringIds.help_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(helpViews.getToolbar(), View.VISIBLE);
        }
    }

    private void launchActivity(Class targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
        overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
    }

    private void loadItems() {
        helpItems = new ArrayList<>();

        // When icon entry i is missing, getResourceId returns -(i + 1): a missing first entry
        // gives -1 and a missing third gives -3, so each missing icon gets its own negative value
        // instead of a resource id.
        for (int i = 0; i < labels.length; i++) {
            String currentLabel = labels[i];
            helpItems.add(new HelpListModel(currentLabel, icons.getResourceId(i, -(i + 1))));
        }

        // The about item lands at index labels.length, which is how onHelpItemSelected recognizes
        // it.
        if (AppConfig.isAboutAppScreenEnabled()) {
            helpItems.add(new HelpListModel(getString(AppResources.StringIds.about_app), AppResources.DrawableIds.list_icon_about_the_app));
        }
    }

    private void onHelpItemSelected(int position) {
        // Position labels.length can be tapped only when the about item was appended; all lower
        // positions index into labels and urls.
        if (position == labels.length) {
            //about the app
            launchActivity(AboutApp.class);
        } else {
            UiUtils.getInstance().openWebViewWithMargin(this, labels[position], urls[position], false, hasMargin(position));
        }
    }

    /**
     * On the first call, creates the adapter and sets the selector before attaching it. On later
     * calls, the existing adapter receives the current items.
     */
    private void bindAdapter() {
        if (helpViews.getListView().getAdapter() == null) {
            adapter = new HelpItemAdapter(this, helpItems);
            helpViews.getListView().setSelector(getListSelector());
            helpViews.getListView().setAdapter(adapter);
        } else {
            adapter.updateAdapter(helpItems);
        }
    }

    private void setItemClickListener() {
        helpViews.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpActv.this.onHelpItemSelected(position);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.help_actv);
        findViewStub();
        initToolbar();
        bindAdapter();
        setItemClickListener();
    }
}
