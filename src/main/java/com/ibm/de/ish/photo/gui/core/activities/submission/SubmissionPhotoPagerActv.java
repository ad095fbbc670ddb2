/*
 * Shows the photos of one document group in a swipeable pager, starting at a position passed in
 * the intent. onCreate reads the extras, builds the views and two empty lists, sets up the
 * toolbar, and then loadPhotos starts an asynchronous fetch and attaches an adapter backed by the
 * fragments list. On success the photos are turned into fragments in that same list, the adapter
 * is refreshed, and the pager jumps to the chosen page. The progress dialog shown in loadPhotos is
 * hidden on both success and failure.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.submission.views.SubmissionPhotoPagerActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.common.adapters.FragmentListPagerAdapter;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.fragments.submission.PhotoFragment;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.PhotosCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to show detailed photos in a pager.
 */
public class SubmissionPhotoPagerActv extends BaseCompactActivity {

    /* models */
    private List<Photo> photos;

    /* fragments */
    private ArrayList<Fragment> fragments;

    /* views */
    private SubmissionPhotoPagerActvViews views;
    private FragmentListPagerAdapter pagerAdapter;

    /*containers*/
    private String docReferenceId;

    /* position tracking */
    private int selectedPosition;

    /**
     * Reads the selected position and the document reference id from the intent extras.
     */
    private void findViewStub() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the extra is missing, and getString yields null; without any
            // extras, both fields keep their defaults of 0 and null.
            selectedPosition = extras.getInt("EXTRA_SELECTED_POSITION");
            docReferenceId = extras.getString("EXTRA_DOC_REFERENCE_ID");
        }
    }

    /**
     * Initializes views and fields
     */
    private void initViews() {
        views = new SubmissionPhotoPagerActvViews(this);
        views.initItem();

        // This list instance is handed to the adapter, so fragments added later appear after
        // notifyDataSetChanged without creating a new adapter.
        fragments = new ArrayList<>();
        photos = new ArrayList<>();
    }

    /**
     * Initializes the toolbar
     */
    private void setupToolbar() {
        setSupportActionBar(views.getToolbar());
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, views.getToolbar(), false);
            ToolbarHelper.getInstance().setTitle(views.getToolbar(), getString(AppResources.StringIds.pager_screen_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(views.getToolbar(), View.VISIBLE);
            ToolbarHelper.getInstance().hideRightActions(views.getToolbar(), View.INVISIBLE);
        }
    }

    /**
     * Loads the photos of a specific group and displays them in a pager element.
     */
    private void loadPhotos() {
        showProgressDialog(getString(AppResources.StringIds.loading));
        // docReferenceId selects the group whose photos, with content, are fetched; it is null
        // when the intent carried no such extra.
        PhotoSDK.getInstance().getPhotosFromGroupWithContent(docReferenceId, new PhotosCallback() {
            @Override
            public void onSuccess(Response<List<Photo>> success) {
                // A null response or body keeps the empty list from initViews, so the pager shows
                // no pages.
                if (success != null && success.getBody() != null) {
                    photos = success.getBody();
                }
                showPager();
            }

            @Override
            public void onFailure(PhotoSdkException error) {
                hideProgressDialog();
                ErrorHandler.getInstance().handleSdkException(SubmissionPhotoPagerActv.this, error);
            }
        });
        // The adapter is built over the fragments list, which is still empty here and is filled in
        // showPager.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        views.getViewPager().setAdapter(pagerAdapter);
    }

    /**
     * Initialize and display pager
     */
    private void showPager() {
        createFragments();
        pagerAdapter.notifyDataSetChanged();
        // selectedPosition indexes the fragments, not the photos: for three photos where the
        // second has no content, position 1 shows the third photo; false jumps without a scroll
        // animation.
        views.getViewPager().setCurrentItem(selectedPosition, false);
        // Binds the indicator only after the adapter holds the pages, so it can reflect the page
        // count.
        views.getPageIndicator().setViewPager(views.getViewPager());
        pagerAdapter.notifyDataSetChanged();
        hideProgressDialog();
    }

    /**
     * Creates suitable fragments for the detailed pager view.
     */
    private void createFragments() {
        // Photos whose content is null get no page.
        for (Photo photo : photos) {
            byte[] image = photo.getContentAsByte();
            if (image != null) {
                PhotoFragment fragment = new PhotoFragment(image);
                fragments.add(fragment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before loadPhotos because it needs docReferenceId, and views are created
        // before the toolbar and the pager use them.
        setContentForActivity(AppResources.LayoutIds.submission_photo_pager);
        findViewStub();
        initViews();
        setupToolbar();
        loadPhotos();
    }
}
