/*
 * Stores photos, thumbnails and attachment content as encrypted files under the app's private
 * files directory, and reads raw file bytes back. To save a photo, a Bitmap is compressed to PNG
 * and a 160 by 240 thumbnail is made from those PNG bytes. Each payload is encrypted through the
 * BluePostBoxSDK security API and written by writeContentToFile. Only when the write succeeds is
 * its path recorded, both through the DAO and on the model object. Directory helpers build each
 * path one level at a time, and getContentFromFile returns bytes exactly as stored on disk.
 */
package com.ibm.de.ish.photo.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.database.AttachmentDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	private static final String TAG = FileUtils.class.getName();

	/**
	 * PNG is lossless, so the quality value 100 has no effect, and the whole bitmap ends up in one
	 * in-memory byte array.
	 */
	private static byte[] bitmapToByte(Bitmap bmp) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		bmp.compress(CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}

	/**
	 * Creates directory if it does not exist
	 *
	 * @param path
	 * @return true if either the directory already existed or if it has been
	 *         created successfully, else false
	 */
	public static boolean createDirectory(String path) {
		File f = new File(path);
		// mkdir creates only the last path element, so the parent must already exist. Its return
		// value is ignored, and the check below decides the result.
		if (!f.exists()) {
			f.mkdir();
			LoggingUtil.debug(TAG, "successfully created directory with path " + path);
		}
		// The method also returns false when the path exists but is a regular file.
		if (!f.exists() || !f.isDirectory()) {
			return false;
		}
		return true;
	}

	public static byte[] createThumbnail(byte[] content) {
		byte[] thumbnail = null;

		// Null or empty input gives an empty array rather than null, so saveThumbnailContent still
		// receives non-null content.
		if (content != null && content.length != 0) {
			// 200000 is only the starting buffer size, and the stream grows as needed.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(200000);
			Bitmap scaledDown;

			Bitmap orig = BitmapFactory.decodeByteArray(content, 0,
					content.length);
			// Arguments are height then width, so every thumbnail is 240 high and 160 wide. For
			// example, a 2000 by 1000 (width by height) image is scaled by 0.08 horizontally and
			// 0.24 vertically.
			scaledDown = getResizedBitmap(orig, 240, 160);
			scaledDown.compress(CompressFormat.PNG, 100, bytes);

			thumbnail = bytes.toByteArray();
		} else {
			thumbnail = new byte[] {};
		}

		return thumbnail;
	}

	public static void deleteFile(String path) {
		// A null or empty path is ignored without logging, while a missing file is logged as a
		// failed delete.
		if (!StrUtils.isNullOrEmpty(path)) {
			File f = new File(path);
			if (f != null && f.exists() && f.delete()) {
				LoggingUtil.debug(TAG, ".deleteFile() successfully deleted file with path " + path);
			}
			else {
				LoggingUtil.debug(TAG, ".deleteFile() could not delete file with path " + path);
			}
		}
	}

	private static byte[] fileToByte(String contentPath) {
		byte[] fileData = null;
		File file = new File(contentPath);
		// For a missing file, File.length() is 0 and the FileNotFoundException is caught, so an
		// empty array is returned.
		fileData = new byte[(int) file.length()];
		BufferedInputStream bis;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			bis.read(fileData, 0, fileData.length);
			bis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileData;
	}

	public static byte[] getContentFromFile(final String contentPath) {
        byte[] fileData = null;

        // Returns null for a null or empty path, a missing file or a failed read.
        if (!StrUtils.isNullOrEmpty(contentPath) && (new File(contentPath)).exists()) {
            File file = new File(contentPath);
            // The buffer is sized from File.length() cast to int and filled by a single read call.
            fileData = new byte[(int) file.length()];

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                fis.read(fileData);
            } catch (Exception e) {
                LoggingUtil.debug(TAG, "Exception occurred when reading content from file; exception: " + e.getMessage());
                // Any exception while reading discards the buffer, so the method returns null.
                fileData = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

		return fileData;
	}

	/**
	 * Builds filesDir/photos/group_<photoGroupID>, creating the photos level first because
	 * createDirectory makes only one level. Returns null if either level cannot be made, and each
	 * call re-checks both directories.
	 */
	public static String getPhotoGroupDirectory(final Photo photo) {
		String photosPath = StrUtils.getString(SdkConfig.getAppContext().getFilesDir().getAbsolutePath(), File.separator, Constants.LOCAL_DIRECTORY_PHOTOS);

		if (createDirectory(photosPath)) {
			String photoGroupPath = StrUtils.getString(photosPath, File.separator, Constants.PHOTO_GROUP_PREFIX, String.valueOf(photo.getPhotoGroupID()));

			if (createDirectory(photoGroupPath)) {
				return photoGroupPath;
			}
		}

		return null;
	}

	/**
	 * Scales width and height independently, so the aspect ratio is not kept, and filtering is
	 * off.
	 */
	private static Bitmap getResizedBitmap(Bitmap bmp, int height, int width) {
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width) / bmp.getWidth();
		float scaleHeight = ((float) height) / bmp.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				matrix, false);
	}

	public static void saveAttachmentContent(final BoAttachment attachment, byte[] content) {
		// Null or empty content writes nothing and leaves the attachment's content path unchanged.
		if (content != null && content.length != 0) {
			String baseDirectory = StrUtils.getString(SdkConfig.getAppContext().getFilesDir().getAbsolutePath(), File.separator, Constants.LOCAL_DIRECTORY_ATTACHMENTS);

			if (createDirectory(baseDirectory)) {
				String attachmentsPath = StrUtils.getString(baseDirectory, File.separator, Constants.LOCAL_DIRECTORY_ATTACHMENTS_CONTENT);

				if (createDirectory(attachmentsPath)) {
					// Each message gets its own folder, such as
					// .../attachments/content/message_42/attachment_<id>, and the three levels are
					// created in order.
					String messagePath = StrUtils.getString(attachmentsPath, File.separator, Constants.MESSAGE_PREFIX, String.valueOf(attachment.getMessageID()));

					if (createDirectory(messagePath)) {
						String contentPath = StrUtils.getString(messagePath, File.separator, Constants.ATTACHMENT_PREFIX, attachment.getId());
                        if (content != null && contentPath != null) {
                            byte[] encryptedContent = BluePostBoxSDK.getInstance().securityAPI.byteEncryptAsByte(content);

                            // The content is encrypted before writing. The path is stored in the
                            // DAO and on the object only after a successful write.
                            if (writeContentToFile(contentPath, encryptedContent)) {
                                AttachmentDao.getInstance().setContentPath(attachment.getId(), contentPath);
                                attachment.setContentPath(contentPath);
                            }
                        }
					}
				}
			}
		}
	}

	public static void savePhotoAndThumbnail(final Photo photo, final Bitmap bitmap) {
		// The same unencrypted PNG bytes feed both the photo and the thumbnail. The thumbnail is
		// still saved even if the photo write failed.
		byte[] photoContent = bitmapToByte(bitmap);

		savePhotoContent(photo, photoContent);
		saveThumbnailContent(photo, createThumbnail(photoContent));
	}

	private static void savePhotoContent(final Photo photo, byte[] content) {
		// The photo's content path is left unchanged when the directory cannot be made or the
		// write fails.
		if (content != null && getPhotoGroupDirectory(photo) != null) {
			String contentPath = StrUtils.getString(getPhotoGroupDirectory(photo), File.separator, Constants.PHOTO_PREFIX, photo.getId());
			if (content != null && contentPath != null) {
				byte[] encryptedContent = BluePostBoxSDK.getInstance().securityAPI.byteEncryptAsByte(content);

				if (writeContentToFile(contentPath, encryptedContent)) {
					PhotoDao.getInstance().setContentPath(photo.getId(), contentPath);
					photo.setContentPath(contentPath);
				}
			}
		}
	}

	public static Photo saveThumbnailContent(final Photo photo, byte[] thumbnailContent) {
		if (thumbnailContent != null && getPhotoGroupDirectory(photo) != null) {
			final String thumbnailPath = StrUtils.getString(getPhotoGroupDirectory(photo), File.separator, Constants.THUMBNAIL_PREFIX, photo.getId());
			if (thumbnailContent != null && thumbnailPath != null) {
				final byte[] encryptedContent = BluePostBoxSDK.getInstance().securityAPI.byteEncryptAsByte(thumbnailContent);

				if (writeContentToFile(thumbnailPath, encryptedContent)) {
					PhotoDao.getInstance().setThumbnailPath(photo.getId(), thumbnailPath);
					photo.setThumbnailPath(thumbnailPath);
				}
			}
		}

		// Returns the same photo instance it was given, which is updated only when the write
		// succeeded.
		return photo;
	}

	/**
	 * IOExceptions are logged, not rethrown. Returns whether the write completed, and the success
	 * message is logged only then.
	 */
	public static boolean writeContentToFile(final String contentPath, byte[] encryptedContent) {
		FileOutputStream fos = null;
		try {
			// Creates or truncates the file, and the parent directory must already exist.
			// Otherwise FileNotFoundException, which is an IOException, makes the method return
			// false.
			fos = new FileOutputStream(contentPath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(encryptedContent);
			bos.close();
			// Closing bos already closes fos. The finally block closes fos again so the stream is
			// released when write throws, and a repeated close of a FileOutputStream does nothing.
			fos.close();
		} catch (IOException e) {
			LoggingUtil.error(TAG, ".writeContentToFile() Exception occurred when writing content to file; exception: " + e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}

		LoggingUtil.debug(TAG, ".writeContentToFile() successfully created content for: " + contentPath);
		return true;
	}
}
