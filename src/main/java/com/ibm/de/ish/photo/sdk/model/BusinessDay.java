/*
 * Gson-mapped span that holds start and end timestamps as raw strings under the JSON keys startTS
 * and endTS. Nothing here parses or checks them.
 */
package com.ibm.de.ish.photo.sdk.model;

import com.google.gson.annotations.SerializedName;

public class BusinessDay {
  @SerializedName("endTS")
  private String endTS;
  @SerializedName("startTS")
  private String startTS;

  public String getEndTS() {
    return endTS;
  }

  public String getStartTS() {
    return startTS;
  }

  public void setEndTS(String endTS) {
    this.endTS = endTS;
  }

  public void setStartTS(String startTS) {
    this.startTS = startTS;
  }
}
