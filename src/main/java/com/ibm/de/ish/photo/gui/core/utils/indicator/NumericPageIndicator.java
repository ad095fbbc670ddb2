package com.ibm.de.ish.photo.gui.core.utils.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the current page of a ViewPager as "n / total", n counted from 1.
 */
public class NumericPageIndicator extends TextView {

    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateText();
        }
    };

    public NumericPageIndicator(Context context) {
        super(context);
    }

    public NumericPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the indicator to the pager, whose adapter must be set. A pager bound before loses
     * this indicator's listener.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        updateText();
    }

    private void updateText() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            setText("");
            return;
        }
        int total = viewPager.getAdapter().getCount();
        int current = total == 0 ? 0 : viewPager.getCurrentItem() + 1;
        setText(current + " / " + total);
    }
}
