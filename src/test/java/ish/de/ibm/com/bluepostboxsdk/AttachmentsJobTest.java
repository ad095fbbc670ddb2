/*
 * Reads back the attachments of a message pushed with one PDF. It lists them without content and
 * checks the title against the pushed file name. It then lists them with content, and fetches the
 * one attachment by its own id. Both content reads must return the pushed bytes unchanged.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The attachments of a pushed message: listed, with content, and one fetched by /data/attachment. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsJobTest {
    /**
     * Both content reads are compared against this array byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4 Bescheid".getBytes(StandardCharsets.UTF_8);

    /**
     * Stores the body or the error in r. RegisteredApp.await polls r and turns an error into a
     * test failure.
     */
    private static AttachmentsCallBack attachments(AtomicReference<Object> r) {
        return new AttachmentsCallBack() {
            public void onSuccess(Response<List<Attachment>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        };
    }

    @Test
    public void attachmentsOfAPushedMessage() throws Exception {
        RegisteredApp app = new RegisteredApp();
        Message message = app.push("Bescheid", "Ihr Bescheid", Map.of("bescheid.pdf", PDF));
        List<Attachment> plain = app.await(r -> app.sdk.getMessageAttachments(message.getId(), attachments(r)));
        assertEquals(1, plain.size());
        assertEquals("bescheid.pdf", plain.get(0).getTitle());
        List<Attachment> full = app.await(r -> app.sdk.getMessageAttachmentsWithContent(message.getId(), attachments(r)));
        assertArrayEquals(PDF, full.get(0).getContentAsByte());
        // Fetches by the attachment's id, as the plain listing returned it, rather than by the
        // message.
        Attachment one = app.await(r -> app.sdk.getAttachmentWithContent(plain.get(0).getId(), new AttachmentCallBack() {
            public void onSuccess(Response<Attachment> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        assertArrayEquals(PDF, one.getContentAsByte());
    }
}
