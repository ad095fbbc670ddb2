/*
 * Carries a memo tied to an item ID and a key-value group ID.
 */
package com.ibm.de.ish.photo.sdk.model;

/**
 * note entity
 */
public class Note {
  private int kvGroupID;
  private String itemID;
  private String memo;

  /**
   * Arguments come in the order memo, itemID, kvGroupID; kvGroupID has no setter, so it keeps the
   * value given here.
   */
  public Note(String memo, String itemID, int kvGroupID) {
    this.memo = memo;
    this.itemID = itemID;
    this.kvGroupID = kvGroupID;
  }

  public String getItemID() {
    return itemID;
  }

  public int getKvGroupID() {
    return kvGroupID;
  }

  public String getMemo() {
    return memo;
  }

  public void setItemID(String itemID) {
    this.itemID = itemID;
  }

  public void setMemo(String memo) {
    this.memo = memo;
  }

}
