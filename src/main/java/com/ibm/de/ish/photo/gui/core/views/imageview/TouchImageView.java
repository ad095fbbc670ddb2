/*
 * Zooms and pans the picture with its own Matrix. The first touch copies the fitted image matrix
 * and switches to matrix scaling; pinches scale about the fingers' focus point, and one-finger
 * moves pan only while zoomed. Each change is held to the view's edges before it is applied, and a
 * new drawable resets to the fitted picture.
 */
package com.ibm.de.ish.photo.gui.core.views.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the photo pages: the picture fits the view and can be zoomed with two fingers
 * (1x to 4x) and moved while zoomed. While zoomed the view keeps the touches from the pager.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total scale relative to the fitted picture, held between 1 and MAX_ZOOM by onScale.
     */
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so zoom stays in range: at zoom 3 a pinch factor of 1.5
                // becomes 4/3, giving zoom 4; at zoom 2 a factor of 0.4 becomes 0.5, giving zoom
                // 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before the fields exist.
        if (scaleDetector != null) {
            zoom = 1f;
            matrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // Zooming starts from the fitted picture.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The detector sees every event first, so isInProgress below matches the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // Updated on every move, even when not panning, so the first pan after a pinch
                // does not jump by the distance the fingers moved during it.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // While zoomed the parent may not intercept, so a pager leaves the drag to this view; at
        // zoom 1 the pager can swipe again.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        return true;
    }

    /**
     * Keeps the picture from being moved away from the view's edges.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the picture's own size through the matrix to get its rectangle on screen.
            matrix.mapRect(bounds);
            matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, int viewSize) {
        // A side no larger than the view is centred: bounds 0..600 in a 1000-wide view shift by
        // 200. A larger side may not leave a gap: bounds -500..900 shift by 100 to meet the right
        // edge.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }
}
