/*
 * Stores a creation index for Barcode and PhotoGroup; PhotoGroup overrides both accessors with its
 * own field.
 */
package com.ibm.de.ish.photo.sdk.model;

public class BasePhotoBarcode implements ICommon {
  private int creationIndex;

  public int getCreationIndex() {
    return creationIndex;
  }

  public void setCreationIndex(int creationIndex) {
    this.creationIndex = creationIndex;
  }

}
