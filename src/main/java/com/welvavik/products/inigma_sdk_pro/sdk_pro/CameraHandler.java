/*
 * Drives one camera preview: it opens the camera once a preview surface exists, configures size,
 * format, flash, zoom and orientation, then loops, with each one-shot preview frame altered in
 * place, stored and reported to a CameraListener while autofocus re-runs 200 ms after each focus
 * completes. Camera callbacks post Message codes (0 focus done, 1 frame, 2 error, 4 focus request,
 * 5 open retry) that handleMessage routes to the handler's thread. Flags such as previewing, busy
 * and focusing are shared by these paths and mostly changed under LicenseSdk.lock; stopCamera
 * resets them and cancels pending messages.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.List;

/**
 * Extending Handler turns delayed retries and focus cycles into plain messages, and posting from
 * camera callbacks moves their handling onto the looper this handler was created on.
 */
public class CameraHandler
        extends Handler
        implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PreviewCallback {

    final int shortDelay = 100;
    final int focusDelay = 200;
    final int openDelay = 500;
    /**
     * Non-null only from a successful Camera.open in startCamera until stopCamera releases it.
     */
    Camera camera = null;
    CameraHandler.CameraListener listener = null;
    Context context = null;
    /**
     * 2 falls into the default branch of applyFlash, giving flash-mode auto.
     */
    int flashMode = 2;
    /**
     * Copied in setFocusArea; getOrientation dereferences it, so it must be set before the legacy
     * orientation fallback runs.
     */
    Rect focusArea = null;
    boolean paused = false;
    boolean failed = false;
    /**
     * True only after startPreview returned; frame, focus and error handling do nothing while it
     * is false.
     */
    boolean previewing = false;
    /**
     * Set with the first one-shot callback after a start; onFrameReady clears it, so only the
     * first frame sends state 1 and starts the focus loop.
     */
    boolean oneShotPending = false;
    /**
     * Marks a start requested before any surface existed; retryOpen acts only while it is set.
     */
    boolean openPending = false;
    /**
     * While true, frames and focus requests are ignored and a finishing autofocus stops the
     * camera.
     */
    boolean busy = false;
    /**
     * Blocks a second autoFocus call until finishAutoFocus has run for the first.
     */
    boolean focusing = false;
    SurfaceHolder surfaceHolder = null;
    /**
     * Counts failed starts since the last surfaceChanged or release; the fifth failure reports an
     * error instead of retrying.
     */
    int openRetries = 0;
    /**
     * Camera zoom index on API 8 and above; on older APIs ten times the max-zoom string, e.g.
     * "4.0" becomes 40.
     */
    int maxZoom = 0;
    CameraHandler.PreviewSize previewSize = null;
    /**
     * Holds the same array passed to onPreviewFrame, after adjustYuvFrame altered it.
     */
    byte[] lastFrame = null;
    int previewWidth = 0;
    int previewHeight = 0;
    /**
     * 0 means no zoom chosen yet; applyZoom replaces it with maxZoom capped at 20.
     */
    int zoom = 0;
    /**
     * Stays within 0..3 and advances once per accepted frame.
     */
    int frameCount = 0;

    /**
     * The constructor probes the camera to fix previewSize and maxZoom, so construction briefly
     * opens and releases the camera.
     */
    public CameraHandler(Context context, CameraHandler.CameraListener listener) {
        this.listener = listener;
        this.context = context;
        this.initPreviewSize();
    }

    /**
     * Each parameter setter does a full read, change and write of Camera.Parameters; any failure,
     * including a null camera, just yields false.
     */
    private boolean setIntParameter(String key, int value) {
        boolean success = false;

        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.set(key, value);
            this.camera.setParameters(parameters);
            success = true;
        } catch (Throwable e) {
        }

        return success;
    }

    private boolean setStringParameter(String key, String value) {
        boolean success = false;

        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.set(key, value);
            this.camera.setParameters(parameters);
            success = true;
        } catch (Throwable e) {
        }

        return success;
    }

    /**
     * Applies settings in a fixed order: preview size, format, flash, zoom, frame rate, then
     * orientation. Most steps tolerate failure, but the first getParameters is outside any try, so
     * its exception reaches startCamera, which then stops the camera.
     */
    private void configureCamera() {
        Camera.Parameters parameters = this.camera.getParameters();

        try {
            Logger.log("parameters.setPreviewSize...");
            parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            this.camera.setParameters(parameters);
            Logger.log("   size = " + this.previewSize.width + " x " + this.previewSize.height);
        } catch (Throwable e) {
        }

        try {
            Logger.log("parameters.setPreviewFormat...");
            // Parameters are re-read so a preview size the camera rejected is not sent again with
            // the format change.
            parameters = this.camera.getParameters();
            // 17 is ImageFormat.NV21, one of the two formats onPreviewFrame accepts.
            parameters.setPreviewFormat(17);
            this.camera.setParameters(parameters);
        } catch (Throwable e) {
        }

        Logger.log("set Flash...");
        this.applyFlash(this.flashMode);
        Logger.log("DoZoom...");
        this.applyZoom();
        Logger.log("set preview-frame-rate=15...");
        this.setStringParameter("preview-frame-rate", "15");
        boolean orientationSet = false;

        try {
            if (Build.VERSION.SDK_INT >= 8) {
                Logger.log("CCamera8.SetOrientation...");
                orientationSet = CameraCompat.setDisplayOrientation(this.context, this.camera);
            }
        } catch (Throwable e) {
        }

        // Fall back to the legacy orientation parameters
        if (!orientationSet) {
            Logger.log("set Orientation...");
            // getOrientation maps a wider-than-tall focus area to 1 (landscape) and anything else
            // to 2 (portrait); only API levels below 11 get the legacy string keys here.
            switch (this.getOrientation()) {
                case 2:
                    if (Build.VERSION.SDK_INT < 11) {
                        this.setStringParameter("orientation", "portrait");
                        this.setStringParameter("rotation", "90");
                    }
                    break;
                default:
                    if (Build.VERSION.SDK_INT < 11) {
                        this.setStringParameter("orientation", "landscape");
                        this.setStringParameter("rotation", "0");
                    }
            }
        }

    }

    /**
     * Square or taller areas return 2, e.g. 300x300 gives 2 and 400x300 gives 1.
     */
    int getOrientation() {
        Rect area = this.focusArea;
        return area.width() > area.height() ? 1 : 2;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * Stores a copy so later changes to the caller's Rect have no effect; the copy is passed to
     * the listener at the next startCamera.
     */
    public void setFocusArea(Rect area) {
        this.focusArea = new Rect(area);
    }

    /**
     * Each new surface resets the retry count; a start deferred for lack of a surface resumes here
     * only if the listener reports ready.
     */
    public void surfaceChanged(SurfaceHolder holder, int width, int height) {
        this.surfaceHolder = holder;
        this.openRetries = 0;
        if (this.listener.isReady()) {
            this.retryOpen();
        }

    }

    // Adds a scaled sample of the chosen chroma plane to each 2x2 block of luma bytes
    public void adjustYuvFrame(byte[] frame, int width, int height, int plane) {
        // Plane 0 falls to the default branch and leaves the frame unchanged, so only frames
        // tagged 1 or 2 are altered.
        switch (plane) {
            case 1:
            case 2: {
                // Chroma bytes follow the width*height luma bytes and are interleaved in pairs;
                // plane 1 starts at offset width*height and plane 2 one byte later, e.g. 307201
                // for a 640x480 frame.
                int chromaBase = -1 + (plane + width * height);

                for (int row = 0; row < height / 2; ++row) {
                    // Each chroma row serves two luma rows: top and bottom index the same column
                    // in consecutive luma rows, while chroma starts row*width bytes into the
                    // interleaved area.
                    int top = row * 2 * width;
                    int bottom = top + width;
                    int chroma = row * width + chromaBase;

                    for (int column = 0; column < width / 2; ++column) {
                        int topLuma = 0xFF & frame[top];
                        int bottomLuma = 0xFF & frame[bottom];
                        int chromaValue = 0xFF & frame[chroma];
                        // The chroma offset is scaled by 1436/1024, with integer division
                        // truncating toward zero, and added to luma: chroma 200 adds 100, chroma 0
                        // subtracts 179, so luma 100 with chroma 200 becomes 200. Results are
                        // clamped to 0..255 before being stored back as bytes.
                        int newTop = 1436 * (chromaValue - 128) / 1024 + topLuma;
                        int newBottom = 1436 * (chromaValue - 128) / 1024 + bottomLuma;
                        if (newTop > 255) {
                            newTop = 255;
                        }

                        if (newTop < 0) {
                            newTop = 0;
                        }

                        if (newBottom > 255) {
                            newBottom = 255;
                        }

                        if (newBottom < 0) {
                            newBottom = 0;
                        }

                        if (newTop > 127) {
                            newTop -= 256;
                        }

                        if (newBottom > 127) {
                            newBottom -= 256;
                        }

                        frame[top] = (byte) (255 & newTop);
                        frame[bottom] = (byte) (255 & newBottom);
                        // The same offset is applied to the right-hand neighbours, completing the
                        // 2x2 block.
                        int nextTop = top + 1;
                        int nextBottom = bottom + 1;
                        int nextTopLuma = 0xFF & frame[nextTop];
                        int nextBottomLuma = 0xFF & frame[nextBottom];
                        int newNextTop = 1436 * (chromaValue - 128) / 1024 + nextTopLuma;
                        int newNextBottom = 1436 * (chromaValue - 128) / 1024 + nextBottomLuma;
                        if (newNextTop > 255) {
                            newNextTop = 255;
                        }

                        if (newNextTop < 0) {
                            newNextTop = 0;
                        }

                        if (newNextBottom > 255) {
                            newNextBottom = 255;
                        }

                        if (newNextBottom < 0) {
                            newNextBottom = 0;
                        }

                        if (newNextTop > 127) {
                            newNextTop -= 256;
                        }

                        if (newNextBottom > 127) {
                            newNextBottom -= 256;
                        }

                        frame[nextTop] = (byte) (255 & newNextTop);
                        frame[nextBottom] = (byte) (255 & newNextBottom);
                        top = nextTop + 1;
                        bottom = nextBottom + 1;
                        // Chroma advances two bytes per block to skip the other interleaved plane;
                        // with an odd width or height the last column or row is never visited.
                        chroma = chroma + 1 + 1;
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Writes flash in up to three ways: the flash-value key, the flash-mode string (0 off, 1
     * torch, anything else auto), then on API 8+ CameraCompat.setFlash, which applies its own
     * mapping last.
     */
    public void applyFlash(int mode) {
        this.setIntParameter("flash-value", 2);
        String flashValue;
        switch (mode) {
            case 0:
                flashValue = "off";
                break;
            case 1:
                flashValue = "torch";
                break;
            default:
                flashValue = "auto";
        }

        this.setStringParameter("flash-mode", flashValue);

        try {
            if (Build.VERSION.SDK_INT >= 8) {
                CameraCompat.setFlash(this.camera, mode);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Returns true at once when no surface exists yet, recording openPending so the start resumes
     * later, and also when a preview is already running. Otherwise it opens, configures and starts
     * the camera outside the lock and returns whether previewing was reached; any failure goes
     * through stopCamera, which clears previewing, so false is returned.
     */
    public boolean startCamera() {
        boolean started = true;
        Logger.log("CCamera.Start");

        try {
            Object lock = LicenseSdk.lock;
            synchronized (lock) {
                this.busy = false;
                // On API 8 and above the listener is activated before the surface check; below 8
                // it is activated only once a surface exists or a retry has been scheduled.
                boolean legacyApi = Build.VERSION.SDK_INT < 8;

                if (!legacyApi) {
                    this.listener.setActive(true);
                    this.listener.setFocusArea(this.focusArea);
                }

                if (this.surfaceHolder == null) {
                    this.openPending = true;
                    // Below API 8 the start is polled every 500 ms through message 5; newer APIs
                    // wait for surfaceChanged instead.
                    if (legacyApi) {
                        this.sendMessageDelayed(this.obtainMessage(5), 500L);
                        this.listener.setActive(true);
                    }
                    return started;
                }

                if (legacyApi) {
                    this.listener.setActive(true);
                    this.listener.setFocusArea(this.focusArea);
                }

                this.openPending = false;
            }

            if (this.previewing) {
                return started;
            }

            Logger.log("Camera.open...");
            // Camera.open takes the default back-facing camera; the error callback is registered
            // before preview starts, so faults during startup are posted as message 2.
            this.camera = Camera.open();
            Logger.log("Camera.opened");
            this.camera.setErrorCallback(this);
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.configureCamera();
            // Runs after configureCamera, so its angle, computed from camera 0's mounting,
            // replaces the one CameraCompat set.
            this.setCameraDisplayOrientation();
            Logger.log("Camera.startPreview...");
            this.camera.startPreview();
            Logger.log("Camera.startedPreview");
            // A one-shot registration delivers a single frame; requestPreviewFrame must be called
            // for each later frame.
            this.camera.setOneShotPreviewCallback(this);
            this.oneShotPending = true;
            this.previewing = true;
        } catch (Throwable e) {
            this.stopCamera();
        }

        return this.previewing;
    }

    /**
     * Runs from surfaceChanged or message 5. A failed start re-arms openPending, which stopCamera
     * cleared, and retries 500 ms later; the fifth consecutive failure reports state 2 instead.
     */
    void retryOpen() {
        try {
            if (this.openPending) {
                Logger.log("OpenRetry.m_bOpenPending");
                if (!this.startCamera()) {
                    this.openPending = true;
                    this.busy = false;
                    if (++this.openRetries >= 5) {
                        this.notifyError();
                    } else {
                        // Posted after startCamera's stopCamera removed pending messages, so this
                        // retry is not cancelled by it.
                        this.sendMessageDelayed(this.obtainMessage(5), 500L);
                    }
                }
            }
        } catch (Throwable e) {
            this.notifyError();
        }
    }

    /**
     * Also drops the surface, so a later startCamera is deferred until surfaceChanged supplies a
     * new one.
     */
    public void release() {
        this.stopCamera();
        this.surfaceHolder = null;
        this.openRetries = 0;
    }

    /**
     * Can be called repeatedly: under the lock it clears all pending message codes and state
     * flags, then, if a camera is open, cancels focus, stops preview and releases it, each step
     * guarded so one failure doesn't skip the rest.
     */
    public void stopCamera() {
        boolean hadCamera = false;

        try {
            Object lock = LicenseSdk.lock;
            synchronized (lock) {
                this.listener.setActive(false);
                this.removeMessages(0);
                this.removeMessages(1);
                this.removeMessages(2);
                this.removeMessages(5);
                this.removeMessages(4);
                this.openPending = false;
                this.oneShotPending = false;
                this.previewing = false;
                this.busy = false;
                if (this.camera != null) {
                    hadCamera = true;

                    try {
                        if (Build.VERSION.SDK_INT >= 5) {
                            FocusHelper.cancelFocus(this.camera);
                        }
                    } catch (Throwable e) {
                    }

                    try {
                        this.camera.stopPreview();
                    } catch (Throwable e) {
                    }

                    try {
                        this.camera.release();
                    } catch (Throwable e) {
                    }

                    this.camera = null;
                    this.focusing = false;
                }
            }
        } catch (Throwable e) {
            return;
        }

        // State 8 is sent outside the lock and only when a camera was actually released, so a
        // second call in a row does not report it again.
        if (this.listener != null && hadCamera) {
            this.listener.notifyState(8);
        }
    }

    /**
     * Starts one autofocus only while previewing, not already focusing and not busy, re-applying
     * flash first. If autoFocus throws, focusing is reset so the next request can try again.
     */
    public void performAutoFocus() {
        Object lock = LicenseSdk.lock;
        synchronized (lock) {

            try {
                if (this.previewing && !this.focusing && !this.busy) {
                    this.focusing = true;
                    this.applyFlash(this.flashMode);
                    this.camera.autoFocus(this);
                }
            } catch (Throwable e) {
                this.focusing = false;
                System.out.println("$$$$PerformAutoFocus: " + e.toString());
            }

        }
    }

    /**
     * Closes one focus cycle: clears focusing, then stops the camera when busy or schedules the
     * next autofocus 200 ms later through message 4.
     */
    void finishAutoFocus() {
        Object lock = LicenseSdk.lock;
        synchronized (lock) {
            this.focusing = false;
            if (this.busy) {
                this.stopCamera();
            } else {
                this.sendMessageDelayed(this.obtainMessage(4), 200L);
            }

        }
    }

    public void notifyError() {
        Object lock = LicenseSdk.lock;
        synchronized (lock) {
            if (this.listener != null) {
                this.listener.notifyState(2);
            }

        }
    }

    /**
     * Removing other queued messages with the same code first collapses bursts, so several posts
     * made before handling run the action once.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                this.removeMessages(0);
                this.finishAutoFocus();
                break;
            case 1:
                this.removeMessages(1);
                this.onFrameReady();
                break;
            case 2:
                this.removeMessages(2);
                this.onCameraError();
                break;
            case 4:
                this.removeMessages(4);
                this.performAutoFocus();
                break;
            case 5:
                this.removeMessages(5);
                this.retryOpen();
                break;
            default:
                super.handleMessage(message);
        }

    }

    /**
     * Runs only while previewSize is null: opens a probe camera, picks a preview size in up to
     * four passes, reads the maximum zoom, then releases the probe. If opening fails, previewSize
     * stays 0x0 and maxZoom stays 0.
     */
    @TargetApi(5)
    void initPreviewSize() {
        if (this.previewSize == null) {
            Object lock = LicenseSdk.lock;
            synchronized (lock) {

                this.previewSize = new CameraHandler.PreviewSize();
                Camera probeCamera = null;

                try {
                    probeCamera = Camera.open();
                    Camera.Parameters parameters = probeCamera.getParameters();
                    Camera.Size bestSize = parameters.getPreviewSize();
                    Logger.log("Camera.Parameters.getPreviewSize = " + bestSize.width + " x " + bestSize.height);
                    Display display = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
                    int displayWidth = display.getWidth();
                    int displayHeight = display.getHeight();
                    Logger.log("getDefaultDisplay size = " + displayWidth + " x " + displayHeight);
                    // Camera sizes are swapped relative to the display
                    boolean rotated = displayWidth > displayHeight && bestSize.width < bestSize.height
                            || displayWidth < displayHeight && bestSize.width > bestSize.height;

                    // Clearing the low two bits rounds the default width down to a multiple of 4,
                    // e.g. 1282 becomes 1280; every pass below also skips widths not divisible by
                    // 4.
                    bestSize.width &= -4;
                    List supportedSizes = parameters.getSupportedPreviewSizes();
                    String sizeList = new String();

                    for (int index = 0; index < supportedSizes.size(); ++index) {
                        sizeList = sizeList + " (" + ((Camera.Size) supportedSizes.get(index)).width + "x" + ((Camera.Size) supportedSizes.get(index)).height + ")";
                    }

                    Logger.log("Camera.Parameters.getSupportedPreviewSizes = " + sizeList);
                    boolean found = false;
                    int scale = 1;

                    // Doubles scale until the scaled display area reaches 307200 pixels: for
                    // 480x320 (153600) scale becomes 2, for 1280x720 it stays 1.
                    while (displayWidth * displayHeight * scale * scale < 307200) {
                        scale <<= 1;
                    }

                    // Exact multiple of the display size
                    for (; !found && scale > 0; scale >>= 1) {
                        for (int index = 0; index < supportedSizes.size(); ++index) {
                            Camera.Size size = (Camera.Size) supportedSizes.get(index);
                            if ((size.width & 3) == 0) {
                                if (rotated) {
                                    if (size.width == displayHeight * scale && size.height == displayWidth * scale) {
                                        bestSize.width = size.width;
                                        bestSize.height = size.height;
                                        found = true;
                                        break;
                                    }
                                } else if (size.width == displayWidth * scale && size.height == displayHeight * scale) {
                                    bestSize.width = size.width;
                                    bestSize.height = size.height;
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    // One side matches, the other is up to 7% larger
                    if (!found) {
                        for (int index = 0; index < supportedSizes.size(); ++index) {
                            Camera.Size size = (Camera.Size) supportedSizes.get(index);
                            if ((size.width & 3) == 0) {
                                int widthDiff;
                                int heightDiff;
                                if (rotated) {
                                    // Percent differences use integer division: on an 800x480
                                    // display, 800x512 gives heightDiff 6 and is accepted, while
                                    // 800x516 gives 7 and is rejected.
                                    widthDiff = (-displayWidth + size.height) * 100 / displayWidth;
                                    heightDiff = (-displayHeight + size.width) * 100 / displayHeight;
                                } else {
                                    widthDiff = (size.width - displayWidth) * 100 / displayWidth;
                                    heightDiff = (size.height - displayHeight) * 100 / displayHeight;
                                }

                                if (widthDiff == 0 && heightDiff < 7 && heightDiff >= 0 || heightDiff == 0 && widthDiff < 7 && widthDiff >= 0) {
                                    bestSize.width = size.width;
                                    bestSize.height = size.height;
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    // One side matches, the other is up to 7% smaller
                    if (!found) {
                        for (int index = 0; index < supportedSizes.size(); ++index) {
                            Camera.Size size = (Camera.Size) supportedSizes.get(index);
                            if ((size.width & 3) == 0) {
                                int widthDiff;
                                int heightDiff;
                                if (rotated) {
                                    // Same test with the difference reversed, so only sizes no
                                    // larger than the display on the unmatched side qualify.
                                    widthDiff = (-size.height + displayWidth) * 100 / displayWidth;
                                    heightDiff = (-size.width + displayHeight) * 100 / displayHeight;
                                } else {
                                    widthDiff = (displayWidth - size.width) * 100 / displayWidth;
                                    heightDiff = (displayHeight - size.height) * 100 / displayHeight;
                                }

                                if (widthDiff == 0 && heightDiff < 7 && heightDiff >= 0 || heightDiff == 0 && widthDiff < 7 && widthDiff >= 0) {
                                    bestSize.width = size.width;
                                    bestSize.height = size.height;
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Largest size that still fits the display
                    if (!found && Build.VERSION.SDK_INT >= 5) {
                        for (int index = 0; index < supportedSizes.size(); ++index) {
                            Camera.Size size = (Camera.Size) supportedSizes.get(index);
                            if ((size.width & 3) == 0) {
                                if (rotated) {
                                    if (size.width <= displayHeight && size.height <= displayWidth
                                            && size.width >= bestSize.width && size.height >= bestSize.height) {
                                        bestSize.width = size.width;
                                        bestSize.height = size.height;
                                    }
                                } else if (size.width <= displayWidth && size.height <= displayHeight
                                        && size.width >= bestSize.width && size.height >= bestSize.height) {
                                    bestSize.width = size.width;
                                    bestSize.height = size.height;
                                }
                            }
                        }
                    }

                    this.previewSize.width = bestSize.width;
                    this.previewSize.height = bestSize.height;
                    if (Build.VERSION.SDK_INT >= 8) {
                        this.maxZoom = CameraCompat.getMaxZoom2(probeCamera);
                    } else {
                        // Below API 8 the maximum zoom comes from vendor string keys, tried in
                        // this order.
                        String maxZoomValue = parameters.get("max-zoom");
                        if (maxZoomValue == null) {
                            maxZoomValue = parameters.get("max-zoom-value");
                        }

                        if (maxZoomValue != null) {
                            try {
                                // Stored times ten, e.g. "2.5" gives 25; an unparsable value
                                // leaves maxZoom at 0.
                                this.maxZoom = (int) (Double.parseDouble(maxZoomValue) * 10.0D);
                            } catch (Throwable e) {
                            }
                        }
                    }
                } catch (Throwable e) {
                }

                // Reached after any exception inside the try, so the probe camera is released
                // whenever it was opened.
                if (probeCamera != null) {
                    probeCamera.release();
                }
            }
        }
    }

    public byte[] getLastFrame() {
        return this.lastFrame;
    }

    /**
     * Registers the next one-shot callback only while previewing and not busy; otherwise the frame
     * loop stays paused.
     */
    public void requestPreviewFrame() {
        try {
            if (this.camera != null && this.previewing && !this.busy) {
                this.camera.setOneShotPreviewCallback(this);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Runs on the handler thread after each accepted frame: the first frame after a start sends
     * state 1 and schedules autofocus in 100 ms, and every frame sends state 4.
     */
    void onFrameReady() {
        if (this.previewing && !this.busy) {
            try {
                if (this.oneShotPending) {
                    this.oneShotPending = false;
                    if (this.listener != null && this.previewing && !this.busy) {
                        this.listener.notifyState(1);
                    }
                    this.sendMessageDelayed(this.obtainMessage(4), 100L);
                }

                if (this.listener != null) {
                    this.listener.notifyState(4);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Errors are reported only during an active, non-busy preview; otherwise the message is
     * dropped.
     */
    void onCameraError() {
        if (this.previewing && !this.busy) {
            this.notifyError();
            this.stopCamera();
        }

    }

    /**
     * Chooses and clamps the zoom: with maxZoom 30 an unset zoom becomes 20, with maxZoom 10 it
     * becomes 10, and with maxZoom 0 the lower clamp still sets 1.
     */
    void applyZoom() {
        try {
            if (this.zoom == 0) {
                this.zoom = this.maxZoom;
                if (this.zoom > 20) {
                    this.zoom = 20;
                }
            }

            if (this.zoom > this.maxZoom) {
                this.zoom = this.maxZoom;
            }

            if (this.zoom < 1) {
                this.zoom = 1;
            }

            Logger.log("set zoom = " + this.zoom + "     (max=" + this.maxZoom + ")");
            if (Build.VERSION.SDK_INT >= 8) {
                CameraCompat.setZoom(this.camera, this.zoom);
                return;
            }

            // Legacy keys take the zoom divided by ten, e.g. 20 is written as "2.0", while
            // taking-picture-zoom gets the raw value.
            this.setStringParameter("zoom", (double) this.zoom / 10.0D + "");
            this.setStringParameter("taking-picture-zoom", this.zoom + "");
            this.setStringParameter("digi-zoom", (double) this.zoom / 10.0D + "");
            this.setStringParameter("zoom-value", (double) this.zoom / 10.0D + "");
        } catch (Throwable e) {
        }
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    /**
     * Called when focus completes, whatever success is; the work is posted as message 0 so
     * finishAutoFocus runs on the handler thread.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.sendMessage(this.obtainMessage(0));
        this.applyFlash(this.flashMode);
    }

    @Override
    public void onError(int error, Camera camera) {
        this.sendMessage(this.obtainMessage(2));
    }

    /**
     * Accepts only formats 17 (NV21) and 16 (NV16) with non-empty data; any other format, empty
     * data or exception reports an error and stops the camera while previewing and not busy.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            int format = camera.getParameters().getPreviewFormat();
            if (format != 17 && format != 16) {
                if (this.previewing && !this.busy) {
                    this.notifyError();
                    this.stopCamera();
                }
            } else if (data != null && data.length != 0) {
                if (this.previewing && !this.busy) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    this.previewWidth = size.width;
                    this.previewHeight = size.height;
                    // Successive frames cycle through planes 0, 1, 0, 2
                    int plane = (this.frameCount & 1) * (this.frameCount & ((this.frameCount & 2) >> 1) + 1);
                    this.adjustYuvFrame(data, this.previewWidth, this.previewHeight, plane);
                    // Parsed as 3 & (1 + frameCount), so the count wraps from 3 back to 0.
                    this.frameCount = 3 & 1 + this.frameCount;
                    // Stored before message 1 is posted, so onFrameReady's listener can fetch it
                    // through getLastFrame.
                    this.lastFrame = data;
                    this.sendMessage(this.obtainMessage(1));
                }
            } else if (this.previewing && !this.busy) {
                this.notifyError();
                this.stopCamera();
            }
        } catch (Throwable e) {
            if (this.previewing && !this.busy) {
                this.notifyError();
                this.stopCamera();
            }

        }
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    /**
     * Uses camera 0's CameraInfo, available from API 9, to combine the display rotation with the
     * sensor mounting angle.
     */
    @TargetApi(9)
    public void setCameraDisplayOrientation() {
        Object lock = LicenseSdk.lock;
        synchronized (lock) {
            if (this.camera != null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                int degrees;
                switch (((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getRotation()) {
                    case 0:
                        degrees = 0;
                        break;
                    case 1:
                        degrees = 90;
                        break;
                    case 2:
                        degrees = 180;
                        break;
                    case 3:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                }

                int orientation;
                // Front-facing cameras (facing 1) are mirrored, so the sum is negated: sensor 270
                // at rotation 90 gives 0. For other cameras the rotation is subtracted: sensor 90
                // at rotation 0 gives 90.
                if (info.facing == 1) {
                    orientation = (360 - (degrees + info.orientation) % 360) % 360;
                } else {
                    orientation = (info.orientation - degrees + 360) % 360;
                }

                this.camera.setDisplayOrientation(orientation);
            }
        }
    }

    class PreviewSize {
        int width = 0;

        int height = 0;

        public PreviewSize() {
        }
    }

    /**
     * isReady gates starts from surfaceChanged, setActive and setFocusArea are called on start and
     * stop, and notifyState receives 1 (first frame), 4 (each frame), 2 (error) and 8 (camera
     * released).
     */
    public interface CameraListener {
        boolean isReady();

        void notifyState(int state);

        void setActive(boolean active);

        void setFocusArea(Rect area);
    }
}
