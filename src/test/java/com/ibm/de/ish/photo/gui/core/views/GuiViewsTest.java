package com.ibm.de.ish.photo.gui.core.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.de.ish.photo.gui.core.utils.indicator.NumericPageIndicator;
import com.ibm.de.ish.photo.gui.core.views.switchsilent.AppSilentCheckbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rules of the view classes that registration (password box) and the photo pagers rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuiViewsTest {

    /** Registration step one re-checks the box from its dialog without reopening the dialog. */
    @Test
    public void checkboxSetFromCodeDoesNotFireItsListenerButUserChangesDo() {
        AppSilentCheckbox box = new AppSilentCheckbox(RuntimeEnvironment.getApplication());
        AtomicInteger calls = new AtomicInteger();
        box.setOnCheckedChangeListener((button, checked) -> calls.incrementAndGet());

        box.setCheckedProgrammatically(true);
        assertTrue(box.isChecked());
        assertEquals(0, calls.get());

        box.setChecked(false);
        assertEquals(1, calls.get());
    }

    /** The page indicator counts from 1 and, rebound to another pager, follows only that one. */
    @Test
    public void pageIndicatorShowsPageOfTotalAndFollowsOnlyTheLastPager() {
        Application app = RuntimeEnvironment.getApplication();
        NumericPageIndicator indicator = new NumericPageIndicator(app);
        ViewPager first = pager(app, 3);
        ViewPager second = pager(app, 5);

        indicator.setViewPager(first);
        assertEquals("1 / 3", indicator.getText().toString());
        first.setCurrentItem(2, false);
        assertEquals("3 / 3", indicator.getText().toString());

        indicator.setViewPager(second);
        assertEquals("1 / 5", indicator.getText().toString());
        first.setCurrentItem(0, false);
        assertEquals("1 / 5", indicator.getText().toString());
    }

    private static ViewPager pager(Application app, final int pages) {
        ViewPager pager = new ViewPager(app);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }
}
