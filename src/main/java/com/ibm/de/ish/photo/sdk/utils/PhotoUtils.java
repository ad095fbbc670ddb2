/*
 * Loads a photo's thumbnail from its path, decrypts the bytes through the BluePostBox security
 * API, and stores the decoded Bitmap on the photo.
 */
package com.ibm.de.ish.photo.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ibm.de.ish.photo.sdk.model.Photo;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

public class PhotoUtils
{
    public static void readThumbnailFromFile(Photo photo)
    {
        if (!StrUtils.isNullOrEmpty(photo.getThumbnailPath()))
        {
            String thumbPath = photo.getThumbnailPath();
            byte[] thumbForDecrypting = FileUtils.getContentFromFile(thumbPath);
            byte[] decryptedByte = BluePostBoxSDK.getInstance().securityAPI.byteDecrypt(thumbForDecrypting);
            // A null decryption result leaves the photo's thumbnail untouched; BitmapFactory can
            // still return null for undecodable bytes, and that null is set.
            if (decryptedByte != null)
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(decryptedByte, 0, decryptedByte.length);
                photo.setThumbnail(bitmap);
            }
        }
    }
}
