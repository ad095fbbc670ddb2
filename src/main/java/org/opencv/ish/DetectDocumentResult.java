/*
 * Wraps a native detection result by its handle, exposes the detected corners as a MatOfPoint2f
 * built from a native address, and frees the native object in finalize.
 */
package org.opencv.ish;

import org.opencv.core.MatOfPoint2f;

public class DetectDocumentResult {

    protected final long nativeObj;

    public DetectDocumentResult() {
        nativeObj = DetectDocumentResult_0();
    }

    private static native long DetectDocumentResult_0();

    private static native void delete(long nativeObj);

    private static native long get_corners_0(long nativeObj);

    /**
     * Adopts an existing handle instead of creating one; Ish.detectDocument uses this constructor
     * for the address returned by detection.
     */
    protected DetectDocumentResult(long addr) {
        nativeObj = addr;
    }

    public MatOfPoint2f getCorners() {
        return MatOfPoint2f.fromNativeAddr(get_corners_0(nativeObj));
    }

    @Override protected void finalize() throws Throwable {
        delete(nativeObj);
    }

}
