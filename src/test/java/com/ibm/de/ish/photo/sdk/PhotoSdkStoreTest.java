/*
 * Exercises the SDK's store directly, without any app screens. Before each test, init points
 * PhotoSDK at localhost endpoints. The asynchronous SDK calls report through callbacks that put
 * their body or exception into one shared result slot, and await polls the main looper until that
 * slot fills, then clears it. The tests read back through the DAOs and the repository to check a
 * saved submission's documents, a cascading delete, unread message counts and the stored user.
 */
package com.ibm.de.ish.photo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ibm.de.ish.photo.sdk.callbacks.CountCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessageReadCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionRepository;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.model.User;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs under the plain Application class instead of the manifest's own, so no app start-up code
 * runs and only PhotoSDK is set up, by init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoSdkStoreTest {

    /**
     * Holds one result at a time, so each call must be awaited before the next starts; otherwise a
     * second callback could overwrite the first.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * Success and failure both go into result; if a PhotoSdkException lands there, the caller's
     * cast to Submission throws a ClassCastException.
     */
    private final SubmissionCallback submissionCallback = new SubmissionCallback() {
        public void onSuccess(Response<Submission> response) { result.set(response.getBody()); }
        public void onFailure(PhotoSdkException exception) { result.set(exception); }
    };

    /**
     * Same pattern for counts; callers cast the body to Integer.
     */
    private final CountCallback countCallback = new CountCallback() {
        public void onSuccess(Response<Integer> response) { result.set(response.getBody()); }
        public void onFailure(PhotoSdkException exception) { result.set(exception); }
    };

    @Before
    public void init() {
        // Runs before each test, so every test starts with PhotoSDK initialized against the
        // Robolectric application.
        PhotoSdkParameters params = new PhotoSdkParameters();
        params.setApiKey("key");
        params.setAppVersion("1.0");
        params.setEndpointURLs(new String[]{"tcp://localhost:18830"});
        params.setBaseWebserviceUrl("https://localhost:18443/photo/");
        PhotoSDK.getInstance().init(RuntimeEnvironment.getApplication(), params);
    }

    /** Waits for the task's callback on the main looper and returns what it got. */
    private Object await() throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all; on
        // timeout it returns null.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getAndSet(null) empties the slot, so the next await waits for a fresh callback.
        return result.getAndSet(null);
    }

    /** An unsent submission with one photo, an EA barcode and a note, saved as the app does. */
    private Submission saveSubmission() throws InterruptedException {
        // Called with -1, and the id of the submission it returns is what the barcode and note
        // saves then use.
        PhotoSDK.getInstance().savePhoto(-1, "-1", Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), submissionCallback);
        int id = ((Submission) await()).getId();
        PhotoSDK.getInstance().saveBarcode(id, "eA1123456789", submissionCallback);
        // The barcode save's result is awaited only to empty the slot before the note save.
        await();
        PhotoSDK.getInstance().saveNote(id, "Rechnung vom Zahnarzt", submissionCallback);
        return (Submission) await();
    }

    @Test
    public void submissionWithPhotoBarcodeAndNoteIsReadBack() throws Exception {
        int id = saveSubmission().getId();

        // Reads back through the repository rather than the returned object; the documents come in
        // save order: photo, barcode, note.
        List<BoSupportingDocument> documents = SubmissionRepository.getInstance().getSubmission(id)
                .getFolders().get(0).getSupportingDocuments();
        assertEquals(3, documents.size());
        Photo photo = documents.get(0).getPhotos().get(0);
        assertTrue(photo.getThumbnailPath() != null);
        assertEquals("eA1123456789", documents.get(1).getBarcode().getEaCode());
        assertEquals("Rechnung vom Zahnarzt", documents.get(2).getNote().getMemo());
    }

    @Test
    public void deletingTheSubmissionCascadesToItsRows() throws Exception {
        Submission submission = saveSubmission();
        int id = submission.getId();
        BoSupportingDocument photoDocument = submission.getFolders().get(0).getSupportingDocuments().get(0);
        // The photo group's id comes from the reference id with "##_" removed, so "##_12" gives
        // 12.
        int photoGroupId = Integer.parseInt(photoDocument.getReferenceID().replace("##_", ""));
        int photoId = photoDocument.getPhotos().get(0).getId();

        // The submission is re-read from the DAO before deleting. The checks below then require
        // its photo group, photo, barcodes and key-value group all to be gone.
        SubmissionDao.getInstance().deleteSubmission(SubmissionDao.getInstance().getSubmission(id));

        assertNull(PhotoGroupDao.getInstance().getPhotoGroupById(photoGroupId));
        assertNull(PhotoDao.getInstance().getPhoto(photoId));
        assertTrue(BarcodeDao.getInstance().getBarcodesBySubmissionId(id).isEmpty());
        assertNull(KeyValueGroupDao.getInstance().findBySubmission(id));
    }

    @Test
    public void insertedMessagesAreCountedUntilRead() throws Exception {
        PhotoSDK.getInstance().getUnreadInfoMessagesCount(countCallback);
        // Counts are taken before inserting because the store may already hold messages; only the
        // differences are asserted.
        int infosBefore = (Integer) await();
        PhotoSDK.getInstance().getUnreadMessagesCountWithoutInfos(countCallback);
        int othersBefore = (Integer) await();

        BoMessage info = new BoMessage();
        info.setSubject("Neuigkeiten");
        int infoId = MessageDao.getInstance().insert(info);
        BoMessage reply = new BoMessage();
        reply.setSubject("Antwort zu Ihrem Beleg");
        reply.setAddress("corr-1");
        reply.setAddressType(1);
        reply.setContextIdentifierType(1);
        MessageDao.getInstance().insert(reply);
        MessageDao.getInstance().insertDummyMessage(1, "corr-1", 0L);

        assertEquals("Neuigkeiten", MessageDao.getInstance().getMessage(infoId).getSubject());
        PhotoSDK.getInstance().getUnreadInfoMessagesCount(countCallback);
        // Of the three rows just inserted, the counts rise by exactly one info and one other
        // message.
        assertEquals(infosBefore + 1, await());
        PhotoSDK.getInstance().getUnreadMessagesCountWithoutInfos(countCallback);
        assertEquals(othersBefore + 1, await());

        PhotoSDK.getInstance().markMessageAsRead(infoId, new MessageReadCallback() {
            public void onSuccess(Response<String> response) { result.set(response.getBody()); }
            public void onFailure(PhotoSdkException exception) { result.set(exception); }
        });
        // Marking the info as read answers "OK" and brings the info count back to its starting
        // value.
        assertEquals("OK", await());
        PhotoSDK.getInstance().getUnreadInfoMessagesCount(countCallback);
        assertEquals(infosBefore, await());
    }

    @Test
    public void savingTheUserDataAgainUpdatesTheStoredUser() {
        User first = new User();
        first.setPhoneNumber("0711 1");
        // saveUserData takes no callback, so its effect is read back right after the second call.
        PhotoSDK.getInstance().saveUserData(first);
        User second = new User();
        second.setPhoneNumber("0711 2");
        PhotoSDK.getInstance().saveUserData(second);

        // The second save replaces the stored user rather than adding another one.
        assertEquals("0711 2", PhotoSDK.getInstance().getUserData().getPhoneNumber());
    }
}
