/*
 * Singleton that fits a source size into a destination size. setSize stores both sizes, then runs
 * layout, which through computeScale picks the larger ratio and sets the landscape flag, and then
 * centerOffset, which needs layout's results. cropRect works on its arguments alone and touches no
 * fields.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.utils;

import android.graphics.Rect;

public class PreviewLayout {

    private static PreviewLayout instance;

    int srcHeight;
    int srcWidth;
    int dstHeight;
    int dstWidth;

    float scaledHeight;
    float scaledWidth;
    float offset;
    float scale;
    int landscape;

    private PreviewLayout() {
	super();
    }

    public static PreviewLayout getInstance() {

	if (instance != null) {
	    return instance;
	} else {
	    instance = new PreviewLayout();
	    return instance;
	}
    }

    private void layout() {
	scale = computeScale();
	if (landscape == 0) {
	    scaledWidth = srcWidth;
	    scaledHeight = dstHeight / scale;
	} else {
	    scaledHeight = srcHeight;
	    scaledWidth = dstWidth / scale;
	}
    }

    private void centerOffset() {

	if (landscape == 0) {
	    offset = (srcHeight - scaledHeight) / 2;
	} else {
	    offset = (srcWidth - scaledWidth) / 2;
	}
    }

    /**
     * For a 1280x720 source and a 1080x1920 destination, the height ratio 2.667 beats the width
     * ratio 0.844, so landscape is 1. layout keeps height 720 and width 1080 / 2.667 = 405, and
     * centerOffset gives (1280 - 405) / 2 = 437.5.
     */
    private float computeScale() {
	float scaleHeight = (float) dstHeight / (float) srcHeight;
	float scaleWidth = (float) dstWidth / (float) srcWidth;
	if (scaleHeight > scaleWidth) {
	    landscape = 1;
	    return scaleHeight;
	} else {
	    landscape = 0;
	    return scaleWidth;
	}
    }

    public void setSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
	this.srcHeight = srcHeight;
	this.srcWidth = srcWidth;
	this.dstHeight = dstHeight;
	this.dstWidth = dstWidth;
	layout();
	centerOffset();
    }

    /**
     * With the same sizes, s is 2.667, width 405 and height 720; dw exceeds dh, so the rect is (0,
     * 437, 720, 843), with x running along the source height.
     */
    public Rect cropRect(int src_w, int src_h, int dst_w, int dst_h) {

	float scalex = (float) dst_h / (float) src_h;
	float scaley = (float) dst_w / (float) src_w;

	float s = 1;
	if (scalex >= scaley) {
	    s = scalex;
	} else {
	    s = scaley;
	}

	int width = (int) (dst_w / s);
	int height = (int) (dst_h / s);

	int dw = src_w - width;
	int dh = src_h - height;

	int orient = 0;
	if (dw > dh) {
	    orient = 0;
	} else {
	    orient = 1;
	}

	Rect rect = new Rect();

	if (orient == 0) {
	    rect.set(0, (src_w - width) / 2, src_h, src_w - (src_w - width) / 2);
	} else {
	    rect.set((src_h - height) / 2, 0, src_h - (src_h - height) / 2, src_w);
	}

	return rect;
    }

    /**
     * Clear singleton PreviewLayout instance
     */
    public void reset() {
	instance = null;
    }

    public float getScale() {
	return scale;
    }

    public float getOffset() {
	return offset;
    }

    public int getOrientation() {
	return landscape;
    }

}
