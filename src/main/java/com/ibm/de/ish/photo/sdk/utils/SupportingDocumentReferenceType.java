package com.ibm.de.ish.photo.sdk.utils;

/**
 * What the reference of a supporting document points at.
 */
public enum SupportingDocumentReferenceType {
    Unknown,
    NotRestructuredBarcode,
    NotRestructuredPhotoGroup,
    NonRestructuredKeyValue,
    RestructuredKeyValue,
    RestructuredItem
}
