/*
 * Process-wide static store that lets the capture screens share a front bitmap, a back bitmap, a
 * thumbnail and raw picture bytes without passing them between screens. Each setter replaces the
 * previous value. Values stay until they are cleared or replaced.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

import android.graphics.Bitmap;

public class PictureHolder {

    private static Bitmap frontPicture;
    private static Bitmap backPicture;
    private static byte[] rawData;
    private static Bitmap thumbnail;

    public PictureHolder() {
    }

    public static Bitmap getFrontPicture() {
        return frontPicture;
    }

    public static void setFrontPicture(Bitmap frontPicture) {
        PictureHolder.frontPicture = frontPicture;
    }

    public static void setRawData(byte[] rawData) {
        PictureHolder.rawData = rawData;
    }

    public static Bitmap getBackPicture() {
        return backPicture;
    }

    public static void setBackPicture(Bitmap backPicture) {
        PictureHolder.backPicture = backPicture;
    }

    public static Bitmap getThumbnail() {
        return thumbnail;
    }

    public static void setThumbnail(Bitmap thumbnail) {
        PictureHolder.thumbnail = thumbnail;
    }

    /** Returns the stored raw picture data */
    public static byte[] getRawData() {
        return rawData;
    }

    /**
     * Clears only the front picture and the raw data. The back picture and the thumbnail keep
     * their values.
     */
    public static void clearPictures() {
        frontPicture = null;
        rawData = null;
    }

}
