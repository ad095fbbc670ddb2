/*
 * Shows a submission's history as two pages, news and documents, in a ViewPager under a
 * radio-group tab bar. onCreate reads the correlation id, submission id and info type from the
 * launching intent and binds the views. It then sets up the toolbar and builds both fragments with
 * those values as arguments. Tab clicks set currentTab, and updateTabSelection moves the pager and
 * swaps the tab backgrounds to match. Other code can call refreshContent to make both pages reload
 * their data.
 */
package com.ibm.de.ish.photo.gui.core.activities.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.views.HistoryTabsDetailsActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.common.adapters.FragmentListPagerAdapter;
import com.ibm.de.ish.photo.gui.core.fragments.submission.documents.SubmissionDocumentsFragment;
import com.ibm.de.ish.photo.gui.core.fragments.submission.news.SubmissionNewsFragment;

import java.util.ArrayList;
import java.util.List;

public class HistoryTabsDetailsActv extends BaseCompactActivity {
    private HistoryTabsDetailsActvViews views;

    /**
     * Page positions in the pager; they must match the order in which setupFragments adds the two
     * fragments.
     */
    private final int newsTabIndex = 0;
    private final int documentsTabIndex = 1;
    /**
     * Starts at 0, so the news page and tab are selected when onCreate first calls
     * updateTabSelection.
     */
    private int currentTab;

    private int submissionId;
    private String correlationId;

    private List<Fragment> fragments;

    private int submissionInfoType;

    /**
     * When the intent carries no extras, the fields keep their defaults (null string, 0 for the
     * ints), and setupFragments passes those on to the fragments unchanged.
     */
    private void findViewStub() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            correlationId = extras.getString("EXTRA_CORRELATION_ID");
            submissionId = extras.getInt("EXTRA_SUBMISSION_ID");
            submissionInfoType = extras.getInt("EXTRA_SUBMISSION_INFO_TYPE");
        }

    }

    /**
     * Must run after setContentView, because the views holder looks up widgets in the inflated
     * layout; it also creates the empty list that setupFragments fills.
     */
    private void initViews() {
        views = new HistoryTabsDetailsActvViews(this);
        views.initItem();

        fragments = new ArrayList<>();
    }

    /**
     * Both fragments share one Bundle instance. The list order (news at 0, documents at 1) must
     * match newsTabIndex/documentsTabIndex and the get(0)/get(1) calls in refreshContent.
     */
    private void setupFragments() {
        // The keys are the same names read from the intent in findViewStub, so the fragments
        // receive the values exactly as they were launched.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_CORRELATION_ID", correlationId);
        bundle.putInt("EXTRA_SUBMISSION_ID", submissionId);
        bundle.putInt("EXTRA_SUBMISSION_INFO_TYPE", submissionInfoType);

        Fragment submissionNewsFragment = new SubmissionNewsFragment();
        Fragment submissionDocumentsFragment = new SubmissionDocumentsFragment();

        submissionNewsFragment.setArguments(bundle);
        submissionDocumentsFragment.setArguments(bundle);

        fragments.add(submissionNewsFragment);
        fragments.add(submissionDocumentsFragment);

        if (fragments != null) {
            fragments.clear();
            fragments.add(submissionNewsFragment);
            fragments.add(submissionDocumentsFragment);

        }

    }

    private void setupViewPager() {
        setupFragments();

        FragmentListPagerAdapter pageAdapter =
            new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        views.getViewPager().setAdapter(pageAdapter);
        // An offscreen limit equal to the page count (2 here) keeps the other page's fragment
        // alive, so switching tabs does not rebuild its view.
        views.getViewPager().setOffscreenPageLimit(fragments.size());
    }

    /**
     * Syncs the pager and the tab backgrounds with currentTab; an index other than 0 or 1 moves
     * the pager but leaves the backgrounds unchanged.
     */
    private void updateTabSelection() {
        if (views.getViewPager() != null) {
            views.getViewPager().setCurrentItem(currentTab);
        }
        if (currentTab == newsTabIndex) {
            views.getNewsTab().setBackgroundResource( AppResources.DrawableIds.history_tab_1_selected);
            views.getDocumentsTab().setBackgroundResource(AppResources.DrawableIds.history_tab_2_unselected);
        }
        if (currentTab == documentsTabIndex) {
            views.getNewsTab().setBackgroundResource( AppResources.DrawableIds.history_tab_1_unselected);
            views.getDocumentsTab().setBackgroundResource(AppResources.DrawableIds.history_tab_2_selected);
        }

    }

    private void setupTabListener() {
        // Radio ids other than tab_1 and tab_2 leave currentTab unchanged, but updateTabSelection
        // still runs and reapplies the current state.
        views.getTabGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == AppResources.ViewIds.tab_1) {
                    currentTab = newsTabIndex;
                } else if (checkedId == AppResources.ViewIds.tab_2) {
                    currentTab = documentsTabIndex;
                }
                updateTabSelection();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.history_tabs_details);

        // Order matters: the extras must be read before setupViewPager builds the fragment
        // arguments, and initViews must create the views and the list before setupActionBar and
        // setupViewPager use them.
        findViewStub();
        initViews();
        setupActionBar();
        setupViewPager();
        setupTabListener();
        // Applies the initial selection (news) after the pager has its adapter, so setCurrentItem
        // has pages to move to.
        updateTabSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Calls getDataContent(false) on both pages and relies on the fixed positions set in
     * setupFragments. A null pager or an empty list skips the call, and the instanceof checks skip
     * any entry of another type.
     */
    public void refreshContent() {
        if (views.getViewPager() != null &&
                fragments != null && !fragments.isEmpty()) {
            if (fragments.get(0) instanceof SubmissionNewsFragment) {
                ((SubmissionNewsFragment) fragments.get(0)).getDataContent(false);
            }

            if (fragments.get(1) instanceof SubmissionDocumentsFragment) {
                ((SubmissionDocumentsFragment) fragments.get(1)).getDataContent(false);
            }
        }

    }

    /**
     * Public, but it reads the toolbar from views, so it can only run after initViews.
     */
    public void setupActionBar() {
        setSupportActionBar(views.getToolbar());
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, views.getToolbar(), false);

            String title =
                getString(AppResources.StringIds.history_screen_submission_details_toolbar_title);
            ToolbarHelper.getInstance().setTitle(views.getToolbar(), title);

            // Toolbar: Left action button
            ToolbarHelper.getInstance().setLeftButtonVisibility(views.getToolbar(), View.VISIBLE);

            // Toolbar: Right action button
        ToolbarHelper.getInstance().hideRightActions(views.getToolbar(), View.INVISIBLE);
        }
    }

}
