/*
 * Unchecked exception that carries an int error code alongside its message and optional cause. The
 * constructor is private, so every instance comes from a static factory. Most factories pair a
 * message and code from Errors. serverError takes both from the caller,
 * noInternetConnectionException takes them from ErrorManager, and getPhotoError turns an arbitrary
 * Exception into this type. Callers read the code back through getErrorCode or the public field.
 */
package com.ibm.de.ish.photo.sdk.error;

import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;

/**
 * sdk self-defined exception
 */
public class PhotoSdkException extends RuntimeException {
  /**
   * Public and non-final, so code that holds the exception can read or overwrite it directly;
   * getErrorCode returns this same field.
   */
  public int errorCode;

  /**
   * Passes a PhotoSdkException through unchanged with its code and wraps anything else under code
   * 1000, keeping the original as cause. For example, an IOException comes back with message
   * "Unexpected error occurred.", code 1000, and getCause() returning that IOException. A null
   * argument fails the instanceof test and is wrapped with a null cause.
   */
  public static PhotoSdkException getPhotoError(Exception e) {
    PhotoSdkException exception;
    if (e instanceof PhotoSdkException) {
      exception = (PhotoSdkException) e;
    } else {
      exception = unexpectedError("Unexpected error occurred.",
          1000,
          e);
    }

    return exception;
  }

  /**
   * Accepts any message and code and keeps the cause, so the original stack trace stays reachable
   * through getCause.
   */
  public static PhotoSdkException unexpectedError(final String message, final int errorCode, Throwable e) {
    return new PhotoSdkException(message, errorCode, e);
  }

  public static PhotoSdkException initialisationException() {
    return new PhotoSdkException(Errors.INITIALIZATION_ERROR_MESSAGE, Errors
        .INITIALIZATION_FAILED_ERROR_CODE, null);
  }

  /**
   * Stores no cause, so only the given message and code reach whoever catches it.
   */
  public static PhotoSdkException serverError(final String message, final int errorCode) {
    return new PhotoSdkException(message, errorCode, null);
  }

  /**
   * Reads the message and code from ErrorManager at call time rather than from Errors.
   */
  public static PhotoSdkException noInternetConnectionException() {
    return new PhotoSdkException(ErrorManager.getNetworkConnectNoInternetErrorMessage(),
        ErrorManager.getNetworkConnectErrorCode(), null);
  }

  public static PhotoSdkException barcodeUnknownException() {
    return new PhotoSdkException(Errors.BARCODE_UNKNOWN_ERROR_MESSAGE, Errors
        .BARCODE_UNKNOWN_ERROR_CODE, null);
  }

  /**
   * Uses 4019, whereas nonexistentSubmissionError and nonexistentSubmissionException both use
   * 4004.
   */
  public static PhotoSdkException submissionNotFoundException() {
    return new PhotoSdkException(Errors.SUBMISSION_NOT_FOUND_ERROR_MESSAGE, Errors
        .SUBMISSION_NOT_FOUND_ERROR_CODE, null);
  }

  public static PhotoSdkException nonexistentKeyValueGroupException() {
    return new PhotoSdkException(Errors.NONEXISTENT_KV_GROUP_ERROR_MESSAGE, Errors
        .NONEXISTENT_KV_GROUP_ERROR_CODE, null);
  }

  public static PhotoSdkException nonexistentPhotoGroupException() {
    return new PhotoSdkException(Errors.NONEXISTENT_PHOTO_GROUP_ERROR_MESSAGE, Errors
        .NONEXISTENT_PHOTO_GROUP_ERROR_CODE, null);
  }

  public static PhotoSdkException deleteDocumentException() {
    return new PhotoSdkException(Errors.DELETE_DOCUMENT_ERROR_MESSAGE, Errors
        .DELETE_DOCUMENT_ERROR_CODE, null);
  }

  public static PhotoSdkException cannotDeleteDocumentException() {
    return new PhotoSdkException(Errors.CANNOT_DELETE_DOCUMENT_ERROR_MESSAGE, Errors
        .CANNOT_DELETE_DOCUMENT_ERROR_CODE, null);
  }

  public static PhotoSdkException nothingToSendException() {
    return new PhotoSdkException(Errors.NOTHING_TO_SEND_ERROR_MESSAGE, Errors
        .NOTHING_TO_SEND_ERROR_CODE, null);
  }

  public static PhotoSdkException addPhotoGroupToNonexistentDocumentException() {
    return new PhotoSdkException(Errors.ADD_PHOTO_GROUP_TO_NONEXISTENT_DOC_ERROR_MESSAGE, Errors
        .ADD_PHOTO_GROUP_TO_NONEXISTENT_DOC_ERROR_CODE, null);
  }

  /**
   * Builds the same message and code as nonexistentSubmissionException, so callers cannot tell
   * which of the two raised it.
   */
  public static PhotoSdkException nonexistentSubmissionError() {
    return new PhotoSdkException(Errors.NONEXISTENT_SUBMISSION_ERROR_MESSAGE, Errors
        .NONEXISTENT_SUBMISSION_ERROR_CODE, null);
  }

  public static PhotoSdkException nonexistentSubmissionException() {
    return new PhotoSdkException(Errors.NONEXISTENT_SUBMISSION_ERROR_MESSAGE, Errors
        .NONEXISTENT_SUBMISSION_ERROR_CODE, null);
  }

  public static PhotoSdkException barcodeAlreadyScannedException() {
    return new PhotoSdkException(Errors.BARCODE_ALREADY_SCANNED_ERROR_MESSAGE, Errors
        .BARCODE_ALREADY_SCANNED_ERROR_CODE, null);
  }

  public static PhotoSdkException barcodeMismatchException() {
    return new PhotoSdkException(Errors.BARCODE_MISMATCH_ERROR_MESSAGE, Errors
        .BARCODE_MISMATCH_ERROR_CODE, null);
  }

  public static PhotoSdkException malformedReferenceIDException() {
    return new PhotoSdkException(Errors.MALFORMED_REFERENCE_ID_ERROR_MESSAGE, Errors
        .MALFORMED_REFERENCE_ID_ERROR_CODE, null);
  }

  public static PhotoSdkException unknownSubmissionTypeException() {
    return new PhotoSdkException(Errors.UNKNOWN_SUBMISSION_TYPE_ERROR_MESSAGE, Errors
        .UNKNOWN_SUBMISSION_TYPE_ERROR_CODE, null);
  }

  public static PhotoSdkException barcodePageNoNotAllowedException() {
    return new PhotoSdkException(Errors.PAGE_NOT_ALLOWED_ERROR_MESSAGE, Errors
        .PAGE_NOT_ALLOWED_ERROR_CODE, null);
  }

  public static PhotoSdkException barcodeEpLengthIncorrectException() {
    return new PhotoSdkException(Errors.EP_LENGTH_INCORRECT_ERROR_MESSAGE, Errors
        .EP_LENGTH_INCORRECT_ERROR_CODE, null);
  }

  public static PhotoSdkException backCompatCompletionError() {
    return new PhotoSdkException(Errors.BACKCOMPAT_COMPLETION_ERROR_MESSAGE, Errors
      .BACKCOMPAT_COMPLETION_ERROR_CODE, null);
  }

  public static PhotoSdkException getMessagesFromServerNotAllowedException() {
    return new PhotoSdkException(Errors.UNALLOWED_GET_MESSAGES_FROM_SERVER_ERROR_MESSAGE, Errors
      .UNALLOWED_GET_MESSAGES_FROM_SERVER_ERROR_CODE, null);
  }

  /**
   * Private, so the factories are the only way to create an instance; message and cause go to
   * RuntimeException and the code goes to errorCode.
   */
  private PhotoSdkException(String message, int errorCode, Throwable e) {
    super(message, e);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  /**
   * Pairs the supporting-document message with code 4005 and no cause.
   */
  public static PhotoSdkException nonexistentSupportingDocument() {
    return new PhotoSdkException(Errors.NONEXISTENT_SUPPORTING_DOCUMNET_ERROR_MESSAGE, Errors.NONEXISTENT_SUPPORTING_DOCUMENT_ERROR_CODE, null);
  }

  public static PhotoSdkException scanEpException() {
    return new PhotoSdkException(Errors.SCAN_EP_ERROR_MESSAGE, Errors.SCAN_EP_ERROR_CODE, null);
  }

  public static PhotoSdkException scanEaException() {
    return new PhotoSdkException(Errors.SCAN_EA_ERROR_MESSAGE, Errors.SCAN_EA_ERROR_CODE, null);
  }

  public static  PhotoSdkException illegalSaveNote() {
    return new PhotoSdkException(Errors.ILLEGAL_SAVE_NODE_ERROR_MESSAGE, Errors.ILLEGAL_SAVE_NODE_ERROR_CODE, null);
  }

  /**
   * Returns the constructor's message unchanged; the override adds no behaviour.
   */
  @Override
  public String getMessage() {
    return super.getMessage();
  }
}
