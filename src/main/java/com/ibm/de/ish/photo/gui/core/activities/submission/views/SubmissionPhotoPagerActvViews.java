/*
 * Finds the photo pager screen's view pager, toolbar and numeric page indicator in the given
 * activity and keeps references to them for the activity. initItem must run after the layout has
 * been set; until then, or when the activity is null, every getter returns null.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.views;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.utils.indicator.NumericPageIndicator;

public class SubmissionPhotoPagerActvViews {
    private Activity activity;
    private NumericPageIndicator pageIndicator;
    private ViewPager viewPager;
    private Toolbar toolbar;

    public SubmissionPhotoPagerActvViews(Activity activity) {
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
     * Initializes the different components of this view
     */
    public void initItem() {
        // With a null activity all lookups are skipped and the fields stay null instead of
        // throwing.
        if (activity != null) {
            viewPager = (ViewPager) activity.findViewById(R.id.detail_pager);
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            pageIndicator = (NumericPageIndicator) activity.findViewById(R.id.pager_indicator);
        }
    }
}
