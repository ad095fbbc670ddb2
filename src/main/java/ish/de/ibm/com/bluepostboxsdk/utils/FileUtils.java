package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.database.AttachmentDao;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Util class that contains methods to handle certain file operations like create/write/read content to/from a file of a
 * set path.
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    /**
     * Method to create a directory based on a given path; returns true if the directory exists afterwards, otherwise
     * false.
     * 
     * @param path path of directory to be created
     * @return true if the directory exists, false otherwise
     */
    public static boolean createDirectory(String path) {
        File targetDirectory = new File(path);

        if (!targetDirectory.exists()) {
            // mkdir creates only the last path element, so the parent must already exist. This is
            // why saveContent creates each level in turn. The result of mkdir is ignored, and the
            // check below decides.
            targetDirectory.mkdir();
			LoggingUtil.debug(TAG, "successfully created directory with path " + path);
        }

        // A regular file already at this path gives false.
        return (targetDirectory.exists() && targetDirectory.isDirectory());
    }

    /**
     * Method that deletes a file by a given path.
     * 
     * @param path path of file to be deleted
     */
    public static void deleteFile(String path) {
        // A null or empty path is ignored without logging.
        if (!StrUtils.isNullOrEmpty(path)) {
            File file = new File(path);

            if (file != null && file.exists() && file.delete()) {
				LoggingUtil.debug(TAG, ".deleteFile() successfully deleted file with path " + path);
            } else {
                LoggingUtil.debug(TAG, ".deleteFile() could not delete file with path " + path);
            }
        }
    }

    /**
     * Method that reads content from a file with given path; if the path is empty or the file does not exist the
     * method returns null.
     * 
     * @param path path of file to read content from
     * @return content of file (null if the file does not exist)
     */
    public static byte[] getContentFromFile(String path) {
        byte[] content = null;

        if (!StrUtils.isNullOrEmpty(path) && new File(path).exists()) {
            File file = new File(path);
            // The buffer size is the file length cast to int. If reading fails, null is
            // returned.
            content = new byte[(int) file.length()];

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileInputStream.read(content);
                fileInputStream.close();
            } catch (Exception e) {
                LoggingUtil.debug(TAG, "Exception occurred when reading content from file; exception: "
                        + e.getMessage());
                content = null;
            } finally {
                closeQuietly(fileInputStream);
            }
        }

        return content;
    }

    /**
     * Method to save content into a file when given attachment and content.
     * 
     * @param attachment that wants to save content for
     * @param content the content to save in the file
     */
    public static void saveContent(Attachment attachment, byte[] content) {
        // Null content does nothing, and no path is recorded.
        if (content != null) {
            // The resulting layout is
            // files/attachments/content/message_<messageID>/attachment_<id>. Each directory level
            // is created separately because createDirectory makes only one level at a time.
            String attachmentsPath = BluePostBoxConfig.getContext().getFilesDir().getAbsolutePath();
            attachmentsPath = StrUtils.getString(attachmentsPath, File.separator, "attachments");

            if (createDirectory(attachmentsPath)) {
                attachmentsPath = StrUtils.getString(attachmentsPath, File.separator,
                        "content");

                if (createDirectory(attachmentsPath)) {
                    String prefix = "message_"
                            + String.valueOf(attachment.getMessageID());
					attachmentsPath = StrUtils.getString(attachmentsPath, File.separator, prefix);
					// The prefix variable is reused here as the file name.
					prefix = "attachment_" + attachment.getId();

                    if (createDirectory(attachmentsPath)) {
						attachmentsPath = StrUtils.getString(attachmentsPath, File.separator, prefix);

                        if (content != null && attachmentsPath != null) {
                            // The file holds encrypted bytes, so getContentFromFile returns
                            // ciphertext.
                            content = CryptoFacade.getInstance().encryptBytesWithPassword(content);

                            writeContentToFile(attachmentsPath, content);

                            if (new File(attachmentsPath).exists()) {
                                // updating content path in database
                                AttachmentDao.getInstance().setContentPath(attachment.getId(),
                                        attachmentsPath);

                                attachment.setContentPath(attachmentsPath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Method to write content into a file when given a path of a file.
     * 
     * @param path of the file to write content to
     * @param content to write
     */
    public static void writeContentToFile(String path, byte[] content) {
        FileOutputStream outputStream = null;
        try {
            // Any existing file at the path is overwritten. IO errors are logged and never thrown.
            outputStream = new FileOutputStream(path);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(content);
            bufferedOutputStream.close();
            outputStream.close();

        } catch (IOException e) {
			LoggingUtil.error(TAG, ".writeContentToFile() Exception occurred when writing content "
					+ "to file; exception: " + e.getMessage());
            if (outputStream != null) {
                // the partly written file is removed, so no caller records it
                closeQuietly(outputStream);
                deleteFile(path);
            }
        }

        LoggingUtil.debug(TAG, ".writeContentToFile() successfully created content for: " + path);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LoggingUtil.debug(TAG, ".closeQuietly() could not close stream; exception: " + e.getMessage());
            }
        }
    }
}
