/*
 * Implements MarkerInterface and adds no members of its own.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

public class CameraFragmentHelper implements MarkerInterface {


}
