/*
 * Holds a single sent timestamp as a long, inherited by BriefsGroup.
 */
package com.ibm.de.ish.photo.sdk.model;

public class BaseHistory {
  private long sentTime;

  public long getSentTime() {
    return sentTime;
  }

  public void setSentTime(long sentTime) {
    this.sentTime = sentTime;
  }
}
