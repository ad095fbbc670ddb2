/*
 * Stores one group of key-value data for a submission item, either as KeyValue items or as string
 * pairs. Its numeric type is compared with Constants.NOTE_INFO_TYPE by isNoteGroupType.
 */
package com.ibm.de.ish.photo.sdk.model;

import android.util.Pair;
import com.ibm.de.ish.photo.sdk.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * key value group entity
 */
public class KeyValueGroup {
  private int id;
  private String itemID;
  private int submissionID;
  /**
   * Starts empty and has no setter, so callers fill it through the list that getItems returns.
   */
  private List<KeyValue> items = new ArrayList<KeyValue>();
  private long creationTime;
  private int type;
  /**
   * Stays null until setKvPairs is called, unlike items, so readers must check it.
   */
  private List<Pair<String,String>> kvPairs;

  public long getCreationTime() {
    return creationTime;
  }

  public int getId() {
    return id;
  }

  public String getItemID() {
    return itemID;
  }

  public List<KeyValue> getItems() {
    return items;
  }

  public List<Pair<String, String>> getKvPairs() {
    return kvPairs;
  }

  public int getSubmissionID() {
    return submissionID;
  }

  public int getType() {
    return type;
  }

  // note groups are stored with type 240
  public boolean isNoteGroupType() {
    // True only on an exact match; any other value, including the default 0 of a new group, gives
    // false.
    if (type == Constants.NOTE_INFO_TYPE) {
      return true;
    } else {
      return false;
    }
  }

  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setItemID(String itemID) {
    this.itemID = itemID;
  }

  public void setKvPairs(List<Pair<String, String>> kvPairs) {
    this.kvPairs = kvPairs;
  }

  public void setSubmissionID(int submissionID) {
    this.submissionID = submissionID;
  }

  public void setType(int type) {
    this.type = type;
  }
}
