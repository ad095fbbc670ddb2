package com.ibm.de.ish.photo.sdk;

/**
 * State of the photo upload reported to the UploadCallback.
 */
public enum UploadStatus {
    NotStarted,
    InProgress,
    Completed,
    CompletedWithErrors
}
