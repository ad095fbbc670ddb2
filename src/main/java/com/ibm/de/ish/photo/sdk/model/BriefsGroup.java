/*
 * Groups BoMessage items under one context identifier, with a sent time inherited from BaseHistory
 * and a public unread flag.
 */
package com.ibm.de.ish.photo.sdk.model;

import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * briefs group entity
 */
public class BriefsGroup extends BaseHistory{
  private String contextIdentifier;
  private List<BoMessage> briefMessages;
  public boolean hasUnreadMessages;

  /**
   * Starts with an empty list, so getBriefMessages returns null only if setBriefMessages was given
   * null.
   */
  public BriefsGroup() {
    briefMessages = new ArrayList<BoMessage>();
  }

  public List<BoMessage> getBriefMessages() {
    return briefMessages;
  }

  public String getContextIdentifier() {
    return contextIdentifier;
  }

  public void setBriefMessages(List<BoMessage> briefMessages) {
    this.briefMessages = briefMessages;
  }

  public void setContextIdentifier(String contextIdentifier) {
    this.contextIdentifier = contextIdentifier;
  }
}
