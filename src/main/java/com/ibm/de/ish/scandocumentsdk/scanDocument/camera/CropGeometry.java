package com.ibm.de.ish.scandocumentsdk.scanDocument.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

public class CropGeometry {


    // Loupe Parameters
    public Point leftCenter;
    public Point rightCenter;
    public int radius;

    public Point displaySize;
    public Context context;
    public Bitmap bitmap;
    public Rect bounds;
    private Path path = new Path();

    public int touchX;
    public int touchY;

    public CropGeometry(Context context, Bitmap Bitmap) {

        this.context = context;

        //get view bounds
        computeBounds();

        //get centers for left and right loupe
        computeCenters();

        //get radius of left and right loupes
        computeRadius();

        //source image
        this.bitmap = Bitmap;
    }

    /**
     * Generate typical points for left and right loupes
     */
    private void computeCenters() {
        // The loupes sit 18% in from each side and 11.2% down. For a 1080x1920 display the centres
        // are (194, 215) and (886, 215).
        leftCenter = new Point((int) (displaySize.x * 0.18), (int) (displaySize.y * 0.112));
        rightCenter = new Point(displaySize.x - (int) (displaySize.x * 0.18), (int) (displaySize.y * 0.112));
    }

    /**
     * Computes the radius of the loupes
     */
    private void computeRadius() {

        // For a width of 1080 the radius is 180, so the left loupe spans x 14..374 and stays on
        // screen.
        radius = displaySize.x / 6;
        path.addCircle(leftCenter.x, leftCenter.y, radius, Path.Direction.CW);
    }

    /**
     * Computes view bounds
     */
    private void computeBounds() {

        bounds = new Rect();
        bounds.set(0, 0, queryDisplaySize().x, queryDisplaySize().y);
    }

    /**
     * Initializes global {@code Point} dimension with the screen resolution of the device
     *
     * @return {@code Point} dimension in this object
     */
    private Point queryDisplaySize() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displaySize = new Point(0, 0);
        display.getSize(displaySize);
        return displaySize;
    }

    /**
     * Stores the actual touch position
     *
     * @param x The x coordinate of the actual touch event.
     * @param y The y coordinate of the actual touch event.
     */
    public void setTouchOffset(int x, int y) {
        // These values are read by the overlay when it positions the loupe and chooses its side.
        this.touchX = x;
        this.touchY = y;
    }

}
