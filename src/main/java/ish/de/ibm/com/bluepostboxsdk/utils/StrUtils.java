package ish.de.ibm.com.bluepostboxsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * String utility methods needed in the application.
 */
public class StrUtils {

    private static final String TAG = StrUtils.class.getName();

    /**
     * Method to capitalize a given string.
     * 
     * @param str string to be capitalized.
     * @return capitalized string.
     */
    public static String capitalize(String str) {
        // Null or empty input returns "" rather than null.
        if (str == null || str.length() == 0) {
            return "";
        }

        char first = str.charAt(0);

        if (Character.isUpperCase(first)) {
            return str;
        } else {
            // Only the first character changes, so "hello" becomes "Hello".
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Obtains a string array object from a given byte array; meaning that it deserializes it.
     * 
     * @param b byte array to de-serialize
     * @return string array that is created from byte array
     */
    public static String[] deserializeToStringArray(byte[] b) {
        // This reverses serializeStringArrayAsUtf8. Each entry is a 4-byte length followed by that
        // many bytes, so "ab" is 00 00 00 02 61 62. An empty array gives an empty result.
        int counter = 0;
        List<String> list = new ArrayList<String>();

        while (counter < b.length) {
            byte[] byteSize = new byte[4];

            for (int i = counter; i < counter + 4; i++) {
                byteSize[i - counter] = b[i];
            }

            // ByteBuffer reads big-endian, matching putInt in the serializer. Input ending
            // mid-entry throws an index exception, and a negative length throws when the array is
            // allocated.
            int sizeOfText = ByteBuffer.wrap(byteSize).getInt();
            byte[] text = new byte[sizeOfText];

            for (int i = counter + 4; i < counter + 4 + sizeOfText; i++) {
                text[i - counter - 4] = b[i];
            }

            // Decoded as UTF-8, matching the serializer.
            list.add(new String(text, Charset.forName("UTF-8")));
            counter += sizeOfText + 4;
        }

        String[] prim = new String[list.size()];
        prim = list.toArray(prim);

        return prim;
    }

    /**
     * Returns UTF-8 encoded byte array value of a given string.
     * 
     * @param string string to get byte array
     * @return byte array of given string
     */
    public static byte[] getBytesAsUtf8(String string) {
        // Always UTF-8, whatever the platform default is. A null string throws.
        return string.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Concats the list of Objects passed in message argument into a string result.
     * 
     * @param strings objects to be concatenated
     * @return concatenated string result
     */
    public static String getString(Object... strings) {
        StringBuilder builder = new StringBuilder();
        for (Object str : strings) {
            // Values are joined with no separator, and null becomes "null". For example,
            // getString("a", 1, null) gives "a1null".
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * Checks if string is null or empty.
     * 
     * @param s string to check if is null or empty
     * @return true if s is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(String s) {
        // A string of only whitespace counts as not empty.
        return s == null || s.equals("");
    }

    public static String readFromFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        return readFromStream(inputStream);
    }

    public static String readFromStream(InputStream inputStream) throws IOException {
        // Decoded with the platform default charset. The stream is closed when reading ends,
        // whether or not an error occurred.
        InputStreamReader reader = new InputStreamReader(inputStream);
        StringBuilder builder = new StringBuilder();
        char[] ch = new char[4096];
        int read = -1;

        try {
            while ((read = reader.read(ch)) >= 0) {
                builder.append(ch, 0, read);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    /**
     * Serializes the string array into a byte array; each string is written as its 4 byte length followed by its
     * UTF-8 bytes.
     * 
     * @param strings string array to be serialized
     * @return byte array of string array information
     */
    public static byte[] serializeStringArrayAsUtf8(String[] strings) {
        List<Byte> bytesList = new ArrayList<Byte>();

        for (String string : strings) {
            byte[] stringName = getBytesAsUtf8(string);
            int size = stringName.length;
            byte[] byteArray = new byte[4];

            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            // Written big-endian, the order deserializeToStringArray expects.
            byteBuffer.putInt(size);

            byteArray = byteBuffer.array();

            for (byte b : byteArray) {
                bytesList.add(b);
            }

            for (byte prop : stringName) {
                bytesList.add(prop);
            }
        }

        byte[] bytes = new byte[bytesList.size()];

        for (int i = 0; i < bytesList.size(); i++) {
            bytes[i] = bytesList.get(i);
        }

        return bytes;
    }

    public static String stringFromTime(long time) {
        // The time is in seconds and is multiplied by 1000 for milliseconds, so 1 is one second
        // after the epoch. Date.toString uses the default time zone.
        return new Date(1000l * time).toString();
    }

    public static String toString(String separator, int[] i) {
        StringBuilder builder = new StringBuilder();

        for (int j : i) {
            Integer value = j;
            // The separator goes only between elements, so {1,2,3} with "," gives "1,2,3". An
            // empty array gives "".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value);
        }

        return builder.toString();
    }

    public static String toString(String separator, Object[] objs) {
        StringBuilder builder = new StringBuilder();

        for (Object obj : objs) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(obj);
        }

        return builder.toString();
    }

    /**
     * Method to unzip bytes from a zip file.
     * 
     * @param zipBytes from zip file
     * @return unzipped bytes
     */
    public static byte[] unzip(byte[] zipBytes) {
        InputStream inputStream = new ByteArrayInputStream(zipBytes);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        try {
            // All entries are joined into one output with no boundary between them. Entry names
            // are only logged.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                LoggingUtil.debug(TAG, "Unzipping file with name " + zipEntry.getName());

                int content;
                while ((content = zipInputStream.read()) != -1) {
                    outputStream.write(content);
                }

                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (IOException e) {
            // On failure, the bytes read so far are still returned.
            LoggingUtil.error(TAG, "Error occurred when unzipping file; exception: " + e.getMessage());
        }

        return outputStream.toByteArray();
    }
}
