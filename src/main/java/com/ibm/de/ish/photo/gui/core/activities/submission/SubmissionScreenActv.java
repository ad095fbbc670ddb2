/*
 * Keeps the screen in step with the SDK's unsent submission: resuming, saving a page or barcode,
 * and deleting a note reload it through PhotoSDK and hand the answer to showSubmission, which
 * feeds the list adapter. The list reports back through IPhotoCallback and INoteCallback, and
 * updateButtonsVisibility stores the listed documents and the photo count that the long-press
 * delete, page scans and button states read. Photos come either from ScanDocumentSdk, which calls
 * savePicture and saveBarcode on this activity, or from the capture screen, whose result arrives
 * in onActivityResult. submissionId and photoGroupId carry the target of each save between these
 * calls.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.submission.actions.SubmissionItemsActions;
import com.ibm.de.ish.photo.gui.core.activities.submission.adapter.SubmissionListAdapter;
import com.ibm.de.ish.photo.gui.core.activities.submission.notes.NoteScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.submission.views.SubmissionScreenActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.foto.camera.CaptureActv;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SendInvoiceCallback;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.NrUtils;
import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.exception.SdkException;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.callback.BarcodeSaveListener;
import com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving.PictureSaveCallback;
import com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving.PictureSaver;
import com.ibm.ish.permissions.callback.PermissionCallback;
import com.ibm.ish.permissions.request.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the unsent submission: photographed documents (scan SDK, or the plain capture screen on
 * cameras below the scanner's resolution), scanned barcodes and a note, then sends it.
 */
public class SubmissionScreenActv extends BaseCompactActivity
        implements IPhotoCallback, INoteCallback, PictureSaver, BarcodeSaveListener {

    /**
     * Request code that onActivityResult uses to pick out the capture screen's result.
     */
    private static final int REQUEST_CAPTURE = 1;

    /** Photo group id that makes the SDK start a new document. */
    private static final String NEW_PHOTO_GROUP = "-1";

    private SubmissionScreenActvViews views;
    private SubmissionListAdapter adapter;
    /**
     * Last list passed to updateButtonsVisibility, with null stored as an empty list; the
     * long-press handler indexes it by group position and newestPhotoGroup scans it.
     */
    private List<BoSupportingDocument> documents = new ArrayList<>();
    /** -1 until the first item creates the submission. */
    private int submissionId = -1;
    /**
     * Total pages over all documents, recomputed in updateButtonsVisibility; it is passed to the
     * scanner and checked against the per-submission maximum.
     */
    private int photoCount;
    /** The document the scanned pages go to. */
    private String photoGroupId = NEW_PHOTO_GROUP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.submission_screen_actv);
        // views must exist before the toolbar, buttons and long-press setup, because all three
        // read it.
        views = new SubmissionScreenActvViews(this);
        views.setupItems();
        setupToolbar();
        setupButtons();
        setupDocumentLongClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the base class still asks for the password, nothing is loaded; every other resume
        // reloads the submission, so changes made on the note, pager or scan screens show on
        // return.
        if (!passwordIsRequired) {
            loadSubmission();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(views.getToolbar());
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, views.getToolbar(), false);
            ToolbarHelper.getInstance().setTitle(views.getToolbar(), getString(AppResources.StringIds.submission_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(views.getToolbar(), View.VISIBLE);
            // The note action starts hidden; updateButtonsVisibility shows it once there is a
            // document and no note.
            ToolbarHelper.getInstance().hideRightActions(views.getToolbar(), View.INVISIBLE);
            ToolbarHelper.getInstance().setRightActionText(views.getToolbar(), getString(AppResources.StringIds.submission_note_action));
            Button noteButton = ToolbarHelper.getInstance().getRightActionButton(views.getToolbar());
            if (noteButton != null) {
                noteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null reference and an empty memo open the note screen to write a new
                        // note.
                        onNoteMemoClickAction(null, "");
                    }
                });
            }
        }
    }

    private void setupButtons() {
        views.getPhotoBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo button always starts a new document; pages for an existing document
                // come through onNewPhotoAction.
                startPhotoScan(NEW_PHOTO_GROUP);
            }
        });
        views.getScanBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This activity is passed both as context and as BarcodeSaveListener, so a
                    // read code arrives in saveBarcode.
                    ScanDocumentSdk.getInstance().startBarcodeScan(SubmissionScreenActv.this, SubmissionScreenActv.this);
                } catch (SdkException e) {
                    // Scan SDK errors are mapped through PhotoSdkException.getPhotoError so the
                    // shared error handler can show them.
                    ErrorHandler.getInstance().handleSdkException(SubmissionScreenActv.this, PhotoSdkException.getPhotoError(e));
                }
            }
        });
        views.getSubmitBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSubmission();
            }
        });
    }

    /**
     * A long press on a document's row asks whether to delete the whole document (its photo
     * thumbnails and note have their own long presses).
     */
    private void setupDocumentLongClick() {
        views.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat row position is turned into a packed expandable position; child rows
                // (photos, note) return false, so the press is not consumed here.
                long packed = views.getListView().getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    return false;
                }
                // The group index is used directly on documents, so documents must list the groups
                // in the adapter's order.
                BoSupportingDocument document = documents.get(ExpandableListView.getPackedPositionGroup(packed));
                String comment = getString(AppResources.StringIds.remove_entry);
                // A barcode document is checked first; a document with neither a barcode nor
                // photos gets no dialog, but the press is still consumed.
                if (document.getBarcode() != null) {
                    SubmissionItemsActions.getInstance().deleteBarCodeItemDialog(SubmissionScreenActv.this, SubmissionScreenActv.this, comment, document, adapter);
                } else if (document.getPhotos() != null && !document.getPhotos().isEmpty()) {
                    SubmissionItemsActions.getInstance().deletePhotoGroupItemDialog(SubmissionScreenActv.this, SubmissionScreenActv.this, comment, document, adapter);
                }
                return true;
            }
        });
    }

    private void loadSubmission() {
        PhotoSDK.getInstance().getUnsentSubmission(new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> response) {
                // A null response is treated the same as no submission.
                showSubmission(response != null ? response.getBody() : null);
            }

            @Override
            public void onFailure(PhotoSdkException e) {
                ErrorHandler.getInstance().handleSdkException(SubmissionScreenActv.this, e);
            }
        });
    }

    /**
     * Lists the documents of the submission's first folder; null lists nothing.
     */
    private void showSubmission(Submission submission) {
        List<BoSupportingDocument> docs = new ArrayList<>();
        // Reset first, so that without a submission the next saved item is sent with id -1 and
        // starts a new one.
        submissionId = -1;
        if (submission != null) {
            submissionId = submission.getId();
            // Only the first folder is shown; missing folders or documents give an empty list.
            if (submission.getFolders() != null && !submission.getFolders().isEmpty()
                    && submission.getFolders().get(0).getSupportingDocuments() != null) {
                docs = submission.getFolders().get(0).getSupportingDocuments();
            }
        }
        // The adapter and its callbacks are set up once; later loads only replace its data.
        if (adapter == null) {
            adapter = new SubmissionListAdapter(this, docs);
            adapter.setPhotoCallback(this);
            adapter.setNoteCallback(this);
            views.getListView().setAdapter(adapter);
        }
        adapter.updateAdapter(docs);
        // Every group is expanded so each document's photo and note rows are visible without a
        // tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            views.getListView().expandGroup(i);
        }
    }

    /**
     * The scan SDK needs a camera of the minimum resolution (checked once on the main screen);
     * other cameras take the picture on the plain capture screen, which also writes it to shared
     * storage. Either opens only once its permissions are granted.
     */
    private void startPhotoScan(final String targetPhotoGroupId) {
        // Capture mode needs storage write as well as camera because the capture screen saves to
        // shared storage; the rationale text follows the mode. On denial nothing opens.
        final boolean capture = !AppPreferences.getInstance().isMegapixelsEnabled();
        new PermissionRequest.Builder(this)
                .setPermissions(capture
                        ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        : new String[]{Manifest.permission.CAMERA})
                .setRationale(true, getString(capture ? AppResources.StringIds.capture_dialog_message
                        : AppResources.StringIds.camera_dialog_message))
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCamera(targetPhotoGroupId);
                    }

                    @Override
                    public void onDenied(String permission) {
                    }

                    @Override
                    public void onShown(boolean showDialog) {
                    }
                }).build().request();
    }

    private void openCamera(String targetPhotoGroupId) {
        // Set before either path, so the next savePicture, whether from the scanner or from
        // onActivityResult, stores into this document.
        photoGroupId = targetPhotoGroupId;
        if (!AppPreferences.getInstance().isMegapixelsEnabled()) {
            // The picture comes back through onActivityResult under REQUEST_CAPTURE.
            startActivityForResult(new Intent(this, CaptureActv.class), REQUEST_CAPTURE);
            return;
        }
        try {
            // The scanner counts pages from the photos already in the submission.
            ScanDocumentSdk.getInstance().startPhotoScan(this, this, photoCount);
        } catch (SdkException e) {
            ErrorHandler.getInstance().handleSdkException(this, PhotoSdkException.getPhotoError(e));
        }
    }

    /**
     * A picture from the capture screen is saved like a scanned page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            // The extra holds a file path; a missing or undecodable file gives a null bitmap, and
            // then nothing is saved.
            Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra(CaptureActv.EXTRA_PHOTO_PATH));
            if (bitmap != null) {
                // No scanner callback is waiting for this picture, hence null.
                savePicture(bitmap, null);
            }
        }
    }

    private void sendSubmission() {
        showProgressDialog(getString(AppResources.StringIds.loading));
        // EXTRA_ISRESCAN counts as false when the launching intent did not set it.
        PhotoSDK.getInstance().sendInvoice(getIntent().getBooleanExtra("EXTRA_ISRESCAN", false), new SendInvoiceCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                hideProgressDialog();
                Intent intent = new Intent(SubmissionScreenActv.this, HistoryScreenActv.class);
                intent.putExtra("EXTRA_SUBMISSION", true);
                startActivity(intent);
                overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
                // Finishing removes this screen from the back stack after a successful send.
                finish();
            }

            @Override
            public void onFailure(PhotoSdkException e) {
                // The progress dialog is hidden on both outcomes.
                hideProgressDialog();
                ErrorHandler.getInstance().handleSdkException(SubmissionScreenActv.this, e);
            }
        });
    }

    // PictureSaver: a page scanned by the scan SDK

    @Override
    public void savePicture(Bitmap bitmap, final PictureSaveCallback callback) {
        // With submissionId -1 and NEW_PHOTO_GROUP, the first page creates the submission and a
        // new document.
        PhotoSDK.getInstance().savePhoto(submissionId, photoGroupId, bitmap, new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> response) {
                Submission submission = response != null ? response.getBody() : null;
                showSubmission(submission);
                // Further pages of this scan go to the document the first page created.
                if (NEW_PHOTO_GROUP.equals(photoGroupId)) {
                    // Example: a new scan saves its first page with "-1"; if documents then hold
                    // ##_2 and ##_5, photoGroupId becomes ##_5 and the second page goes there. If
                    // no photo document is found, it stays "-1" and the next page starts another
                    // document.
                    photoGroupId = newestPhotoGroup();
                }
                if (callback != null) {
                    // Tells the scan SDK that the page is stored.
                    callback.onSaved();
                }
            }

            @Override
            public void onFailure(PhotoSdkException e) {
                ErrorHandler.getInstance().handleSdkException(SubmissionScreenActv.this, e);
            }
        });
    }

    /**
     * The reference of the photo document with the highest group id ("##_<id>").
     */
    private String newestPhotoGroup() {
        // Starts at NEW_PHOTO_GROUP and -1, so "-1" comes back when there are no photo documents.
        String newest = NEW_PHOTO_GROUP;
        int newestId = -1;
        for (BoSupportingDocument document : documents) {
            if (document.getPhotos() != null && !document.getPhotos().isEmpty() && document.getReferenceID() != null) {
                // The "##_" prefix is stripped and the rest is read as a number, so ##_3 and ##_12
                // compare as 3 and 12 and ##_12 wins, where a text comparison would pick ##_3.
                int id = NrUtils.getIntFromString(document.getReferenceID().replace("##_", ""));
                if (id > newestId) {
                    newestId = id;
                    newest = document.getReferenceID();
                }
            }
        }
        return newest;
    }

    // BarcodeSaveListener: a barcode read by the scan SDK

    @Override
    public void saveBarcode(String text) {
        // Before the first item submissionId is -1; the reply reloads the list.
        PhotoSDK.getInstance().saveBarcode(submissionId, text, new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> response) {
                showSubmission(response != null ? response.getBody() : null);
            }

            @Override
            public void onFailure(PhotoSdkException e) {
                ErrorHandler.getInstance().handleSdkException(SubmissionScreenActv.this, e);
            }
        });
    }

    // IPhotoCallback

    @Override
    public void onItemDeleted(Submission submission, List<BoSupportingDocument> supportingDocuments) {
        // Only the id is kept here; a null submission (the answer held no folder) sets -1, so the
        // next item starts a new submission.
        submissionId = submission != null ? submission.getId() : -1;
    }

    @Override
    public void onNewPhotoAction(String documentReferenceId) {
        // Pages from a document's add entry go to that document's reference instead of a new one.
        startPhotoScan(documentReferenceId);
    }

    @Override
    public void onPhotoClickAction(String documentReferenceId, int position) {
        Intent intent = new Intent(this, SubmissionPhotoPagerActv.class);
        intent.putExtra("EXTRA_DOC_REFERENCE_ID", documentReferenceId);
        intent.putExtra("EXTRA_SELECTED_POSITION", position);
        startActivity(intent);
        overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
    }

    /**
     * Photo button while photos may be added (max per submission; one in single mode), barcode
     * button while barcodes are enabled, submit button while there is something to send, note
     * action while notes are enabled and the submission holds a document but no note.
     */
    @Override
    public void updateButtonsVisibility(List<BoSupportingDocument> supportingDocuments) {
        // Null becomes an empty list, so the loop and the isEmpty checks below always have a list.
        documents = supportingDocuments != null ? supportingDocuments : new ArrayList<BoSupportingDocument>();
        photoCount = 0;
        boolean hasNote = false;
        for (BoSupportingDocument document : documents) {
            if (document.getPhotos() != null) {
                photoCount += document.getPhotos().size();
            }
            if (document.getNote() != null) {
                hasNote = true;
            }
        }
        // Example: with a maximum of 10, nine photos still show the button and ten hide it; in
        // single mode the first photo hides it.
        boolean photosAllowed = photoCount < AppConfig.getMaxPhotosPerSubmission()
                && !(AppConfig.isSingleMode() && photoCount > 0);
        views.getPhotoBtn().setVisibility(photosAllowed ? View.VISIBLE : View.GONE);
        views.getScanBtn().setVisibility(AppConfig.isBarcodeEnabled() ? View.VISIBLE : View.GONE);
        views.getSubmitBtn().setVisibility(documents.isEmpty() ? View.GONE : View.VISIBLE);

        if (AppConfig.isSubmissionNoteEnabled() && !hasNote && !documents.isEmpty()) {
            ToolbarHelper.getInstance().showTextRightAction(views.getToolbar(), View.VISIBLE);
        } else {
            ToolbarHelper.getInstance().hideRightActions(views.getToolbar(), View.INVISIBLE);
        }
    }

    // INoteCallback

    @Override
    public void scrollToBottom() {
        // Selecting position getCount(), one past the last row index, moves the list to its end
        // after a note expands or collapses.
        views.getListView().setSelection(views.getListView().getCount());
    }

    @Override
    public void onNoteMemoClickAction(String documentReferenceId, String memo) {
        Intent intent = new Intent(this, NoteScreenActv.class);
        intent.putExtra("EXTRA_SUBMISSION_ID", submissionId);
        intent.putExtra("EXTRA_SUBMISSION_NOTE_MEMO", memo != null ? memo : "");
        // The reference is null for a new note from the toolbar; a null memo is sent as empty
        // text.
        intent.putExtra("EXTRA_SUPPORTING_DOC_REFERENCE_ID", documentReferenceId);
        startActivity(intent);
        overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
    }

    @Override
    public void onNoteMemoDeleted() {
        // A deleted note changes both the list and the toolbar action, so the whole submission is
        // reloaded.
        loadSubmission();
    }
}
