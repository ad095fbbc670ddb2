package com.ibm.de.ish.scandocumentsdk.scanDocument.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.util.ViewHelper;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.PreviewLayout;
import com.ibm.de.ish.scandocumentsdk.scanDocument.geometry.ScanRegion;

import java.util.ArrayList;

public class CropOverlayView extends SurfaceView implements SurfaceHolder.Callback, MainActivityPhoto.ActionCallback {

    private Rect selectionRect;
    public CropGeometry geometry;
    public DocumentOverlay model;
    private Canvas canvas;
    private SurfaceHolder holder;
    private Context context;
    private Path path;
    private boolean defaultRectangle;
    private Rect Bounds;

    // for dragging
    private RelativeLayout container;
    private ArrayList<ScanRegion> handles;
    private boolean dragging = false;
    private int activeHandle = -1;
    public boolean handleTouched = false;


    //flag to indicates if the hint arrows are still shown on surface creation
    private boolean animationEnabled = true;

    private Point topLeft;
    private Point topRight;
    private Point bottomRight;
    private Point bottomLeft;



    public CropOverlayView(Context _Camera, Bitmap _Bitmap, ArrayList<Point> _edges , ImageView _LeftLoupe,
                           int _CurrentOrientation, int _ScreenOrientation, RelativeLayout _RelativeLeftLoupe) {
        super(_Camera);

        //initialize variables
        initialize(_Camera, _LeftLoupe, _RelativeLeftLoupe, _Bitmap, _edges, _CurrentOrientation, _ScreenOrientation);

        //register callbacks
        registerCallbacks();

        //if edges is null,shows the default message.
        updateDefaultState(_edges);

        // The crop path is built from the initial corners before the handles exist, so the first
        // frame has an outline.
        refreshCorners();

        createHandles(topLeft,  topRight,  bottomRight,  bottomLeft);
    }

    /**
     * Creates the dragging handles
     * @param _topLeft top-left corner
     * @param _topRight top-right corner
     * @param _bottomRight bottom-right corner
     * @param _bottomLeft bottom-left corner
     */
    private void createHandles(Point _topLeft, Point _topRight, Point _bottomRight, Point _bottomLeft) {

        // Each touch area is a square of side 2 * model.margin centred on its corner.
        Rect topLeftRect =new Rect(_topLeft.x - model.margin, _topLeft.y - model.margin, _topLeft.x + model.margin, _topLeft.y + model.margin);
        Rect topRightRect =new Rect(_topRight.x - model.margin, _topRight.y - model.margin, _topRight.x + model.margin, _topRight.y + model.margin);
        Rect bottomRightRect =new Rect(_bottomRight.x - model.margin, _bottomRight.y - model.margin, _bottomRight.x + model.margin, _bottomRight.y + model.margin);
        Rect bottomLeftRect =new Rect(_bottomLeft.x - model.margin, _bottomLeft.y - model.margin, _bottomLeft.x + model.margin, _bottomLeft.y + model.margin);

        selectionRect =new Rect();
        handles.add(new ScanRegion(_topLeft,topLeftRect , 0));
        handles.add(new ScanRegion(_topRight,topRightRect , 1));
        handles.add(new ScanRegion(_bottomRight,bottomRightRect , 2));
        handles.add(new ScanRegion(_bottomLeft,bottomLeftRect , 3));
    }

    /**
     * Little arrow to suggest the dragging
     * @param _Corner The view that shows the arrow.
     * @param _Degrees The degrees of rotation of the arrow.
     * @return The view with the rotated arrow image.
     */
    private ImageView applyArrowRotation(ImageView _Corner, float _Degrees) {
        // The arrow resource is decoded into a new bitmap on every call, one per corner.
        Bitmap Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_hint_arrow);
        Matrix matrix = new Matrix();
        matrix.postRotate(_Degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(Bitmap , 0, 0,Bitmap.getWidth(), Bitmap.getHeight(), matrix, true);
        _Corner.setImageBitmap(rotatedBitmap);
        return _Corner;
    }


    /**
     * Angle of the line from one point to another.
     * @param _from start point
     * @param _to end point
     * @return angle in degrees
     */
    private double angleBetweenTwoPoints(Point _from, Point _to) {
        //angle in radian
        double angleRadian = Math.atan2(_to.y - _from.y, _to.x - _from.x);
        //angle in degrees
        double angleDegrees = (angleRadian * 180 / Math.PI);
        return angleDegrees;
    }


    /**
     * Initialize variables
     */
    private void initialize(Context context, ImageView _LeftLoupe,
                            RelativeLayout _RelativeLeftLoupe, Bitmap Bitmap, ArrayList<Point> _edges, int _CurrentOrientation, int _ScreenOrientation) {
        this.container = _RelativeLeftLoupe;
        this.context = context;
        path = new Path();
        canvas = new Canvas();
        // The loupe view's size is read once here. Later layout changes do not reach the model.
        model = new DocumentOverlay(context, Bitmap, _edges, _LeftLoupe.getWidth(), _LeftLoupe.getHeight(), _CurrentOrientation, _ScreenOrientation);
        geometry = new CropGeometry(context, Bitmap);
        // Bounds is captured once from the model. Every dragged corner must stay inside it.
        this.Bounds = model.getCropRect();

        handles = new ArrayList<>();
        topLeft = model.topLeft;
        topRight = model.topRight;
        bottomRight = model.bottomRight;
        bottomLeft = model.bottomLeft;
    }


    /**
     * Draw the dragging handle
     * @param _Coordinates
     */
    private void drawHandle(Point _Coordinates) {

        int HandleId = R.drawable.scan_document_corners_circle;
        Drawable Handler = ResourcesCompat.getDrawable(getResources(), HandleId, null);
        float density = ViewHelper.getInstance().getDensity(context);
        // This is the half-size of the handle square: 10dp rounded to pixels, so 30px at density
        // 3. While dragging, the handle inside selectionRect grows to 30dp and uses the gradient
        // drawable. The other handles fade to alpha 60.
        int init =  (int) (10* density + 0.5f);

        if(dragging){

            setDrawableAlpha(Handler,60);

            if(selectionRect.contains(_Coordinates.x,_Coordinates.y)) {
                HandleId = R.drawable.scan_document_corners_circle_gradient;
                init = (int) (30 * density + 0.5f);
                Handler = ResourcesCompat.getDrawable(getResources(), HandleId, null);
            }

        }else{
            setDrawableAlpha(Handler,150);
        }

        if (Handler != null) {

            Handler.setBounds(_Coordinates.x-init,_Coordinates.y-init,_Coordinates.x+init, _Coordinates.y+init);
            Handler.draw(canvas);
        }
    }

    /**
     * Draws the source image on the loupe area at the center of the screen
     * with the dimension of the rect.
     * @param rect Dimension of the image we wanto to draw.
     */
    private void drawSourceRegion(Rect rect){
        // draw bitmap and draw lines on on canvas
        canvas.drawBitmap(geometry.bitmap,  null,  rect, null);
    }

    /**
     * Sets the alpha (transparency) of the drawable
     * @param drawable The drawable.
     * @param alpha The alpha value.
     */
    private void setDrawableAlpha(Drawable drawable, int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    /**
     * Shows the dragging arrows
     * @param X The view that shows the arrow.
     * @param finalDegree The degrees of rotation of the arrow.
     * @param _Position Point with x and y coordinates
     */
    private void addArrowView(ImageView X, float finalDegree, Point _Position) {

        //apply the rotated arrow bitmap to the imageview
        Drawable Arrow= ResourcesCompat.getDrawable(getResources(), R.drawable.grid_hint_arrow, null);
        ImageView rotated = applyArrowRotation(X, finalDegree);

        if (Arrow != null) {
            // The margins use the unrotated intrinsic size to centre the arrow image on its
            // corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Arrow.getIntrinsicWidth(), Arrow.getIntrinsicHeight());
            layoutParams.leftMargin = _Position.x - (Arrow.getIntrinsicWidth()/2);
            layoutParams.topMargin =_Position.y - (Arrow.getIntrinsicHeight()/2);
            container.addView(rotated, layoutParams);
        }

    }

    /**
     * Marks the rectangle as default when no edges were given
     * @param _DefaultPoints
     */
    private void updateDefaultState(ArrayList<Point> _DefaultPoints) {
        // A null edge list means no detected corners, so the rectangle counts as default.
        if(_DefaultPoints == null)
            setIsDefaultRectangle(true);
        else
            setIsDefaultRectangle(false);

    }

    /**
     * Draw default Rectangle Message
     * @param dp1
     */
    private void drawDefaultMessage(Point dp1) {

        // The REPLACE clip confines the box and text to a band between 20% and 80% of the width.
        // For dp1 = (1080, 1800) the box spans x 216..864 and y 529..1000. The four text lines sit
        // at x 540 and y 702, 756, 810 and 864.
        canvas.clipRect((int) (dp1.x * 0.2), (int) (dp1.y * 0.15 + dp1.x * 0.24), (int) (dp1.x * 0.8), (int) (dp1.y * 0.7 - dp1.x * 0.24), Region.Op.REPLACE);
        canvas.drawRect((int) (dp1.x * 0.2), (int) (dp1.y * 0.15 + dp1.x * 0.24), (int) (dp1.x * 0.8), (int) (dp1.y * 0.7 - dp1.x * 0.24), model.fillPaint);
        canvas.drawText(getResources().getString(R.string.drawing_manager_default_message_part1), (int) (dp1.x * 0.5), (int) (dp1.y * 0.3 + dp1.x * 0.15), model.textPaint);
        canvas.drawText(getResources().getString(R.string.drawing_manager_default_message_part2), (int) (dp1.x * 0.5), (int) (dp1.y * 0.3 + dp1.x * 0.2), model.textPaint);
        canvas.drawText(getResources().getString(R.string.drawing_manager_default_message_part3), (int) (dp1.x * 0.5), (int) (dp1.y * 0.3 + dp1.x * 0.25), model.textPaint);
        canvas.drawText(getResources().getString(R.string.drawing_manager_default_message_part4), (int) (dp1.x * 0.5), (int) (dp1.y * 0.3 + dp1.x * 0.3), model.textPaint);
    }

    /**
     * Draws the loupe depending on the touch position
     * @param rect The canvas rect.
     */
    private void drawLoupe(Rect rect){
        // left or right loupe
        if(this.handleTouched){
            // The left loupe is used unless the touch lies in the top-left area where that loupe
            // sits; then the right loupe draws instead. Both limits scale with the display width.
            // For a width of 1080 they are x > 345 or y > 356.
            if(geometry.touchX >  (int) (geometry.displaySize.x * 0.32) | geometry.touchY >  (int) (geometry.displaySize.x * 2 * 0.165))
                drawLeftLoupe(rect);
            else drawRightLoupe(rect);
        }
    }

    /**
     * Default callbacks
     */
    private void registerCallbacks(){
        // context must be a MainActivityPhoto, or the cast throws.
        getHolder().addCallback(this);
        ((MainActivityPhoto) context).setCallback(this);
    }

    /**
     * Draw default message
     * @param _touchedPoint
     */
    private void drawDefaultIfNeeded(Point _touchedPoint){
        if (model.autoDetected)
            drawDefaultMessage(_touchedPoint);
    }

    /**
     * Draw left loupe
     * @param rect Canvas rect
     */
    private void drawLeftLoupe(Rect rect) {

        path.addCircle(geometry.leftCenter.x, geometry.leftCenter.y, geometry.radius, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.REPLACE);
        // This shifts the canvas so the image point under the finger appears at the loupe centre,
        // at the same scale as the main frame. The translate and clip stay on this canvas, so
        // drawLoupe must be the last step of drawFrame.
        canvas.translate(geometry.leftCenter.x - geometry.touchX, geometry.leftCenter.y - geometry.touchY);
        drawSourceRegion(rect);

        // Within the loupe circle, everything outside the crop polygon is tinted, and the crop
        // outline is drawn on top.
        canvas.clipPath(model.cropPath,  Region.Op.DIFFERENCE);
        canvas.drawColor(ContextCompat.getColor(context, R.color.scan_doc_outside_rectangle_background));
        canvas.drawPath(model.cropPath,  model.gridPaint);


    }

    /**
     * Get offset touch point
     * @return
     */
    private Point getOffsetTouchPoint(){
        Point dp = model.getScreenSize();
        dp.y -= (int) model.dpToPx(context);
        return dp;
    }

    /**
     * Draw right loupe
     * @param rect Canvas rect
     */
    private void drawRightLoupe(Rect rect) {

        path.addCircle(geometry.rightCenter.x, geometry.rightCenter.y, geometry.radius, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.REPLACE);
        canvas.translate(geometry.rightCenter.x - geometry.touchX,  geometry.rightCenter.y - geometry.touchY);
        drawSourceRegion(rect);

        canvas.clipPath(model.cropPath, Region.Op.DIFFERENCE);
        canvas.drawColor(ContextCompat.getColor(context, R.color.scan_doc_outside_rectangle_background));
        canvas.drawPath(model.cropPath, model.gridPaint);
    }

    /**
     * drawFrame()
     * Redraws the canvas of this {@code SurfaceView}.
     */
    private void drawFrame() {

        canvas.save();
        canvas.restore();

        //  Get the cropping size.
        Rect rect = PreviewLayout.getInstance().cropRect(canvas.getHeight(), canvas.getWidth(), geometry.bitmap.getHeight(), geometry.bitmap.getWidth());

        //draw source region accordingly to this rect
        drawSourceRegion(rect);

        // update model state
        updateModelState();

        //draw Guides
        drawGuides();

        //update crop path with the corners
        refreshCorners();

        // draw  outline
        drawOutline();

        // draw  handles
        drawAllHandles();

        // refresh model
        resetModel();

        // draw lines
        drawGridLines();

        // draw default
        drawDefaultIfNeeded(getOffsetTouchPoint());

        // clear path
        clearPath();

        //draw loupe
        drawLoupe(rect);
    }

    /**
     * Redraw updated corner point
     */
    private void refreshCorners() {
        //redraw updated corner points
        model.updateCropPath(topLeft , topRight, bottomRight, bottomLeft);
    }

    /**
     * Draws the outline of the cropping area
     */
    private void drawOutline() {
        //draw outline
        canvas.drawPath(model.cropPath,  model.gridPaint);
    }


    /**
     * Updates model mask path
     */
    private void updateModelState() {
        model.updateMaskPath();
    }

    /**
     * Draw viewFinder guides
     */
    private void drawGuides() {
        canvas.drawPath(model.maskPath, model.overlayPaint);
    }

    /**
     * Draw handles
     */
    private void drawAllHandles() {
        //foreach corner point
        drawHandle(topLeft);
        drawHandle(topRight);
        drawHandle(bottomRight);
        drawHandle(bottomLeft);
    }

    /**
     * Reset model
     */
    private void resetModel() {
        model.refresh();
    }

    /**
     * Draw grid
     */
    private void drawGridLines() {
        for (int i = 0 ; i < model.gridPoints.size(); i+=2){
            if (i+1 < model.gridPoints.size())
                canvas.drawLine(model.gridPoints.get(i).x, model.gridPoints.get(i).y, model.gridPoints.get(i+1).x, model.gridPoints.get(i+1).y, model.dashedGridPaint);
        }
    }

    /**
     * Clear path
     */
    private void clearPath() {
        path.reset();
    }

    /**
     * Show preview
     */
    private void showPreview() {
        //refresh preview: hide preview
        model.setAutoDetected(false);

        //lock canvas
        canvas = holder.lockCanvas();

        //draw frame
        drawFrame();

        //unlock canvas
        holder.unlockCanvasAndPost(canvas);

        //update default rectangle
        setIsDefaultRectangle(false);
        ((MainActivityPhoto) context).getListener().onToggle(isDefaultRectangle());
    }


    /**
     * Shows the animated hint arrows at the corners
     */
    private void startArrowAnimation() {
        //remove previously shown arrows
        container.removeAllViews();


        //views:corner points
        ImageView topLeftArrow = new ImageView(context);
        ImageView topRightArrow = new ImageView(context);
        ImageView bottomRightArrow = new ImageView(context);
        ImageView bottomLeftArrow = new ImageView(context);

        //set animation options
        Animation animationFade = AnimationUtils.loadAnimation(context, R.anim.fade);
        animationFade.setRepeatCount(Animation.INFINITE);

        //rotation of the arrows along the diagonals
        double degrees_A = 0;
        double degress_B = 0;
        double degress_C = 0;
        double degress_D = 0;

        // atan2 lies in (-180, 180], so 360 is added to keep the angle positive before the 135
        // offset. For topLeft (0,0) and bottomRight (100,100): 45 + 360 + 135 = 540, the same
        // rotation as 180. The opposite corner adds 180 more, giving 720, or 0.
        degrees_A = 360+angleBetweenTwoPoints(topLeft, bottomRight);
        degress_B = 360+angleBetweenTwoPoints(topRight, bottomLeft);

        degrees_A = 135+degrees_A;
        degress_B = 135+degress_B;
        degress_C =(float) degrees_A + 180.0F;
        degress_D =(float) degress_B + 180.0F;

        addArrowView(topLeftArrow, (float) degrees_A  , topLeft);
        addArrowView(topRightArrow, (float) degress_B  , topRight);
        addArrowView(bottomRightArrow, (float) degress_C   , bottomRight);
        addArrowView(bottomLeftArrow, (float) degress_D  , bottomLeft);

        // animation
        container.startAnimation(animationFade);
        container.bringToFront();

        // refresh
        invalidate();
    }

    /**
     * Show the dragging hint arrows
     */
    @Override
    public void onAction() {

        startArrowAnimation();
    }

    /**
     * Return is default rectangle was set
     * @return True if the default rectangle is used
     */
    public boolean isDefaultRectangle() {
        return defaultRectangle;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        final int x1 = (int) event.getX();
        final int y1 = (int) event.getY();


        switch (action) {

            case MotionEvent.ACTION_DOWN:

                animationEnabled =false;
                dragging=true;

                //store touch position
                geometry.setTouchOffset(x1, y1);
                //remove default arrows
                container.clearAnimation();
                container.removeAllViews();

                //is there is auto-detection mode -> hide auto-detected preview
                if (model.autoDetected) showPreview();

                //iterate all handles to check if one was touched
                activeHandle = -1;

                // Handles are tested in list order and the first hit wins. Where handle areas
                // overlap, the earlier corner takes the touch.
                for (ScanRegion re : handles) {
                    //check containment of every area/handle
                    selectionRect = re.getBounds();

                    if (selectionRect.contains(x1, y1)) {
                        // The ScanRegion id is used as an index into handles and as the corner
                        // index for model.moveCorner. It must equal the list position: 0 top-left,
                        // 1 top-right, 2 bottom-right, 3 bottom-left.
                        activeHandle = re.getAngle();
                        this.handleTouched=true;
                        postInvalidate();
                        break;
                    }
                }

                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:

                // handleTouched is cleared before drawing so the final frame shows no loupe.
                handleTouched=false;
                dragging=false;

                //lock canvas.
                canvas = holder.lockCanvas();

                //update canvas
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                //notify update
                drawFrame();

                //unlock canvas
                holder.unlockCanvasAndPost(canvas);

                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                // A move that did not start on a handle is ignored.
                if (activeHandle > -1) {

                    //define new pos
                    geometry.setTouchOffset(x1, y1);

                    //not auto detected -> new points regions
                    model.setAutoDetected(false);

                    //get old pos
                    selectionRect = handles.get(activeHandle).getBounds();
                    int oldX = handles.get(activeHandle).getX();
                    int oldY = handles.get(activeHandle).getY();

                    //set new position
                    handles.get(activeHandle).setX(x1);
                    handles.get(activeHandle).setY(y1);

                    //check for intersection -> if intersection -> ignore
                    if (!model.intersects(topLeft, topRight, bottomRight, bottomLeft)) {

                        handles.get(activeHandle).setX(oldX);
                        handles.get(activeHandle).setY(oldY);
                        break;
                    }

                    //check for containment -> if not contained -> ignore
                    if (!Bounds.contains(handles.get(activeHandle).getX(), handles.get(activeHandle).getY())) {

                        handles.get(activeHandle).setX(oldX);
                        handles.get(activeHandle).setY(oldY);
                        break;
                    }

                    //set new Bounds for area
                    selectionRect.set(handles.get(activeHandle).getX() - (model.margin), handles.get(activeHandle).getY() - (model.margin), handles.get(activeHandle).getX() + (model.margin), handles.get(activeHandle).getY() + (model.margin));
                    //set new bounds for handle
                    handles.get(activeHandle).setBounds(selectionRect);

                    //redraw path
                    model.moveCorner(activeHandle, handles.get(activeHandle).getX(), handles.get(activeHandle).getY());

                    // update canvas
                    canvas = holder.lockCanvas();

                    drawFrame();

                    //unlock canvas
                    holder.unlockCanvasAndPost(canvas);

                    postInvalidate();
                }
                break;

            default:
                postInvalidate();
                break;
        }
        postInvalidate();
        // The view always consumes the event so that it keeps receiving MOVE and UP for the
        // gesture.
        return true;
    }

    /**
     * Update default rectangle
     * @param _IsDefaultRectangle
     */
    public void setIsDefaultRectangle(boolean _IsDefaultRectangle) {
        this.defaultRectangle = _IsDefaultRectangle;
    }

    /**
     * This is called immediately after any structural changes (format or size) have been made to the surface.
     *
     * @param holder SurfaceHolder: The SurfaceHolder whose surface has changed.
     * @param format int: The new PixelFormat of the surface.
     * @param width int: The new width of the surface.
     * @param height int: The new height of the surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * This is called immediately after the surface is first created. Implementations of this should start up whatever rendering code they desire. Note that only one thread can ever draw into a Surface, so you should not draw into the Surface here if your normal rendering will be in another thread.
     *
     * @param holder SurfaceHolder: The SurfaceHolder whose surface is being created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        // holder is assigned only here. The preview and touch paths that lock the canvas depend on
        // the surface having been created first.
        canvas = this.holder.lockCanvas();
        drawFrame();
        this.holder.unlockCanvasAndPost(canvas);

        // animationEnabled is cleared by the first touch, so a recreated surface does not show the
        // hint arrows again.
        if(animationEnabled)
            startArrowAnimation();

        postInvalidate();

    }

    /**
     * This is called immediately before a surface is being destroyed. After returning from this call, you should no longer try to access this surface. If you have a rendering thread that directly accesses the surface, you must ensure that thread is no longer touching the Surface before returning from this function.
     *
     * @param holder SurfaceHolder: The SurfaceHolder whose surface is being destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
