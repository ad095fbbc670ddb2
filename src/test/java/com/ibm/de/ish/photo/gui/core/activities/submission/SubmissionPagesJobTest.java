/*
 * Takes two pictures in one scanner session, with add_page between the reviews, and checks that
 * finish yields one document holding two photos. Clicking the second grid cell opens
 * SubmissionPhotoPagerActv at index 1. Its adapter must hold both pages, and the second page's
 * image must be loaded. After rotate() recreates the screen, the new pager must again report two
 * pages.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** A document of two pages (the scanner's "add page"), shown in the photo pager from the submission's list, also after the phone is turned. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class SubmissionPagesJobTest {

    @Test
    public void addedPageJoinsTheDocumentAndThePagerShowsBoth() throws Exception {
        AppHost host = new AppHost();
        PhotoSubmissionJobTest.openScanner(host);
        PhotoSubmissionJobTest.takePicture(host);
        PhotoSubmissionJobTest.review(host);
        // add_page leads back to the camera, so the next picture joins the same document instead
        // of starting a new one.
        host.click(R.id.add_page_container);
        PhotoSubmissionJobTest.takePicture(host);
        PhotoSubmissionJobTest.review(host);
        ExpandableListAdapter list = PhotoSubmissionJobTest.finish(host);
        assertEquals(1, list.getGroupCount());
        assertEquals(2, ((BoSupportingDocument) list.getGroup(0)).getPhotos().size());

        GridView grid = host.currentActivity().findViewById(R.id.gridView);
        // Position 1 is the second page, and the pager is expected to open on it.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        host.runUntilScreen(SubmissionPhotoPagerActv.class, 10_000);
        ViewPager pager = (ViewPager) host.view(R.id.detail_pager);
        // The page count is polled because the adapter fills asynchronously after the screen
        // opens.
        host.runUntil("the pages", 10_000, () -> pager.getAdapter().getCount() == 2);
        host.advance(500);
        assertEquals(1, pager.getCurrentItem());
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // A non-null drawable shows the page's image was actually loaded into its view.
        assertNotNull(((ImageView) shown.getView().findViewById(R.id.imageView)).getDrawable());

        // Turning the phone recreates the pager's page fragments from the saved state.
        assertTrue(host.rotate() instanceof SubmissionPhotoPagerActv);
        // Looked up again because rotation replaces the screen, and the old pager reference
        // belongs to the destroyed one.
        ViewPager turned = (ViewPager) host.view(R.id.detail_pager);
        host.runUntil("the pages after turning", 10_000, () -> turned.getAdapter() != null && turned.getAdapter().getCount() == 2);
    }
}
