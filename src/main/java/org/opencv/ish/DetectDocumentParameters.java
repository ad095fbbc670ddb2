/*
 * Builds a native parameter object for document detection and fills it in from Java. The
 * constructor asks native code for a new object and keeps the returned handle in nativeObj. Each
 * public setter passes that handle and one value to a matching static native method, so the
 * settings live only on the native side and Java keeps no copy to read back. Ish.detectDocument
 * receives the same handle, so the values set before that call are the ones stored in the object
 * it gets. The native object is released in finalize, which runs only when the garbage collector
 * reclaims the wrapper.
 */
package org.opencv.ish;

public class DetectDocumentParameters {

    /**
     * Address of the native object, assigned once in the constructor and never changed. It is
     * protected so Ish, in the same package, can pass it on; every setter and delete use this one
     * value.
     */
    protected final long nativeObj;

    /**
     * Each instance gets its own native object, so two parameter sets can be configured
     * independently. No Java-side defaults are applied, so any field never set keeps whatever the
     * native constructor gave it.
     */
    public DetectDocumentParameters() {
        nativeObj = DetectDocumentParameters_0();
    }

    /**
     * Returns the address of a newly created native parameter object, which the wrapper stores for
     * its lifetime.
     */
    private static native long DetectDocumentParameters_0();

    /**
     * Frees the native object at the given address. It is called only from finalize, after which
     * the handle is no longer used.
     */
    private static native void delete(long nativeObj);

    /**
     * Each set_*_0 writes one field of the native object at the given address. Its value type must
     * match the public setter that calls it, for example int for rotate and double for the clip
     * limit.
     */
    private static native void set_rotate_0(long nativeObj, int value);

    private static native void set_resize_resolution_0(long nativeObj, int value);

    private static native void set_resizeB_0(long nativeObj, boolean value);

    private static native void set_resize_IterpolationMethod_0(long nativeObj, int value);

    private static native void set_claheB_0(long nativeObj, boolean value);

    private static native void set_clahe_clipLimit_0(long nativeObj, double value);

    private static native void set_clahe_tilesGridSize_0(long nativeObj, int value);

    private static native void set_findLocalMaximas_neighborDistanceX_0(long nativeObj, double value);

    private static native void set_findLocalMaximas_neighborDistanceY_0(long nativeObj, double value);

    private static native void set_findLocalMaximas_minThreashold_0(long nativeObj, double value);

    private static native void set_findLocalMaximas_maxCount_0(long nativeObj, int value);

    private static native void set_findQuadrilaterals_minAngleDEG_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_minAreaPercent_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_pointOnEdgeWidth_0(long nativeObj, int value);

    private static native void set_findQuadrilaterals_pointOnEdgeQualityThreshold_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_edgeQualitySamplePointDistance_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_minEdgeQuality_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_minContourQuality_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_maxMissingSegmentLengthRatio_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_maxRatioBetweenAdjacentEdges_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_maxRatioBetweenOppositeEdges_0(long nativeObj, double value);

    private static native void set_findQuadrilaterals_maxAngleBetweenOppositeEdges_0(long nativeObj, double value);

    private static native void set_scaleResult_0(long nativeObj, double value);

    private static native void set_logTimes_0(long nativeObj, boolean value);

    /**
     * No setter validates or converts its argument. For example, setRotate(90) forwards 90
     * unchanged, and a negative or out-of-range value reaches native code as given.
     */
    public void setRotate(int rotate) {
        set_rotate_0(nativeObj, rotate);
    }

    public void setResizeB(boolean resizeB) {
        set_resizeB_0(nativeObj, resizeB);
    }

    public void setResizeResolution(int resizeResolution) {
        set_resize_resolution_0(nativeObj, resizeResolution);
    }

    public void setResizeInterpolationMethod(int resizeInterpolation) {
        set_resize_IterpolationMethod_0(nativeObj, resizeInterpolation);
    }

    public void setClaheB(boolean claheB) {
        set_claheB_0(nativeObj, claheB);
    }

    public void setClaheClipLimit(double clipLimit) {
        set_clahe_clipLimit_0(nativeObj, clipLimit);
    }

    public void setClaheTilesGridSize(int claheTilesGridSize) {
        set_clahe_tilesGridSize_0(nativeObj, claheTilesGridSize);
    }

    /**
     * The X and Y neighbor distances are separate native fields, so setting one leaves the other
     * as it was.
     */
    public void setFindLocalMaximasNeighborDistanceX(double findLocalMaximasNeighborDistanceX) {
        set_findLocalMaximas_neighborDistanceX_0(nativeObj, findLocalMaximasNeighborDistanceX);
    }

    public void setFindLocalMaximasNeighborDistanceY(double findLocalMaximasNeighborDistanceY) {
        set_findLocalMaximas_neighborDistanceY_0(nativeObj, findLocalMaximasNeighborDistanceY);
    }

    public void setFindLocalMaximasMinThreashold(double findLocalMaximasMinThreashold) {
        set_findLocalMaximas_minThreashold_0(nativeObj, findLocalMaximasMinThreashold);
    }

    public void setFindLocalMaximasMaxCount(int findLocalMaximasMaxCount) {
        set_findLocalMaximas_maxCount_0(nativeObj, findLocalMaximasMaxCount);
    }

    public void setFindQuadrilateralsMinAngleDEG(double angle) {
        set_findQuadrilaterals_minAngleDEG_0(nativeObj, angle);
    }

    public void setFindQuadrilateralsMinAreaPercent(double percent) {
        set_findQuadrilaterals_minAreaPercent_0(nativeObj, percent);
    }

    public void setFindQuadrilateralsPointOnEdgeWidth(int width) {
        set_findQuadrilaterals_pointOnEdgeWidth_0(nativeObj, width);
    }

    public void setFindQuadrilateralsPointOnEdgeQualityThreshold(double maxVariance) {
        set_findQuadrilaterals_pointOnEdgeQualityThreshold_0(nativeObj, maxVariance);
    }

    public void setFindQuadrilateralsEdgeQualitySamplePointDistance(double maxDistance) {
        set_findQuadrilaterals_edgeQualitySamplePointDistance_0(nativeObj, maxDistance);
    }

    public void setFindQuadrilateralsMinEdgeQuality(double quality) {
        set_findQuadrilaterals_minEdgeQuality_0(nativeObj, quality);
    }

    public void setFindQuadrilateralsMinContourQuality(double quality) {
        set_findQuadrilaterals_minContourQuality_0(nativeObj, quality);
    }

    public void setFindQuadrilateralsMaxMissingSegmentLengthRatio(double ratio) {
        set_findQuadrilaterals_maxMissingSegmentLengthRatio_0(nativeObj, ratio);
    }

    public void setFindQuadrilateralsMaxRatioBetweenAdjacentEdges(double ratio) {
        set_findQuadrilaterals_maxRatioBetweenAdjacentEdges_0(nativeObj, ratio);
    }

    public void setFindQuadrilateralsMaxRatioBetweenOppositeEdges(double ratio) {
        set_findQuadrilaterals_maxRatioBetweenOppositeEdges_0(nativeObj, ratio);
    }

    public void setFindQuadrilateralsMaxAngleBetweenOppositeEdges(double maxAngle) {
        set_findQuadrilaterals_maxAngleBetweenOppositeEdges_0(nativeObj, maxAngle);
    }

    public void setScaleResult(double v) {
        set_scaleResult_0(nativeObj, v);
    }

    public void setLogTimes(boolean v) {
        set_logTimes_0(nativeObj, v);
    }

    /**
     * Deletes the native object when the wrapper is garbage collected. The timing depends on the
     * collector, so native memory can stay allocated for some time after the last Java reference
     * is dropped.
     */
    @Override protected void finalize() throws Throwable {
        delete(nativeObj);
    }
}
