package com.ibm.de.ish.photo.gui.core.utils.attachments;

import android.os.Environment;

import java.io.File;

/**
 * a helper class to handle the storage for file attachments when downloaded from the server initially It provides
 * simple methods to create & clear the corresponding directories for the app, which are public:
 * /appDirName/attachments
 *
 */
public class AttachmentStorage {

    private static AttachmentStorage instance;

    public static String appDirName = "PhotoApp";
    public static String attachmentsPath = Environment.getExternalStorageDirectory() + File.separator + appDirName + File.separator + "attachments" + File.separator;

    public static synchronized AttachmentStorage getInstance() {
        if (instance == null) {
            instance = new AttachmentStorage();
        }
        return instance;
    }

    public File getAttachmentDir() {
        File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + appDirName);
        if (appDir.exists() == false) {
            appDir.mkdir();
        }

        File attachmentsDir = new File(attachmentsPath);
        if (attachmentsDir.exists() == false) {
            attachmentsDir.mkdir();
        }

        return attachmentsDir;
    }


    public void clearAttachments() {

        File dir = new File(attachmentsPath);
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
            }
        }


    }


}
