/*
 * Describes one captured photo: its content as bytes or a file path, a thumbnail as a path or a
 * Bitmap, the group and item it belongs to, and its server and insurance identifiers. It also
 * tracks sending and rescan state. It implements ICommon directly rather than extending
 * BasePhotoBarcode, so it keeps its own creation index.
 */
package com.ibm.de.ish.photo.sdk.model;

import android.graphics.Bitmap;

import com.ibm.de.ish.photo.sdk.utils.SentStatus;

public class Photo implements ICommon {
  private int id;
  /**
   * Content can be held in memory here or on disk through contentPath; the two fields are
   * independent and neither setter clears the other.
   */
  private byte[] contentAsByte;
  private String contentPath;
  private String thumbnailPath;
  /**
   * Kept alongside thumbnailPath; setting one does not update the other.
   */
  private Bitmap thumbnail;
  private int photoGroupID;
  private String serverID;
  private long creationTime;
  /**
   * Defaults to NotSent; isSent compares against Sent, so every other status reads as not sent.
   */
  private SentStatus sentStatus = SentStatus.NotSent;
  private int insurancePhotoID;
  private boolean rescanRequested;
  private boolean isRestructured;
  private String itemID;
  private String partID;
  /**
   * Declared here rather than inherited, since Photo does not extend BasePhotoBarcode.
   */
  private int creationIndex;

  public byte[] getContentAsByte() {
    return contentAsByte;
  }

  public String getContentPath() {
    return contentPath;
  }

  public int getCreationIndex() {
    return creationIndex;
  }

  public long getCreationTime() {
    return creationTime;
  }

  public int getId() {
    return id;
  }

  public int getInsurancePhotoID() {
    return insurancePhotoID;
  }

  public boolean getIsRestructured() {
    return isRestructured;
  }

  public String getItemID() {
    return itemID;
  }

  public String getPartID() {
    return partID;
  }

  public int getPhotoGroupID() {
    return photoGroupID;
  }

  public SentStatus getSentStatus() {
    return sentStatus;
  }

  public String getServerID() {
    return serverID;
  }

  public Bitmap getThumbnail() {
    return thumbnail;
  }

  public String getThumbnailPath() {
    return thumbnailPath;
  }

  public boolean isRescanRequested() {
    return rescanRequested;
  }

  /**
   * Calls equals on sentStatus, so a null passed to setSentStatus makes this throw
   * NullPointerException.
   */
  public boolean isSent() {
    return sentStatus.equals(SentStatus.Sent);
  }

  public void setContentAsByte(byte[] contentAsByte) {
    this.contentAsByte = contentAsByte;
  }

  public void setContentPath(String contentPath) {
    this.contentPath = contentPath;
  }

  public void setCreationIndex(int creationIndex) {
    this.creationIndex = creationIndex;
  }

  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setInsurancePhotoID(int insurancePhotoID) {
    this.insurancePhotoID = insurancePhotoID;
  }

  public void setItemID(String itemID) {
    this.itemID = itemID;
  }

  public void setPartID(String partID) {
    this.partID = partID;
  }

  public void setPhotoGroupID(int photoGroupID) {
    this.photoGroupID = photoGroupID;
  }

  public void setRescanRequested(boolean rescanRequested) {
    this.rescanRequested = rescanRequested;
  }

  /**
   * Writes the flag that getIsRestructured reads.
   */
  public void setRestructured(boolean restructured) {
    isRestructured = restructured;
  }

  public void setSentStatus(SentStatus sentStatus) {
    this.sentStatus = sentStatus;
  }

  public void setServerID(String serverID) {
    this.serverID = serverID;
  }

  public void setThumbnail(Bitmap thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setThumbnailPath(String thumbnailPath) {
    this.thumbnailPath = thumbnailPath;
  }
}
