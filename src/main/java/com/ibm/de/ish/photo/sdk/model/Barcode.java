/*
 * Models one scanned invoice as a pair of barcode strings, an ea code and an ep code, plus the
 * invoice, submission and server-reply data stored with it. setBarCode uses
 * BarCodeUtils.getBarcodeType to sort an incoming string into one of the two slots. isComplete
 * reports whether both slots are filled. getInvoiceNumber reads the invoice number from whichever
 * code yields one, trying the ep code first.
 */
package com.ibm.de.ish.photo.sdk.model;

import com.ibm.de.ish.photo.sdk.bridge.BarcodeType;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.utils.BarCodeUtils;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.util.List;

/**
 * photo barcode entity
 */
public class Barcode extends BasePhotoBarcode{
  private String eaCode;
  private String epCode;
  private int id;
  private int invoiceAmount;
  private long invoiceTime;
  /**
   * Starts as NotSent, so a new barcode counts as unsent until setSentStatus changes it.
   */
  private SentStatus sentStatus =  SentStatus.NotSent;
  private long scannedTime;
  private boolean isRestructured;
  private int submissionID;
  private String itemID;
  private String returnCode;
  private String returnMessage;
  private List<BoMetaInfo> metainfosList;

  public String getEaCode() {
    return eaCode;
  }

  public String getEpCode() {
    return epCode;
  }

  public int getId() {
    return id;
  }

  public int getInvoiceAmount() {
    return invoiceAmount;
  }

  public String getInvoiceNumber(){
    String invoice = "";
    // Parses the ep code twice, once to test for an empty result and once to keep it. When the ep
    // code is null or empty, or parses to "", the ea code is tried the same way. If neither yields
    // a number, the method returns "".
    if (!StrUtils.isNullOrEmpty(getEpCode()) && !BarCodeUtils.readInvoiceNoFromBarcode(getEpCode()).equals("")) {
      invoice = BarCodeUtils.readInvoiceNoFromBarcode(getEpCode());
    } else if (!StrUtils.isNullOrEmpty(getEaCode()) && !BarCodeUtils.readInvoiceNoFromBarcode(getEaCode()).equals("")) {
      invoice = BarCodeUtils.readInvoiceNoFromBarcode(getEaCode());
    }
    return invoice;
  }

  public long getInvoiceTime() {
    return invoiceTime;
  }

  public boolean getIsRestructured() {
    return isRestructured;
  }

  public String getItemID() {
    return itemID;
  }

  public List<BoMetaInfo> getMetainfosList() {
    return metainfosList;
  }

  public String getReturnCode() {
    return returnCode;
  }

  public String getReturnMessage() {
    return returnMessage;
  }

  public long getScannedTime() {
    return scannedTime;
  }

  public SentStatus getSentStatus() {
    return sentStatus;
  }

  public int getSubmissionID() {
    return submissionID;
  }

  public boolean isComplete() {
    // Needs both slots filled: after setBarCode with only an ea-type string, epCode is still null
    // and this returns false.
    if (StrUtils.isNullOrEmpty(eaCode) || StrUtils.isNullOrEmpty(epCode)) {
      return false;
    }

    return true;
  }


  public void setBarCode(String barCode) {
    // Only an EA result goes to eaCode; every other type lands in epCode. The other slot is left
    // untouched, so two calls, one with each type, fill both.
    if (BarCodeUtils.getBarcodeType(barCode) == BarcodeType.EA) {
      setEaCode(barCode);
    } else {
      setEpCode(barCode);
    }
  }

  public void setEaCode(String eaCode) {
    this.eaCode = eaCode;
  }

  public void setEpCode(String epCode) {
    this.epCode = epCode;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setInvoiceAmount(int invoiceAmount) {
    this.invoiceAmount = invoiceAmount;
  }

  public void setInvoiceTime(long invoiceTime) {
    this.invoiceTime = invoiceTime;
  }

  public void setIsRestructured(boolean restructured) {
    isRestructured = restructured;
  }

  public void setItemID(String itemID) {
    this.itemID = itemID;
  }

  public void setMetainfosList(List<BoMetaInfo> metainfosList) {
    this.metainfosList = metainfosList;
  }

  public void setReturnCode(String returnCode) {
    this.returnCode = returnCode;
  }

  public void setReturnMessage(String returnMessage) {
    this.returnMessage = returnMessage;
  }

  public void setScannedTime(long scannedTime) {
    this.scannedTime = scannedTime;
  }

  public void setSentStatus(SentStatus sentStatus) {
    this.sentStatus = sentStatus;
  }

  public void setSubmissionID(int submissionID) {
    this.submissionID = submissionID;
  }
}
