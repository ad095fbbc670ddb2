/*
 * Marker interface with no members, implemented by DefaultMarker.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

public interface ScanDocumentMarker {
}
