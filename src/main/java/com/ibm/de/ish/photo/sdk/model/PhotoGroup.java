/*
 * Holds the list of photos for one group of a submission item, together with an id, a creation
 * time and a creation index.
 */
package com.ibm.de.ish.photo.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * photo group entity
 */
public class PhotoGroup extends BasePhotoBarcode {
  private int id;
  private List<Photo> photos;
  private String itemID;
  /**
   * Shadows the creationIndex of BasePhotoBarcode; the overridden accessors read and write only
   * this field, so the base field stays 0.
   */
  private int creationIndex;
  private long creationTime;
  private int submissionID;

  /**
   * Starts with an empty list; setPhotos stores the given list itself rather than a copy.
   */
  public PhotoGroup() {
    photos = new ArrayList<>();
  }

  @Override
  public int getCreationIndex() {
    return creationIndex;
  }

  public long getCreationTime() {
    return creationTime;
  }

  public int getId() {
    return id;
  }

  public String getItemID() {
    return itemID;
  }

  public List<Photo> getPhotos() {
    return photos;
  }

  public int getSubmissionID() {
    return submissionID;
  }

  @Override
  public void setCreationIndex(int creationIndex) {
    this.creationIndex = creationIndex;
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

  public void setPhotos(List<Photo> photos) {
    this.photos = photos;
  }

  public void setSubmissionID(int submissionID) {
    this.submissionID = submissionID;
  }
}
