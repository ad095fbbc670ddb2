/*
 * Keeps the four corners of a crop quadrilateral over a camera bitmap, plus the paths and paints
 * used to draw it. The constructor stores its arguments and creates the corner points. It then
 * either maps detected corners into view space through the PreviewLayout and CornerUtils
 * singletons or falls back to a default box, and finally builds the paints and grid points.
 * moveCorner and setCorners edit corners in place; refresh, updateMaskPath and updateCropPath
 * rebuild the derived grid and paths afterwards. getAdjustedCorners runs the mapping backwards,
 * sizing and resetting PreviewLayout around it as detectCorners does.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.PreviewLayout;
import com.ibm.de.ish.scandocumentsdk.scanDocument.geometry.CornerUtils;

import java.util.ArrayList;

/**
 * Crop rectangle over the camera image: holds its corners, the paths and the paints used to draw it.
 */
public class DocumentOverlay {

    Rect cropRect;
    /**
     * Set true by setDefaultCorners and false by setCorners.
     */
    boolean autoDetected;
    Paint gridPaint;
    Paint fillPaint;
    Paint overlayPaint;
    Paint textPaint;
    Paint dashedGridPaint;
    //Rectangle corner coordinates:
    public Point topLeft, topRight, bottomRight, bottomLeft;
    // Intersection point computed by intersects():
    static Point intersection;
    /**
     * Static too, so each constructor call overwrites it for all instances; getAdjustedCorners
     * passes it to scaleCorners.
     */
    static int angle;
    Path maskPath = new Path();
    Path cropPath = new Path();
    Context context;
    /**
     * Filled by updateGridPoints in pairs, each pair being the two ends of one line a third of the
     * way across the quadrilateral.
     */
    ArrayList<Point> gridPoints = new ArrayList<Point> ();
    int margin;

    int orientation;
    int height;
    int width;

    Bitmap bitmap;
    ArrayList<Point> corners;
    public DocumentOverlay(Context context, Bitmap bitmap, ArrayList<Point> corners, int width, int height, int angle, int orientation){

        storeArguments(context, bitmap, corners, width, height, angle, orientation);

        // Must precede detectCorners, which writes into these four Point objects; initPaints below
        // needs the context stored first.
        initCorners();

        // Eight percent of the view width: width 1080 gives 86.
        margin = (width * 8) / 100;
        detectCorners();

        initPaints();
        initOverlayPaint();
        // Reads the corners set by detectCorners.
        updateGridPoints();
    }

    /**
     * Returns the point percent/100 of the way from a to b: percent becomes that share of length
     * d, then dividing by d gives the fraction back. For a=(0,0), b=(300,0), 33.33: d=300,
     * fraction 0.3333, result (99,0). If a equals b, d is 0, the fraction is NaN and the casts
     * give (0,0).
     */
    private Point interpolate ( Point a, Point b, double percent ) {
        double d = Math.sqrt(Math.pow(b.x - a.x, 2.0) + Math.pow(b.y - a.y, 2.0));
        percent = percent * d / 100;
        d = percent / d;
        double x = (1.0 - d) * a.x + d * b.x;
        double y = (1.0 - d) * a.y + d * b.y;
        return new Point((int) x, (int) y);
    }

    private void initTextPaint(int gridStep){
        textPaint = new Paint();
        // Text size equals the grid step, five percent of the screen width.
        textPaint.setTextSize(gridStep);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int textColor = ContextCompat.getColor(context, R.color.scan_doc_message_text_color);
        textPaint.setColor(textColor);
    }

    private void initCropRect(int height, int width, int orientation, int imageOffset) {
        cropRect = new Rect();
        // Orientation 0 insets by imageOffset at top and bottom, any other value at left and
        // right; 1080x1920, offset 100, orientation 0 gives (0,100,1080,1820).
        if (orientation == 0) {
            cropRect.set(0, imageOffset, width, height - imageOffset);
        }
        else {
            cropRect.set(imageOffset, 0, width - imageOffset, height);
        }
    }

    private void storeArguments(Context context, Bitmap bitmap, ArrayList<Point> corners, int width, int height, int angle, int orientation){
        this.context = context;
        this.height = height;
        this.width = width;
        this.angle = angle;
        this.orientation = orientation;
        this.bitmap = bitmap;
        this.corners = corners;
    }

    private void setStrokeWidthDp(Paint paint, float dp) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        paint.setStrokeWidth((int) (dp * scale + 0.5f));
    }

    private ArrayList <Point> addCornersTo(ArrayList<Point> out){
        out.add(topLeft);
        out.add(topRight);
        out.add(bottomRight);
        out.add(bottomLeft);
        return out;
    }

    private void initFillPaint(int backgroundColor){
        fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);
        fillPaint.setFilterBitmap(true);
    }

    private void addGridSegment(Point ul, Point ur,
                                Point bl, Point br){
        // Ends of one grid line: a third of the way from ul to ur and from bl to br.
        gridPoints.add(interpolate(ul, ur, 33.33));
        gridPoints.add(interpolate(bl, br, 33.33));
    }

    private void initCorners(){
        topLeft     = new Point();
        topRight    = new Point();
        bottomRight = new Point();
        bottomLeft  = new Point();
        intersection = new Point(0,0);
    }

    private void detectCorners(){
        // PreviewLayout must be sized before the getters below read its orientation, offset and
        // scale.
        PreviewLayout.getInstance().setSize(width, height, bitmap.getWidth(), bitmap.getHeight());

        // getImageWidth returns the layout's orientation and getImageHeight its offset, matching
        // initCropRect's orientation and imageOffset parameters.
        initCropRect(height, width, getImageWidth(), getImageHeight());

        if (corners != null) {
            // Corners are divided by the detection scale, then shifted by orientation and offset
            // into view space; setCorners then needs at least four points.
            corners = CornerUtils.getInstance().divideCorners(corners, getDetectionScale());

            corners = CornerUtils.getInstance().shiftCorners(corners, getImageWidth(), getImageHeight());
            Log.e("//", "detected corners CropRectangle: " + corners);
            setCorners(corners);
        } else {
            setDefaultCorners();
        }
        // getAdjustedCorners sizes the layout again before it reads it.
        PreviewLayout.getInstance().reset();
    }

    private int getImageWidth(){
        return PreviewLayout.getInstance().getOrientation();
    }

    private int getImageHeight(){
        return (int) PreviewLayout.getInstance().getOffset();
    }

    private float getDetectionScale() {
        return PreviewLayout.getInstance().getScale();
    }

    private void updateGridPoints(){
        gridPoints.clear();
        // Four calls give eight points: line ends at one and two thirds across top and bottom,
        // then along left and right edges.
        addGridSegment(topLeft, topRight, bottomLeft, bottomRight);
        addGridSegment(topRight, topLeft, bottomRight, bottomLeft);
        addGridSegment(topLeft, bottomLeft, topRight, bottomRight);
        addGridSegment(bottomLeft, topLeft, bottomRight, topRight);
    }

    private void initDashedGrid() {

        dashedGridPaint = new Paint();
        dashedGridPaint.setColor(ContextCompat.getColor(context, R.color.scan_grid_color));
        dashedGridPaint.setStyle(Paint.Style.STROKE);
        dashedGridPaint.setAntiAlias(true);
        setStrokeWidthDp(dashedGridPaint, 1);

        // Create a path effect (dashes and spaces of 5)
        PathEffect pe = new DashPathEffect(new float[]{5, 5, 5, 5}, 0);
        dashedGridPaint.setPathEffect(pe);
    }

    private void initPaints(){
        initGridPaint();
        initTextPaint(getGridStep());
        initFillPaint(getMessageBackgroundColor());
    }

    private void initGridPaint(){
        gridPaint = new Paint();
        int gridColor = ContextCompat.getColor(context, R.color.scan_grid_color);
        gridPaint.setColor(gridColor);
        setStrokeWidthDp(gridPaint, 2);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setFilterBitmap(true);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        CornerPathEffect pathEffect = new CornerPathEffect(5);
        gridPaint.setPathEffect(pathEffect);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int getGridStep(){
        final double SCALE = 0.05;
        Point scr = getScreenSize();
        // A screen 1080 px wide gives 54.
        return (int) (scr.x * SCALE);
    }

    private int getMessageBackgroundColor(){
        return context.getResources().getColor(R.color.scan_doc_message_background);
    }

    public float dpToPx(Context context){
        int dp = 60;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void setDefaultCorners(){
        Point screen_size = getScreenSize();
        // 60dp is 180 px at density 3.
        screen_size.y -= (int)dpToPx(context); // exclude 60dp from the height
        // Box spans 20–80 % of width and 15–70 % of the reduced height: 1080x1920 at density 3
        // gives height 1740 and corners (216,261) to (864,1218).
        topLeft.x     = (int)(0.20d*screen_size.x);
        topLeft.y     = (int)(0.15d*screen_size.y);
        topRight.x    = (int)(0.80d*screen_size.x);
        topRight.y    = (int)(0.15d*screen_size.y);
        bottomRight.x = (int)(0.80d*screen_size.x);
        bottomRight.y = (int)(0.70d*screen_size.y);
        bottomLeft.x  = (int)(0.20d*screen_size.x);
        bottomLeft.y  = (int)(0.70d*screen_size.y);
        autoDetected = true;
    }

    /**
     * Index 0 to 3 is top-left, top-right, bottom-right, bottom-left, as in setCorners and
     * addCornersTo; other indices are ignored, and grid and paths are not updated here.
     */
    public void moveCorner(int index, int x, int y){
        switch (index){
            case 0: {
                topLeft.x = x;
                topLeft.y = y;
                break;
            }
            case 1: {
                topRight.x = x;
                topRight.y = y;
                break;
            }
            case 2: {
                bottomRight.x = x;
                bottomRight.y = y;
                break;
            }
            case 3: {
                bottomLeft.x = x;
                bottomLeft.y = y;
                break;
            }
            default: {

            }
        }
    }

    public void setAutoDetected(Boolean isDetected){
        autoDetected = isDetected;
    }

    /**
     * Copies coordinates into the existing Points; a list with fewer than four entries throws
     * IndexOutOfBoundsException.
     */
    public void setCorners(ArrayList<Point> corners) {
        topLeft.x    =  corners.get(0).x;
        topLeft.y    =  corners.get(0).y;
        topRight.x    =  corners.get(1).x;
        topRight.y    =  corners.get(1).y;
        bottomRight.x =  corners.get(2).x;
        bottomRight.y =  corners.get(2).y;
        bottomLeft.x  =  corners.get(3).x;
        bottomLeft.y  =  corners.get(3).y;
        autoDetected = false;
    }

    /**
     * Computes x of the crossing of the infinite lines line1a–line1b and line2a–line2b, true only
     * when it lies strictly inside both segments' x ranges. For (0,0)-(10,10) against
     * (0,10)-(10,0): numerator -1000, denominator -200, x = 5, so true. A vertical segment has no
     * strict x range and always gives false.
     */
    public boolean intersects(Point line1a, Point line2a, Point line1b, Point line2b){

        double x = ((line1a.x * line1b.y - line1a.y * line1b.x) * 1.0 *
                (line2a.x - line2b.x) - (line1a.x - line1b.x) * 1.0 *
                (line2a.x * line2b.y - line2a.y * line2b.x)) / (double) ((line1a.x - line1b.x) *
                (line2a.y - line2b.y) - (line1a.y - line1b.y) *
                (line2a.x - line2b.x));
        intersection.x =  (int)x;
        return ((line1a.x < intersection.x && intersection.x < line1b.x) || ((line1a.x) > intersection.x && intersection.x > line1b.x)) &&
               ((line2a.x < intersection.x && intersection.x < line2b.x) || ((line2a.x) > intersection.x && intersection.x > line2b.x));
    }

    public Point getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Full display size in pixels, used for the grid step and default corners.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public void updateCropPath(Point ul, Point ur, Point bl, Point br){
        cropPath.reset();
        // Points are joined in the order ul, ur, bl, br, then closed.
        cropPath.moveTo(ul.x, ul.y);
        cropPath.lineTo(ul.x, ul.y);
        cropPath.lineTo(ur.x, ur.y);
        cropPath.lineTo(bl.x, bl.y);
        cropPath.lineTo(br.x, br.y);
        cropPath.close();
    }

    public ArrayList<Point> getAdjustedCorners() {
        ArrayList<Point> corners = new ArrayList<Point>();
        // The list holds the overlay's own corner Points; the steps reverse detectCorners: shift
        // back by orientation and offset, then scale with detection scale and angle.
        corners = addCornersTo(corners);

        PreviewLayout.getInstance().setSize(width, height, bitmap.getWidth(), bitmap.getHeight());

        corners = CornerUtils.getInstance().shiftBack(corners, getImageWidth(), getImageHeight());

        corners = CornerUtils.getInstance().scaleCorners(corners, getDetectionScale(),
                this.angle);

        PreviewLayout.getInstance().reset();

        return corners;
    }

    public void refresh(){
        // Call after moving corners; recomputes grid ends and recreates the dashed paint.
        updateGridPoints();
        initDashedGrid();
    }

    public void updateMaskPath (){
        maskPath.reset();
        maskPath.moveTo(topLeft.x, topLeft.y);
        maskPath.lineTo(topLeft.x, topLeft.y);
        maskPath.lineTo(topRight.x, topRight.y);
        maskPath.lineTo(bottomRight.x, bottomRight.y);
        maskPath.lineTo(bottomLeft.x, bottomLeft.y);
        // With INVERSE_EVEN_ODD, filling this path covers the area outside the four corners.
        maskPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    public void initOverlayPaint(){
        overlayPaint = new Paint();
        // Black with alpha 0x85, about 52 % opaque.
        overlayPaint.setColor(Color.parseColor("#85000000"));
    }

    public Rect getCropRect() {
        return cropRect;
    }


}
