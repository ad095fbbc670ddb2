/*
 * Opens "Meine Versichertennummer" from the Services list and checks that the screen shows exactly
 * 12345678, as text.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;

import com.ibm.de.ish.photo.gui.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** My VSNR from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyVsnrJobTest {

    @Test
    public void myVsnrShowsTheRegisteredNumber() throws Exception {
        AppHost host = ServiceJobs.services();
        host.clickListItem(R.id.lv_service, "Meine Versichertennummer");
        host.runUntilScreen(MyVsnrActv.class, 10_000);
        // The comparison is of exact text, so any added spacing or formatting would fail it.
        assertEquals("12345678", host.text(R.id.vsnr_number));
    }
}
