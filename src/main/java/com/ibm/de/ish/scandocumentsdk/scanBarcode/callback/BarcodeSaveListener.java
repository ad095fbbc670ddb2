/*
 * Callback through which a saved barcode's text is passed on as a single string.
 */
package com.ibm.de.ish.scandocumentsdk.scanBarcode.callback;

public interface BarcodeSaveListener {
    void saveBarcode(String text);
}
