/*
 * Declares no methods; implementing it adds no behaviour.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

public interface MarkerInterface {
}
