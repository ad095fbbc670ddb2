/*
 * Exercises the OAuth token screen against the stub server. Calling the URL before any token is
 * fetched ends in an "ERROR 401" dialog, and btn_get_token then fills et_token. The same call then
 * reports "OK". The order matters, because the second call can only pass once the token field
 * holds a value.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Test OAuth token from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TestOAuthTokenJobTest {

    @Test
    public void testOAuthTokenIsRefusedWithoutATokenAndAcceptedWithTheIssuedOne() throws Exception {
        AppHost host = ServiceJobs.services();
        host.clickListItem(R.id.lv_service, "OAuth-Token testen");
        host.runUntilScreen(TestOAuthTokenActv.class, 10_000);
        host.click(R.id.btn_access_url);
        host.runUntil("the request status", 10_000, () -> "ERROR 401".equals(host.dialogMessage()));
        // The status dialog is dismissed first so that the next poll reads the new status and not
        // the old one.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.btn_get_token);
        // A non-empty field is the only sign the token arrived, and up to 20 seconds are allowed
        // for the round trip.
        host.runUntil("the token", 20_000, () -> host.text(R.id.et_token).length() > 0);
        host.click(R.id.btn_access_url);
        host.runUntil("the request status", 10_000, () -> "OK".equals(host.dialogMessage()));
    }
}
