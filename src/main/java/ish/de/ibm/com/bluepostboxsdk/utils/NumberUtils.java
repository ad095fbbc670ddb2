package ish.de.ibm.com.bluepostboxsdk.utils;

/**
 * Util class for number operations.
 */
public final class NumberUtils {

    private static final String TAG = NumberUtils.class.getName();

    /**
     * Returns the string to integer value based on a given string.
     * 
     * @param s string to get the integer value from
     * @return integer value of string, 0 if it can not be parsed
     */
    public static int getIntFromString(String s) {
        // Returns 0 both for "0" and for input that cannot be parsed, so use isInt to tell them
        // apart. Null also gives 0, because parseInt throws NumberFormatException for it.
        int value = 0;

        try {
            value = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            LoggingUtil.error(TAG, ".getIntFromString exception " + e.toString());
        }

        return value;
    }

    /**
     * Returns the string to long value based on a given string.
     * 
     * @param s string to get the long value from
     * @return long value of string, 0 if it can not be parsed
     */
    public static long getLongFromString(String s) {
        // Unparseable, null or out-of-range values all give 0.
        long value = 0L;

        try {
            value = Long.parseLong(s);
        } catch (NumberFormatException e) {
            LoggingUtil.error(TAG, ".getLongFromString exception" + e.toString());
        }

        return value;
    }

    /**
     * Checks if a given string is an integer.
     * 
     * @param s text to check if is integer
     * @return true if the value is integer, false otherwise
     */
    public static boolean isInt(String s) {
        boolean isInt = false;

        try {
            // Values outside the int range count as not an int. A leading sign is accepted, but
            // surrounding whitespace is not.
            Integer.parseInt(s);
            isInt = true;
        } catch (NumberFormatException e) {
            isInt = false;
        }

        return isInt;
    }
}
