/*
 * Holds the SDK's error catalogue as public static constants, each int code paired by name with a
 * message that PhotoSdkException's factories hand to its constructor. Every value from 4000 to
 * 4020 is used exactly once, for barcode, submission, photo-group, note and message-request
 * failures. Two codes sit outside that block: 11 for initialisation and a standalone 1003.
 * ReturnCodes extends this class, so these constants and its success value of 0 can be reached
 * through either name.
 */
package com.ibm.de.ish.photo.sdk.error;

/**
 * sdk error code entity, error messages
 */
public class Errors {
  private static final String TAG = Errors.class.getName();

  //General errors
  public static final String INITIALIZATION_ERROR_MESSAGE = "SDK was not properly initialised.";
  /**
   * Sits below the 4000 block; initialisationException pairs it with the message above and
   * attaches no cause.
   */
  public static final int INITIALIZATION_FAILED_ERROR_CODE = 11;

  public static final String BACKCOMPAT_COMPLETION_ERROR_MESSAGE = "BackCompat can not be completed.";
  public static final int BACKCOMPAT_COMPLETION_ERROR_CODE = 4100;

  public static final String SUBMISSION_NOT_FOUND_ERROR_MESSAGE = "Submission not found.";
  /**
   * Differs from NONEXISTENT_SUBMISSION_ERROR_CODE (4004), so code that checks for a missing
   * submission must test for the right one.
   */
  public static final int SUBMISSION_NOT_FOUND_ERROR_CODE = 4019;

  // Barcode errors
  public static final int BARCODE_UNKNOWN_ERROR_CODE = 4000;
  public static final String BARCODE_UNKNOWN_ERROR_MESSAGE = "Unknown barcode.";

  // Submission related errors
  public static final int NOTHING_TO_SEND_ERROR_CODE = 4001;
  public static final String NOTHING_TO_SEND_ERROR_MESSAGE = "There is no new document to be send.";

  public static final int CANNOT_DELETE_DOCUMENT_ERROR_CODE = 4002;
  /**
   * Separate from DELETE_DOCUMENT_ERROR_CODE (4003): this one means the delete was refused, while
   * 4003 means the delete was attempted and did not succeed.
   */
  public static final String CANNOT_DELETE_DOCUMENT_ERROR_MESSAGE = "Cannot be deleted. It has " +
      "either been sent or is being sent to the server.";

  public static final int DELETE_DOCUMENT_ERROR_CODE = 4003;
  public static final String DELETE_DOCUMENT_ERROR_MESSAGE = "Document was not deleted successfully.";

  public static final int NONEXISTENT_SUBMISSION_ERROR_CODE = 4004;
  public static final String NONEXISTENT_SUBMISSION_ERROR_MESSAGE = "Submission does not exist.";

  public static final int NONEXISTENT_SUPPORTING_DOCUMENT_ERROR_CODE = 4005;
  /**
   * Paired with NONEXISTENT_SUPPORTING_DOCUMENT_ERROR_CODE only in
   * PhotoSdkException.nonexistentSupportingDocument, so renaming either constant means updating
   * that call.
   */
  public static final String NONEXISTENT_SUPPORTING_DOCUMNET_ERROR_MESSAGE
      = "Supporting document does not exist.";

  // Barcode validation errors
  public static final int BARCODE_ALREADY_SCANNED_ERROR_CODE = 4006;
  /**
   * Codes 4006 to 4011 cover barcode validation, and each one has its own factory in
   * PhotoSdkException.
   */
  public static final String BARCODE_ALREADY_SCANNED_ERROR_MESSAGE = "Barcode was scanned before.";

  public static final int PAGE_NOT_ALLOWED_ERROR_CODE = 4007;
  public static final String PAGE_NOT_ALLOWED_ERROR_MESSAGE = "Barcode page number not allowed.";

  public static final int EP_LENGTH_INCORRECT_ERROR_CODE = 4008;
  public static final String EP_LENGTH_INCORRECT_ERROR_MESSAGE = "eP length incorrect.";

  public static final int BARCODE_MISMATCH_ERROR_CODE = 4009;
  public static final String BARCODE_MISMATCH_ERROR_MESSAGE = "Barcode mismatch.";

  public static final int SCAN_EP_ERROR_CODE = 4010;
  public static final String SCAN_EP_ERROR_MESSAGE = "Please scan the missing eP.";

  public static final int SCAN_EA_ERROR_CODE = 4011;
  public static final String SCAN_EA_ERROR_MESSAGE = "Please scan the missing eA.";

  // Errors that occur when adding photos
  public static final int NONEXISTENT_DOCUMENT_ERROR_CODE = 4012;
  /**
   * Unlike most codes here, 4012 has no matching factory in PhotoSdkException.
   */
  public static final String NONEXISTENT_DOCUMENT_ERROR_MESSAGE =  "Cannot add a photo into a " +
      "nonexistent document.";

  public static final int NONEXISTENT_PHOTO_GROUP_ERROR_CODE = 4013;
  public static final String NONEXISTENT_PHOTO_GROUP_ERROR_MESSAGE = "Photo group does not exist.";

  public static final int NONEXISTENT_KV_GROUP_ERROR_CODE = 4014;
  public static final String NONEXISTENT_KV_GROUP_ERROR_MESSAGE = "Key value group does not exist.";

  public static final int ADD_PHOTO_GROUP_TO_NONEXISTENT_DOC_ERROR_CODE = 4015;
  public static final String ADD_PHOTO_GROUP_TO_NONEXISTENT_DOC_ERROR_MESSAGE =  "Cannot attach a " +
      "photo group to a nonexistent document.";

  public static final int MALFORMED_REFERENCE_ID_ERROR_CODE = 4016;
  public static final String MALFORMED_REFERENCE_ID_ERROR_MESSAGE =  "Specified referenceID is " +
      "malformed.";

  public static final int UNKNOWN_SUBMISSION_TYPE_ERROR_CODE = 4017;
  public static final String UNKNOWN_SUBMISSION_TYPE_ERROR_MESSAGE = "Unknown submission type.";

  public static final int UNALLOWED_GET_MESSAGES_FROM_SERVER_ERROR_CODE = 4018;
  /**
   * getMessagesFromServerNotAllowedException raises 4018, and its text ties the refusal to
   * registration not being finished.
   */
  public static final String UNALLOWED_GET_MESSAGES_FROM_SERVER_ERROR_MESSAGE = "Messages " +
      "request is not allowed. Registration is not completed yet.";

  /**
   * Takes 4020, the value after 4019 above; illegalSaveNote pairs it with the note-saving message.
   */
  public static final int ILLEGAL_SAVE_NODE_ERROR_CODE = 4020;
  public static final String ILLEGAL_SAVE_NODE_ERROR_MESSAGE = "Save note to current submission " +
      "is illegal.";

  /**
   * Has no paired message here, and no PhotoSdkException factory uses it, so a caller must supply
   * its own text, for example through serverError.
   */
  public static final int BPB_INITIALISATION_ERROR_CODE = 1003;
}
