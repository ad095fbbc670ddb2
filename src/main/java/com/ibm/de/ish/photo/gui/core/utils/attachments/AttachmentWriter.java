package com.ibm.de.ish.photo.gui.core.utils.attachments;

import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * a helper class to handle the writing of attachments' data from an input stream to a file This is used when retrieving
 * the data from the server; then it can be stored offline in a public place
 *
 */
public class AttachmentWriter {

    /**
     * the singleton instance
     */
    private static AttachmentWriter instance;

    /**
     * singleton getter method
     */
    public static synchronized AttachmentWriter getInstance() {
        if (instance == null) {
            instance = new AttachmentWriter();
        }
        return instance;
    }

    /**
     * @param inputStream the {@link InputStream} with the byte[] forming the data
     * @param attachment  the {@link BoAttachment} for which to store the response data
     * @param directory   the directory in which to create the file
     * @return a {@link File} containing the attachment data
     */
    public File writeAttachment(InputStream inputStream, BoAttachment attachment, File directory) {

        File file = null;

        if (attachment != null) {

            try {
                File candidate = new File(directory, "attachment_" + attachment.getId() + "." + attachment.getFileName().substring(attachment.getFileName().lastIndexOf('.') + 1));
                if (isInsideDirectory(candidate, directory)) {
                    file = candidate;
                }
                if (file != null) {
                    try (InputStream in = inputStream; OutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int read;

                        while ((read = in.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }
                    }

                }
            } catch (IOException e) {
                //errors while writing discard the incomplete file
                if (file != null) {
                    file.delete();
                }
                file = null;
            }
        }

        return file;
    }

    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        File base = (directory != null ? directory : new File("")).getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(base);
    }
}
