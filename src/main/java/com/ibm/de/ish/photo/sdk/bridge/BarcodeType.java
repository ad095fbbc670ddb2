package com.ibm.de.ish.photo.sdk.bridge;

/**
 * Kind of a scanned barcode.
 */
public enum BarcodeType {
    UNKNOWN,
    EA,
    EP
}
