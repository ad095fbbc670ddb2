package com.ibm.de.ish.photo.gui.core.activities.submission;

import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import java.util.List;

/**
 * Told by the submission list and its delete actions about the photos and documents of the
 * unsent submission.
 */
public interface IPhotoCallback {

    /**
     * A photo or document was deleted; submission is null when the answer held no folder.
     */
    void onItemDeleted(Submission submission, List<BoSupportingDocument> supportingDocuments);

    /**
     * The add-page entry of a photo document was tapped.
     */
    void onNewPhotoAction(String documentReferenceId);

    /**
     * The photo at position of the document was tapped.
     */
    void onPhotoClickAction(String documentReferenceId, int position);

    /**
     * The listed documents changed.
     */
    void updateButtonsVisibility(List<BoSupportingDocument> supportingDocuments);
}
