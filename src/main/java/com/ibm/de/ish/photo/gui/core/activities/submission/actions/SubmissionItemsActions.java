/*
 * Builds confirmation dialogs for deleting submission items: barcode documents, notes or memos,
 * photo groups and single photos. A single shared instance remembers the last dialog it showed,
 * and each dialog method returns without action when the activity is null or finishing or when a
 * tracked dialog is still open. After show, trackDialog records the owner activity and a dismiss
 * listener that releases the reference. Confirming starts an SDK delete; the remove helpers take
 * the first folder's supporting documents from the returned submission and pass them to both the
 * photo callback and the list adapter, while note deletion only notifies its note callback. SDK
 * failures are reported through ErrorHandler with the calling activity.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.submission.INoteCallback;
import com.ibm.de.ish.photo.gui.core.activities.submission.IPhotoCallback;
import com.ibm.de.ish.photo.gui.core.activities.submission.adapter.SubmissionListAdapter;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions to perform on submission items.
 */
public class SubmissionItemsActions {

    /**
     * Created lazily; getInstance is synchronized so concurrent first calls get the same object.
     */
    private static SubmissionItemsActions instance = null;
    /**
     * One dialog is tracked at a time across all activities that use this instance, which keeps
     * confirmations from stacking.
     */
    private AlertDialog dialog;

    public static synchronized SubmissionItemsActions getInstance() {
        if (instance == null) instance = new SubmissionItemsActions();
        return instance;
    }

    /**
     * Counts the dialog as open only while it is showing and its owner exists and is neither
     * finishing nor being recreated for a configuration change; in every other case the stale
     * reference is dropped and false is returned.
     */
    private boolean hasOpenDialog() {
        if (dialog == null) return false;
        Activity owner = dialog.getOwnerActivity();
        if (dialog.isShowing() && owner != null && !owner.isFinishing() && !owner.isChangingConfigurations()) return true;
        dialog = null;
        return false;
    }

    /**
     * The dismiss listener compares against the shown dialog, so dismissing an older dialog cannot
     * clear the reference to a newer one.
     */
    private void trackDialog(Activity activity) {
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface shown) {
                if (dialog == shown) dialog = null;
            }
        });
    }

    /**
     * Handles remove document by reference handlers.
     *
     * @param activity               - activity
     * @param iPhotoCallback         - photo callback
     * @param comment                - dialog comment
     * @param supportingDocument     - supporting document
     * @param submissionListAdapter- adapter
     */
    public void deleteBarCodeItemDialog(final Activity activity, final IPhotoCallback iPhotoCallback, String comment,
                                        final BoSupportingDocument supportingDocument, final SubmissionListAdapter submissionListAdapter) {

        // Without a live activity, or with another tracked dialog still open, no dialog is built
        // and nothing is deleted.
        if (activity == null || activity.isFinishing() || hasOpenDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(comment);

        builder.setPositiveButton(activity.getString(AppResources.StringIds.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletes by the document's reference id; the result is handled in
                // removeDocumentByReference.
                removeDocumentByReference(activity, iPhotoCallback, supportingDocument.getReferenceID(), submissionListAdapter);
            }
        });
        builder.setNegativeButton(activity.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // Back press and outside touch both cancel the dialog, which then dismisses it and
        // triggers the listener set in trackDialog, clearing the tracked reference.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        // Called after show, so the owner and dismiss listener are in place before the user can
        // act on the dialog.
        trackDialog(activity);
    }

    /**
     * Handles delete note/memo dialog handlers.
     *
     * @param activity               - activity
     * @param noteCallback           - note callback
     * @param comment                - dialog comment
     * @param supportingDocument     - supporting document
     */
    public void deleteNoteMemoDialog(final Activity activity, final INoteCallback noteCallback, String comment,
                                     final BoSupportingDocument supportingDocument) {

        if (activity == null || activity.isFinishing() || hasOpenDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(comment);

        builder.setPositiveButton(activity.getString(AppResources.StringIds.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The note is removed with deleteDocument by reference id; the returned submission
                // is not inspected, and no adapter is refreshed here.
                PhotoSDK.getInstance().deleteDocument(supportingDocument.getReferenceID(), new SubmissionCallback() {
                    @Override
                    public void onSuccess(Response<Submission> success) {
                        Log.d("dev", "note deleted");
                        noteCallback.onNoteMemoDeleted();
                    }

                    @Override
                    public void onFailure(PhotoSdkException error) {
                        Log.d("dev", "note not deleted");
                        // On failure the note callback is not called, so the caller keeps its
                        // current state.
                        ErrorHandler.getInstance().handleSdkException(activity, error);
                    }
                });
            }
        });
        builder.setNegativeButton(activity.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        trackDialog(activity);
    }

    /**
     * Handles photo group deletion.
     *
     * @param activity               - activity
     * @param iPhotoCallback         - photo callback
     * @param comment                - dialog comment
     * @param supportingDocument     - supporting document
     * @param submissionListAdapter- adapter
     */
    public void deletePhotoGroupItemDialog(final Activity activity, final IPhotoCallback iPhotoCallback, String comment,
                                           final BoSupportingDocument supportingDocument,
                                           final SubmissionListAdapter submissionListAdapter) {

        if (activity == null || activity.isFinishing() || hasOpenDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(comment);

        builder.setPositiveButton(activity.getString(AppResources.StringIds.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Passes the whole document; removeDocument reads its reference id when deleting.
                removeDocument(activity, iPhotoCallback, supportingDocument, submissionListAdapter);
            }
        });
        builder.setNegativeButton(activity.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        trackDialog(activity);
    }

    /**
     * Handles photo deletion.
     *  @param activity               - activity
     * @param iPhotoCallback         - photo callback
     * @param comment                - dialog comment
     * @param photo         - photo to delete
     * @param submissionListAdapter- adapter
     */
    public void deletePhotoThumbDialog(final Activity activity, final IPhotoCallback iPhotoCallback, String comment,
                                       final Photo photo, final SubmissionListAdapter submissionListAdapter) {

        if (activity == null || activity.isFinishing() || hasOpenDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(comment);

        builder.setPositiveButton(activity.getString(AppResources.StringIds.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletes a single photo by its numeric id rather than by document reference.
                removeItemById(activity, iPhotoCallback, photo.getId(), submissionListAdapter);
            }
        });
        builder.setNegativeButton(activity.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        trackDialog(activity);
    }

    /**
     * Remove item by id
     *  @param activity       - activity
     * @param iPhotoCallback - photo callback
     * @param id             - item id
     * @param adapter        - adapter for display
     */
    private void removeItemById(final Activity activity, final IPhotoCallback iPhotoCallback, int id, final SubmissionListAdapter adapter) {
        // On success, a body with at least one folder gives the first folder's supporting
        // documents and the body to the callback; otherwise the callback gets null and an empty
        // list. Example: a body with two folders uses only folders.get(0).
        PhotoSDK.getInstance().deletePhotoById(id, new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> success) {
                List<BoSupportingDocument> supportingDocuments = new ArrayList<>();
                if (success != null && success.getBody() != null && success.getBody().getFolders() != null && success.getBody().getFolders().size() > 0) {
                    supportingDocuments = success.getBody().getFolders().get(0).getSupportingDocuments();
                    iPhotoCallback.onItemDeleted(success.getBody(), supportingDocuments);
                } else {
                    iPhotoCallback.onItemDeleted(null, supportingDocuments);
                }
                // The adapter is refreshed after the callback, with the same list the callback
                // received.
                adapter.updateAdapter(supportingDocuments);
            }

            @Override
            public void onFailure(PhotoSdkException error) {
                ErrorHandler.getInstance().handleSdkException(activity, error);
            }
        });
    }

    /**
     * Remove document.
     *
     * @param activity               - activity
     * @param iPhotoCallback         - photo callback
     * @param supportingDocument     - supporting document
     * @param adapter                - adapter for display
     */
    private void removeDocument(final Activity activity, final IPhotoCallback iPhotoCallback, final BoSupportingDocument supportingDocument, final SubmissionListAdapter adapter) {
        // Same success handling as removeItemById, but deletes the whole document by its reference
        // id.
        PhotoSDK.getInstance().deleteDocument(supportingDocument.getReferenceID(), new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> success) {
                List<BoSupportingDocument> supportingDocuments = new ArrayList<>();
                if (success != null && success.getBody() != null && success.getBody().getFolders() != null && success.getBody().getFolders().size() > 0) {
                    supportingDocuments = success.getBody().getFolders().get(0).getSupportingDocuments();
                    iPhotoCallback.onItemDeleted(success.getBody(), supportingDocuments);
                } else {
                    iPhotoCallback.onItemDeleted(null, supportingDocuments);
                }
                adapter.updateAdapter(supportingDocuments);
            }

            @Override
            public void onFailure(PhotoSdkException error) {
                ErrorHandler.getInstance().handleSdkException(activity, error);
            }
        });
    }

    /**
     * Remove document.
     *
     * @param activity               - activity
     * @param iPhotoCallback         - photo callback
     * @param supportingDocumentId     - supporting document id
     * @param adapter                - adapter for display
     */
    private void removeDocumentByReference(final Activity activity, final IPhotoCallback iPhotoCallback, final String supportingDocumentId, final SubmissionListAdapter adapter) {
        // Same as removeDocument except that it takes the reference id directly; the barcode
        // dialog uses this path.
        PhotoSDK.getInstance().deleteDocument(supportingDocumentId, new SubmissionCallback() {
            @Override
            public void onSuccess(Response<Submission> success) {
                List<BoSupportingDocument> supportingDocuments = new ArrayList<>();
                if (success != null && success.getBody() != null && success.getBody().getFolders() != null && success.getBody().getFolders().size() > 0) {
                    supportingDocuments = success.getBody().getFolders().get(0).getSupportingDocuments();
                    iPhotoCallback.onItemDeleted(success.getBody(), supportingDocuments);
                } else {
                    iPhotoCallback.onItemDeleted(null, supportingDocuments);
                }
                // An empty list here clears the adapter's items when the response carried no
                // folders.
                adapter.updateAdapter(supportingDocuments);
            }

            @Override
            public void onFailure(PhotoSdkException error) {
                ErrorHandler.getInstance().handleSdkException(activity, error);
            }
        });
    }
}
