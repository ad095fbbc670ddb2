package com.ibm.de.ish.photo.sdk.model;

/**
 * Marks the entities that make up a document of a submission (photos and barcodes).
 */
public interface ICommon {
}
