package com.ibm.de.ish.photo.sdk.error;

/**
 * sdk return code entity, error messages
 */
public class ReturnCodes extends Errors{
  /**
   * This hides Errors.TAG, while the inherited code constants stay reachable through this class.
   */
  public static final String TAG = ReturnCodes.class.getName();
  /**
   * Zero is distinct from every error code in Errors.
   */
  public static final int RETURN_CODE_SUCCESS = 0;
}
