/*
 * Gathers the views of the two-tab history details screen: a toolbar, a non-swipeable view pager,
 * and a radio group holding the news and documents radio buttons. initItem must be called once the
 * layout is set; until then, or when the activity is null, every getter returns null.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.views.viewpager.NonSwipeableViewPager;

public class HistoryTabsDetailsActvViews {

    private Activity activity;
    private RadioButton newsTab;
    private RadioButton documentsTab;
    private RadioGroup tabGroup;
    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;

    public HistoryTabsDetailsActvViews(Activity activity) {
        this.activity = activity;
    }

    public RadioButton getNewsTab() {
        return newsTab;
    }

    public RadioButton getDocumentsTab() {
        return documentsTab;
    }

    public RadioGroup getTabGroup() {
        return tabGroup;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns the pager as its ViewPager base type, so callers see only the ViewPager API.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The layout must supply tab_1 as the news tab and tab_2 as the documents tab; each cast
     * throws if the found view has another type.
     */
    public void initItem() {
        if (activity != null) {
            toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
            viewPager = (NonSwipeableViewPager) activity.findViewById(AppResources.ViewIds.viewpager);
            tabGroup = (RadioGroup) activity.findViewById(AppResources.ViewIds.tab_group);
            newsTab = (RadioButton) activity.findViewById(AppResources.ViewIds.tab_1);
            documentsTab = (RadioButton) activity.findViewById(AppResources.ViewIds.tab_2);
        }
    }
}
