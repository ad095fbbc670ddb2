/*
 * Steers the stub server's upload behaviour with commands in sequence: refuse, then hold, then ok.
 * The refusal leaves the error container, a "0 von 1" row and nothing stored at the server. The
 * hold keeps the re-upload running while the history is left and reopened, so the working state
 * shows. The ok lets the upload finish, after which the stored bytes are decoded as an image.
 */
package com.ibm.de.ish.photo.gui.core.activities.history;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;
import stubserver.StubServer;

/** Upload status on the history screen: a refused upload shows the error and the re-upload button, the re-upload is in progress, then completed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class UploadStatusJobTest {

    @Test
    public void refusedUploadIsSentAgainWithTheReuploadButton() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        PhotoSubmissionJobTest.scanOnePage(host);
        // Set before the submit so that the very first upload attempt already fails.
        server.command("uploads refuse");
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.runUntil("the error state", 30_000, () -> host.view(R.id.container_status_error).isShown());
        assertNotNull(host.listRow(R.id.container, "0 von 1 Fotos hochgeladen"));
        // The refused attempt must have left no document at the server.
        assertTrue(server.uploadedDocuments().isEmpty());
        // The server answers slowly now: the restarted upload is in progress when the user comes back to the history.
        server.command("uploads hold");
        host.click(R.id.reupload_btn);
        // Waiting for the uploader task proves the button started a new upload before the screen
        // is left.
        host.runUntil("the restarted upload", 10_000, PhotoSdkTasksManager::isUploaderTaskInProgress);
        // Leaving and reopening the history checks that a freshly opened screen picks up the
        // upload that is still running.
        host.back();
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 10_000);
        host.runUntil("the working state", 10_000, () -> host.view(R.id.container_status_working).isShown());
        server.command("uploads ok");
        host.runUntil("the completed state", 30_000, () -> host.view(R.id.container_status_normal).isShown());
        assertNotNull(host.listRow(R.id.container, "1 von 1 Fotos hochgeladen"));
        // Takes the first stored document. BitmapFactory returns null for bytes it cannot decode,
        // so undecodable data fails here with an exception rather than a false assertion.
        byte[] png = server.uploadedDocuments().values().iterator().next();
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 100);
    }
}
