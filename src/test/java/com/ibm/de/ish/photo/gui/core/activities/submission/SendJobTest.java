package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;
import stubserver.StubServer;

/** Sending a submission with a scanned page: the server decrypts and keeps the uploaded PNG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class SendJobTest {

    @Test
    public void sentSubmissionUploadsThePageToTheServer() throws Exception {
        AppHost host = new AppHost();
        PhotoSubmissionJobTest.scanOnePage(host);
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        StubServer server = AppHost.server();
        host.runUntil("the upload", 30_000, () -> !server.uploadedDocuments().isEmpty());
        byte[] png = server.uploadedDocuments().values().iterator().next();
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(uploaded.getWidth() > 100 && uploaded.getHeight() > 100);
    }
}
