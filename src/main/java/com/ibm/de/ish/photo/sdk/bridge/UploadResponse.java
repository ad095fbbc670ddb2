/*
 * Plain holder that pairs a submission with its upload status through getters and setters; no
 * constructor sets either field, so both start as null.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import com.ibm.de.ish.photo.sdk.UploadStatus;
import com.ibm.de.ish.photo.sdk.model.Submission;

public class UploadResponse {
    private Submission submission;
    private UploadStatus uploadStatus;

    public Submission getSubmission() {
        return submission;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }
    
    public void setSubmission(Submission submission) {
        this.submission = submission;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
