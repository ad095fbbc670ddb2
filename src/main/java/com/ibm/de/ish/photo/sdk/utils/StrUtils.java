/*
 * String and byte helpers. A length-prefixed serializer and deserializer round-trip String arrays.
 * Comma and separator joiners build lists, and stream readers gather text. There are also small
 * formatting helpers for capitalization, concatenation and seconds-based timestamps.
 */
package com.ibm.de.ish.photo.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StrUtils {
    /**
     * Null or empty gives "". Only the first character changes, so "abc" becomes "Abc" and "Abc"
     * is returned as is.
     */
    public static String capitalize(String string) {
        String result = ""; //$NON-NLS-1$
        if (string == null || string.length() == 0) {
            result = ""; //$NON-NLS-1$
        } else {
            char first = string.charAt(0);

            if (Character.isUpperCase(first)) {
                result = string;
            } else {
                result = Character.toUpperCase(first) + string.substring(1);
            }
        }
        return result;
    }

    /**
     * Expects repeated records of a 4-byte big-endian length followed by that many bytes, as
     * written by serializeStringArrayAsUtf8. Truncated input throws
     * ArrayIndexOutOfBoundsException. Entries are decoded with the platform default charset.
     */
    public static String[] deserializeToStringArray(byte[] serialized) {
        ArrayList<String> requestArray = new ArrayList<>();
        int i = 0;
        while (i < serialized.length) {
            byte[] bLength = new byte[4];
            for (int k = i; k < i + bLength.length; k++) {
                bLength[k - i] = serialized[k];
            }
            // ByteBuffer defaults to big-endian, so bytes 00 00 00 02 give length 2.
            int length = ByteBuffer.wrap(bLength).getInt();
            byte[] bRequestAsUtf8 = new byte[length];
            int entryStart = i + 4;
            for (int k = entryStart; k < entryStart + length; k++) {
                int newIndex = k - i - bLength.length;
                bRequestAsUtf8[newIndex] = serialized[k];
            }

            String strRequest = new String(bRequestAsUtf8);
            requestArray.add(strRequest);

            // Find first byte of the next length
            i = i + bLength.length + bRequestAsUtf8.length;
        }

        return requestArray.toArray(new String[requestArray.size()]);
    }

    public static byte[] getBytesAsUtf8(String str) {
        return str.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
    }

    /**
     * generate comma separated string from list
     *
     * @param IntList
     * @return String without comma at the end. [1], [2] will be presented like "1,2"
     */
    public static String getComaSeparatedNumbersFromList(List<Integer> IntList) {
        String comaSeparated = ""; //$NON-NLS-1$
        if (IntList == null) {
            return comaSeparated;
        }
        StringBuilder builder = new StringBuilder();
        for (Integer value : IntList) {
            builder.append(value).append(","); //$NON-NLS-1$
        }
        // An empty list leaves the builder empty and returns "". Otherwise the trailing comma is
        // cut, so [1, 2] gives "1,2".
        if (builder.length() > 0) {
            comaSeparated = builder.toString().substring(0, builder.toString().length() - 1);
        }
        return comaSeparated;
    }

    /**
     * generate comma separated string from list
     *
     * @param List
     * @return String without comma at the end. ["1"], ["2"] will be presented like "'1','2'"
     */
    public static String getComaSeparatedStringFromList(List<String> List) {
        String comaSeparated = ""; //$NON-NLS-1$
        if (List == null) {
            return comaSeparated;
        }
        StringBuilder builder = new StringBuilder();
        for (String value : List) {
            // Each value is wrapped in single quotes, and a null element appears as 'null'.
            builder.append("'").append(value).append("'").append(","); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (builder.length() > 0) {
            comaSeparated = builder.toString().substring(0, builder.toString().length() - 1);
        }
        return comaSeparated;
    }

    /**
     * Each argument is appended via its string form, so null appears as "null".
     */
    public static String getString(Object... strings) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object object : strings) {
            stringBuilder.append(object);
        }
        return stringBuilder.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        boolean result = false;
        if (str == null || str.equals("")) { //$NON-NLS-1$
            result = true;
        }
        return result;
    }

    public static String readFromFile(File path) throws IOException {
        return readFromStream(new FileInputStream(path));
    }

    @SuppressWarnings("resource")
    public static String readFromStream(InputStream stream) throws IOException {
        // Uses the platform default charset. Closing the reader in finally also closes the stream,
        // including one opened by readFromFile.
        InputStreamReader reader = new InputStreamReader(stream);
        StringBuilder fileContent = new StringBuilder();
        char[] buf = new char[0x1000]; // 4K
        int len;

        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((len = reader.read(buf)) >= 0) {
                fileContent.append(buf, 0, len);
            }
        } finally {
            reader.close();
        }

        return fileContent.toString();
    }

    /**
     * Each string becomes a 4-byte big-endian UTF-8 byte length plus its bytes. For example,
     * {"hi"} gives 00 00 00 02 68 69. A null array or element throws.
     */
    public static byte[] serializeStringArrayAsUtf8(String[] strings) {

        ArrayList<Byte> bytes = new ArrayList<>();
        for (String string : strings) {
            byte[] bStringAsUtf8 = getBytesAsUtf8(string);
            int length = bStringAsUtf8.length;

            ByteBuffer b = ByteBuffer.allocate(4);

            b.putInt(length);

            byte result[] = b.array();
            for (byte element : result) {
                bytes.add(element);
            }

            for (byte b1 : bStringAsUtf8) {
                bytes.add(b1);
            }
        }

        byte[] byteArray = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            byteArray[i] = bytes.get(i);
        }

        return byteArray;
    }

    /**
     * The argument is in seconds and is multiplied to milliseconds, so 1 means 1000 ms. Output
     * uses Date.toString and the default time zone.
     */
    public static String stringFromTime(long time) {
        return new Date(time * 1000).toString();
    }

    /**
     * The separator goes only between items, and an empty array gives "".
     */
    public static String toString(String separator, int[] numbers) {
        StringBuilder output = new StringBuilder();
        for (int number : numbers) {
            Integer num = number;
            if (output.length() > 0) {
                output.append(separator);
            }
            output.append(num);
        }
        return output.toString();
    }

    /**
     * Same joining rule as the int overload; null elements appear as "null".
     */
    public static String toString(String separator, Object[] objects) {
        StringBuilder output = new StringBuilder();
        for (Object obj : objects) {
            if (output.length() > 0) {
                output.append(separator);
            }
            output.append(obj);
        }
        return output.toString();
    }
}
