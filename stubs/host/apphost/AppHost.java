/*
 * Host stand-in (stubs/host, test source): what a device does for the app and no more. It starts the
 * server replacement (stubserver.StubServer, once per JVM), creates the app from the manifest under
 * Robolectric (PhotoApplication), tells Robolectric what Android would do by itself (binding Paho's
 * MqttService), launches the LAUNCHER activity, runs the main looper as a device would (idling and
 * advancing time so delayed posts and background AsyncTasks complete) and creates each activity the
 * app starts, keeping a back stack. Job tests and the Launcher use it; it is not a test.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class AppHost {

    private static StubServer server;
    private final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File screenshotDir;
    private int screens;

    /** The server replacement, started once per JVM on its usual ports and stopped when the JVM ends. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Starts the server replacement and prepares the app Robolectric created from the manifest. */
    public AppHost() throws Exception {
        server();
        app = RuntimeEnvironment.getApplication();
        // Android binds a declared service on bindService; Robolectric must be handed the binder.
        MqttService service = Robolectric.setupService(MqttService.class);
        Intent bind = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
    }

    /** Writes a PNG of every screen shown from now on into this directory. */
    public AppHost screenshotsTo(File dir) {
        screenshotDir = dir;
        dir.mkdirs();
        return this;
    }

    /** Launches the app's LAUNCHER activity as the home screen would. */
    public Activity launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return show(launch);
    }

    public Application app() {
        return app;
    }

    public Activity currentActivity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the device for this long: the main looper in 50 ms steps of its clock, while background
     * threads (AsyncTasks, MQTT) get real time to answer; started activities are created, finished
     * ones destroyed.
     */
    public void advance(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
    }

    /** Runs the device until the condition holds; fails after timeout (device time and real time). */
    public void runUntil(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > timeoutMillis && System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen " + name(currentActivity()));
            }
            step(50);
        }
    }

    /** Runs the device until an activity of this class is on top, and returns it. */
    public <T extends Activity> T runUntilScreen(Class<T> screen, long timeoutMillis) {
        runUntil(screen.getSimpleName(), timeoutMillis, () -> screen.isInstance(currentActivity()));
        return screen.cast(currentActivity());
    }

    private void step(long millis) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        followActivities();
    }

    /** Creates the activities the app started and drops the finished ones, like the system does. */
    private void followActivities() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                show(next);
            } catch (Exception e) {
                throw new AssertionError("could not start " + next, e);
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume().visible();
                shot(stack.peek().get());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
        }
        stack.push(controller);
        ShadowLooper.idleMainLooper();
        shot(controller.get());
        return controller.get();
    }

    private void shot(Activity activity) {
        System.out.println("[host] screen: " + name(activity));
        if (screenshotDir == null || activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screenshotDir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[host] screenshot: " + file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a PNG of the current screen now (after input), named after it and the label. */
    public void screenshot(String label) {
        Activity activity = currentActivity();
        if (screenshotDir != null && activity != null) {
            shot(activity);
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "none" : activity.getClass().getName();
    }

    // --- user input, as a finger and keyboard would give it ---

    public void type(int viewId, String text) {
        ((EditText) currentActivity().findViewById(viewId)).setText(text);
    }

    public void click(int viewId) {
        View view = currentActivity().findViewById(viewId);
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + app.getResources().getResourceEntryName(viewId));
        }
        step(0);
    }

    public String text(int viewId) {
        return ((TextView) currentActivity().findViewById(viewId)).getText().toString();
    }
}
