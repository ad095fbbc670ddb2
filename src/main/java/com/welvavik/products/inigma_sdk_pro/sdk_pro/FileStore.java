/*
 * Saves and loads whole byte arrays as files in the activity's private storage, swallowing every
 * exception and signalling failure through the return value: false from saveFile, null from
 * loadFile.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.app.Activity;

import java.io.FileInputStream;

public class FileStore {
    public static boolean saveFile(Activity activity, String name, byte[] data) {
        try {
            activity.deleteFile(name);
        } catch (Throwable e) {
        }

        boolean saved = false;

        try {
            // 32768 is Context.MODE_APPEND; because the file was deleted just before, the new file
            // holds only this data.
            activity.openFileOutput(name, 32768).write(data);
            saved = true;
        } catch (Throwable e) {
        }

        return saved;
    }

    /**
     * A missing file, an empty file and a read error all return null, so callers cannot tell them
     * apart.
     */
    public static byte[] loadFile(Activity activity, String name) {
        try {
            FileInputStream stream = activity.openFileInput(name);
            int available = stream.available();
            if (available > 0) {
                byte[] data = new byte[available];
                stream.read(data);
                return data;
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
