/*
 * Holds the toolbar, the pager and the numeric page indicator of the document view screen, looked
 * up once from the activity's current layout. The getters return null until initItem has run, and
 * also when the activity given was null.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.documents.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.indicator.NumericPageIndicator;

public class DocumentViewActvViews {
    private Activity activity;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private NumericPageIndicator pageIndicator;

    public DocumentViewActvViews(Activity activity) {
        this.activity = activity;
    }

    public NumericPageIndicator getPageIndicator() {
        return pageIndicator;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Must be called after the activity has set its content view; otherwise findViewById returns
     * null and the fields stay null.
     */
    public void initItem() {
        if (activity != null) {
            toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
            viewPager = (ViewPager) activity.findViewById(AppResources.ViewIds.viewpager);
            pageIndicator =
                (NumericPageIndicator) activity.findViewById(AppResources.ViewIds.pager_indicator);
        }
    }
}
