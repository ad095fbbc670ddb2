package com.ibm.de.ish.photo.sdk.utils;

/**
 * Kind of a submission, stored by name.
 */
public enum SubmissionType {
    Invoice,
    InvoiceWithKeyValues,
    KeyValuePair,
    Unknown
}
