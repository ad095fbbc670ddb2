package com.ibm.de.ish.scandocumentsdk.util;

/**
 * Utility class to simplify common operations with strings
 */
public class StringUtils {

    /**
     * Check if string is empty
     *
     * @param value - string to check
     * @return true if null or equal to the empty string
     */
    public static boolean isEmpty(String value) {
        // Strings of only whitespace do not count as empty.
        return value == null || value.equals("");
    }
}
