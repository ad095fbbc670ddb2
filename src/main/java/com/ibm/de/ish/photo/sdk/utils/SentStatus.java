package com.ibm.de.ish.photo.sdk.utils;

/**
 * Send state of a submission, photo or barcode, stored by name.
 */
public enum SentStatus {
    NotSent,
    Sending,
    Sent
}
