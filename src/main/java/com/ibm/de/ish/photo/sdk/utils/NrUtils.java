/*
 * Converts strings to numbers, falling back to -1 and logging the error when parsing fails.
 */
package com.ibm.de.ish.photo.sdk.utils;

public class NrUtils {

    private static String TAG = NrUtils.class.getName();

    /**
     * Float.parseFloat throws NullPointerException for null, so both exception types are caught; a
     * real "-1" and a failed parse both return -1.
     */
    public static float getFloatFromString(String floatStr) {
        float result = -1;
        try {
            result = Float.parseFloat(floatStr);
        } catch (NumberFormatException | NullPointerException ex) {
            LoggingUtil.error(TAG, ".getFloatFromString exception " + ex.toString()); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Integer.parseInt reports null input as NumberFormatException too, so this single catch
     * covers null; the -1 fallback is indistinguishable from a parsed "-1".
     */
    public static int getIntFromString(String intStr) {
        int result = -1;
        try {
            result = Integer.parseInt(intStr);
        } catch (NumberFormatException ex) {
            LoggingUtil.error(TAG, ".getIntFromString exception " + ex.toString()); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Only Java int values count: "3.5", "" and values beyond the int range give false.
     */
    public static boolean isNumber(String value) {
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }
}
