/*
 * Marker implementation with no members, created by NavigatorDelegate.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

public class DefaultMarker implements ScanDocumentMarker {
}
