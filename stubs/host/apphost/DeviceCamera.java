/*
 * Host stand-in (stubs/host, test source): the phone's camera hardware, as Robolectric must be told
 * it. Robolectric's camera knows three small picture sizes, no focus modes and takes empty pictures,
 * its SurfaceView has no surface and nothing holds the phone. This gives the back camera its info
 * and parameters, focuses and hands the app the JPEG the run put in front of the lens, gives each
 * SurfaceView a valid surface once it is laid out (surfaceCreated/surfaceChanged, as the window
 * system does), and an accelerometer that reports a phone held still. Job tests opt in with
 * @Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class}).
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

public final class DeviceCamera {

    private static byte[] picture = new byte[0];

    private DeviceCamera() {
    }

    /** A back camera (orientation 90) with these picture sizes ("WxH,..."), autofocus and an accelerometer. */
    public static void install(String pictureSizes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("preview-size-values", "640x480,1280x720,1920x1080");
        parameters.set("focus-mode-values", "auto,continuous-picture");
        parameters.set("focus-mode", "auto");
        camera.setParameters(parameters);
        camera.release();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** What is in front of the lens: the JPEG the next picture gives. */
    public static void pointAt(byte[] jpeg) {
        picture = jpeg;
    }

    /** The phone lies still: the accelerometer reports gravity only, every 200 ms, while anyone listens. */
    public static void holdStill(AppHost host, long millis) {
        hold(host, millis, 0f);
    }

    /** The hand shakes: readings swing on every axis by this much (m/s²). */
    public static void hold(AppHost host, long millis, float shake) {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        for (long t = 0; t < millis; t += 200) {
            if (!sensors.getListeners().isEmpty()) {
                Sensor sensor = ((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {(t / 200 % 2) * shake, (t / 200 % 2) * shake, SensorManager.GRAVITY_EARTH + (t / 200 % 2) * shake})
                        .setTimestamp(System.nanoTime()).build());
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            host.advance(50);
        }
    }

    /** The camera: focuses and takes the picture in front of it. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @RealObject
        private Camera real;

        @Implementation
        protected void autoFocus(final Camera.AutoFocusCallback callback) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onAutoFocus(true, real), 300);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture.clone(), real);
            }
        }
    }

    /** A SurfaceView gets a valid surface once laid out, and its callbacks hear of it. */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            view.post(() -> {
                for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            });
        }

        @Implementation
        protected void onDetachedFromWindow() {
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceDestroyed(holder);
            }
        }

        class Holder extends FakeSurfaceHolder {
            /** The window system's surface: valid while the view is laid out. */
            private final Surface surface = new Surface(new SurfaceTexture(0)) {
                @Override
                public boolean isValid() {
                    return true;
                }
            };

            @Override
            public Surface getSurface() {
                return surface;
            }

            /** Drawing goes to a buffer of the laid-out view's size. */
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return lockCanvas();
            }
        }
    }
}
