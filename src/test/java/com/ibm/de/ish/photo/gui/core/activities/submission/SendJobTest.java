/*
 * Scans one page, then submits twice. The first submit runs with the active network cleared and
 * expects the "Keine Internetverbindung." dialog, the submission still listed and nothing received
 * by the stub. The second runs with the saved network restored and expects the History screen, a
 * decodable uploaded PNG larger than 100 px on each side, and a first request describing one page
 * with no rescan. network() swaps the shadowed connectivity state and broadcasts the change so the
 * app is told.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListAdapter;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;
import stubserver.StubServer;

/**
 * Sending a submission with a scanned page: submitted without a network it stays unsent with the
 * code's message; with the network back the server decrypts and keeps the uploaded PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class SendJobTest {

    @Test
    public void sentSubmissionUploadsThePageToTheServer() throws Exception {
        AppHost host = new AppHost();
        ExpandableListAdapter list = PhotoSubmissionJobTest.scanOnePage(host);
        StubServer server = AppHost.server();
        // The phone loses its network (flight mode) and the user submits: nothing is sent.
        NetworkInfo online = network(host, null);
        host.click(R.id.submit_btn);
        host.runUntil("the message", 20_000, () -> host.dialogMessage() != null);
        assertEquals("Keine Internetverbindung.", host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.currentActivity() instanceof SubmissionScreenActv);
        // The submission is still listed with one document after the refusal.
        assertEquals(1, list.getGroupCount());
        // An empty request log proves the offline tap sent nothing.
        assertTrue(server.receivedRequests().isEmpty());
        network(host, online);
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        // Reaching History alone does not prove the upload, so the stub's uploaded documents are
        // polled until one is there.
        host.runUntil("the upload", 30_000, () -> !server.uploadedDocuments().isEmpty());
        byte[] png = server.uploadedDocuments().values().iterator().next();
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(uploaded.getWidth() > 100 && uploaded.getHeight() > 100);
        // Index 0 is the first request the stub saw, which works because the offline attempt
        // recorded none.
        assertEquals("Dokument mit 1 Seite(n) rescan=0", server.receivedRequests().get(0));
    }

    /** The system's connectivity changes (its broadcast included); returns the network before. */
    private static NetworkInfo network(AppHost host, NetworkInfo active) {
        ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before the change so the caller can put the same NetworkInfo back later.
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        // The shadow sets what getActiveNetworkInfo returns; null means no active network.
        shadowOf(connectivity).setActiveNetworkInfo(active);
        // Receivers registered for CONNECTIVITY_ACTION react only to the broadcast, so it is sent
        // after every change.
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.advance(100);
        return before;
    }
}
