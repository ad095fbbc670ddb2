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
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.ish.permissions.RequestPermissionsActv;

import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.mqtt.ReconnectScheduler;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class AppHost {

    private static StubServer server;
    private final Application app;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final List<Intent> outside = new ArrayList<>();
    /** Activities started for a result, and the activity the result goes back to. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    private File screenshotDir;
    private int screens;
    /** The display's frame buffer the window is drawn into. */
    private Bitmap frame;
    /** Whether the test runs view animations by drawn frames (DrawnAnimations); null until known. */
    private Boolean drawnAnimations;

    /**
     * The server replacement, started once per JVM on its usual ports and stopped when the JVM ends.
     * While another run on this machine holds the ports, it waits for them (up to 10 minutes).
     */
    public static synchronized StubServer server() throws Exception {
        for (int attempt = 0; server == null; attempt++) {
            StubServer starting = new StubServer();
            try {
                server = starting.start();
                Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            } catch (Exception e) {
                starting.stop();
                if (attempt == 600 || !String.valueOf(e).contains("bind")) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        return server;
    }

    /** Starts the server replacement and prepares the app Robolectric created from the manifest. */
    public AppHost() throws Exception {
        server();
        app = RuntimeEnvironment.getApplication();
        trustServerCertificate();
        bindMqttService();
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

    /** The user leaves the app (every screen closed) and starts it again from the launcher. */
    public Activity restart() throws Exception {
        while (!stack.isEmpty()) {
            finishAndDrop(stack.peek());
        }
        ShadowLooper.idleMainLooper();
        return launch();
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
        drawFrame();
    }

    /**
     * The display's next frame: the window on top is drawn when a view in it was invalidated, as
     * the device's Choreographer does; view animations (a spinner's) advance in drawn frames. Only
     * with the DrawnAnimations shadow: else Robolectric's own timer runs them.
     */
    private void drawFrame() {
        if (drawnAnimations == null) {
            drawnAnimations = org.robolectric.shadow.api.Shadow.extract(new android.widget.ImageView(app)) instanceof DrawnAnimations;
        }
        Activity activity = drawnAnimations ? currentActivity() : null;
        View root = activity == null ? null : activity.getWindow().getDecorView();
        if (root == null || !root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The frame's time, which the window's views animate by (ViewRootImpl sets it before each draw).
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(new Canvas(frame));
        ShadowLooper.idleMainLooper();
    }

    /** Creates the activities the app started and drops the finished ones (handing a result back to the activity that asked for it), like the system does. */
    private void followActivities() {
        // Robolectric hands out the latest start first; the system starts them in order (startActivities, a task stack).
        Deque<Intent> started = new ArrayDeque<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.push(next);
        }
        for (Intent next : started) {
            if (next.getComponent() == null && !resolveInApp(next)) {
                outside.add(next);
                continue;
            }
            try {
                show(next);
            } catch (Exception e) {
                throw new AssertionError("could not start " + next, e);
            }
        }
        boolean topFinished = !stack.isEmpty() && stack.peek().get().isFinishing();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                Activity caller = resultTo.remove(c.get());
                if (caller != null && !caller.isFinishing()) {
                    shadowOf(caller).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                finishAndDrop(c);
            }
        }
        if (topFinished && !stack.isEmpty()) {
            stack.peek().restart().resume().visible();
            ShadowLooper.idleMainLooper();
            shot(stack.peek().get());
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                finishAndDrop(stack.peek());
            }
        }
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()) {
                existing = c;
                break;
            }
        }
        boolean onTop = existing != null && existing == stack.peek();
        if (existing != null && ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && onTop)
                || (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP))
                        == (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP))) {
            // The running instance gets the intent (onNewIntent) and comes to the front.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.peek() != existing) {
                    finishAndDrop(stack.peek());
                }
            }
            ActivityController<? extends Activity> top = stack.peek();
            if (!onTop) {
                top.pause();
                stack.remove(existing);
                stack.push(existing);
                existing.newIntent(intent);
                existing.restart().resume().visible();
                top.stop();
            } else {
                existing.pause();
                existing.newIntent(intent);
                existing.resume();
            }
            ShadowLooper.idleMainLooper();
            shot(existing.get());
            return existing.get();
        }
        if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.peek() != existing) {
                finishAndDrop(stack.peek());
            }
            finishAndDrop(existing);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null) {
            previous.pause();
        }
        ShadowActivity.IntentForResult forResult = previous == null ? null : shadowOf(previous.get()).getNextStartedActivityForResult();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(intent)) {
            resultTo.put(controller.get(), previous.get());
        }
        if (previous != null) {
            previous.stop();
        }
        stack.push(controller);
        ShadowLooper.idleMainLooper();
        shot(controller.get());
        return controller.get();
    }

    private void finishAndDrop(ActivityController<? extends Activity> controller) {
        boolean top = controller == stack.peek();
        stack.remove(controller);
        if (!controller.get().isDestroyed()) {
            controller.get().finish();
            if (top) {
                controller.pause();
            }
            controller.stop().destroy();
        }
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

    /** Writes a PNG of the current screen now (after input). */
    public void screenshot() {
        Activity activity = currentActivity();
        if (screenshotDir != null && activity != null) {
            shot(activity);
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "none" : activity.getClass().getName();
    }

    // --- user input, as a finger and keyboard would give it ---

    public <T extends View> T view(int viewId) {
        T view = currentActivity().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId) + " on " + name(currentActivity()));
        }
        return view;
    }

    /** The back key. */
    public void back() {
        currentActivity().onBackPressed();
        step(0);
    }

    /** The device is turned: the top screen is destroyed and created again from its saved state. */
    public Activity rotate() {
        ActivityController<? extends Activity> top = stack.peek();
        Activity resultGoesTo = resultTo.remove(top.get());
        top.recreate();
        if (resultGoesTo != null) {
            resultTo.put(top.get(), resultGoesTo);
        }
        step(0);
        return top.get();
    }

    public void type(int viewId, String text) {
        EditText field = view(viewId);
        field.requestFocus();
        field.setText(text);
        step(0);
    }

    public void click(int viewId) {
        View view = view(viewId);
        if (!view.isEnabled() || !view.isShown()) {
            throw new AssertionError(app.getResources().getResourceEntryName(viewId) + " cannot be tapped now");
        }
        view.performClick();
        step(0);
    }

    public String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    /** The latest dialog still showing (a progress dialog already hidden is skipped), or the latest one. */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text typed into the edit field of the dialog on screen. */
    public void typeInDialog(int viewId, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(viewId)).setText(text);
    }

    /** The message of the dialog on screen, or null when none shows. */
    public String dialogMessage() {
        Dialog dialog = shownDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the dialog on screen. */
    public void dialogButton(int which) {
        Dialog dialog = shownDialog();
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        step(0);
    }

    /** Fills the registration form: each field by its hint (the provider's display name), dates as dd.MM.yyyy. */
    public void fillRegistrationForm(Map<String, String> valuesByHint) {
        ViewGroup rows = view(R.id.container_inputs);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            Spinner day = row.findViewById(R.id.register_dateofbirth_spinner_day);
            if (day != null) {
                String[] date = valuesByHint.get(((EditText) row.findViewById(R.id.register_dateofbirth_input)).getHint().toString()).split("\\.");
                day.setSelection(Integer.parseInt(date[0]) - 1);
                ((Spinner) row.findViewById(R.id.register_dateofbirth_spinner_month)).setSelection(Integer.parseInt(date[1]) - 1);
                ((Spinner) row.findViewById(R.id.register_dateofbirth_spinner_year)).setSelection(Integer.parseInt(date[2]) - 1900);
                advance(200);
            } else if (row.findViewById(R.id.input) != null) {
                EditText input = row.findViewById(R.id.input);
                input.setText(valuesByHint.get(input.getHint().toString()));
            }
        }
        step(0);
    }

    /** The form values the stub's provider asks for (vsnr, date of birth, mobile number). */
    public static Map<String, String> registrationValues() {
        Map<String, String> values = new HashMap<>();
        values.put("Versichertennummer", "12345678");
        values.put("Geburtsdatum", "01.02.1980");
        values.put("Mobilnummer", "01701234567");
        return values;
    }

    /**
     * A new install registers through the screens as a user does: the overlay read, the form filled,
     * the password given (or protection declined when null), the code the server issued entered,
     * and step three left for the main screen, whose first visit asks for the camera: allowed.
     */
    public MainScreenActv registerToMain(String password) {
        registerStepOne(password);
        enterCode(server.verificationCode(PhotoSDK.getInstance().getDefaultRegistration().getCorrelationId()));
        runUntil("step three", 30_000, () -> {
            View next = currentActivity().findViewById(R.id.register_step_three_btn);
            return next != null && next.isShown();
        });
        click(R.id.register_step_three_btn);
        runUntilScreen(RequestPermissionsActv.class, 30_000);
        answerPermissions(true);
        return runUntilScreen(MainScreenActv.class, 30_000);
    }

    /** Step one of the registration with the stub provider's form, up to the code entry of step two. */
    public void registerStepOne(String password) {
        runUntilScreen(RegisterActv.class, 30_000);
        runUntil("the registration form", 30_000, () -> {
            ViewGroup rows = currentActivity().findViewById(R.id.container_inputs);
            return rows != null && rows.getChildCount() > 0;
        });
        if (view(R.id.readDialog).getVisibility() == View.VISIBLE) {
            click(R.id.positiveButton);
        }
        fillRegistrationForm(registrationValues());
        if (password == null) {
            ((CompoundButton) view(R.id.checkbox)).setChecked(false);
            step(0);
            dialogButton(DialogInterface.BUTTON_NEGATIVE);
        } else {
            type(R.id.password, password);
            type(R.id.confirm_password, password);
        }
        click(R.id.send_btn);
        runUntil("the code entry", 30_000, () -> {
            View code = currentActivity().findViewById(R.id.register_step_two_code_container);
            return code != null && code.isShown();
        });
    }

    /** Enters a verification code on step two and waits for the server's answer. */
    public void enterCode(String code) {
        type(R.id.register_step_two_code, code);
        click(R.id.register_step_two_verify_btn);
        advance(1000);
    }

    /** The user sends the app to the background (home button): the screen on top is paused and stopped. */
    public void home() {
        stack.peek().pause().stop();
        step(0);
    }

    /**
     * The app's data comes back from a backup onto a device that starts it anew: the files are the
     * ones this host already holds, so what remains is what PhotoBackupAgent.onRestore adds after
     * restoring them, its restored flag; then the app starts cold, in a new process without the
     * old one's MQTT connection, so the splash's connect answers only once it is on screen.
     */
    public Activity restoreBackupAndStart() throws Exception {
        SharedPreferencesManager.getInstance().setIsRestored(true);
        return coldStart();
    }

    /**
     * The app's process ends and the user starts the app again: every screen is closed and the
     * security module's unlocked secrets, which live only in the process's memory, are dropped
     * through its own clearInstance, and the MQTT connection ends with the process; files,
     * databases and preferences stay.
     */
    public Activity coldStart() throws Exception {
        while (!stack.isEmpty()) {
            finishAndDrop(stack.peek());
        }
        CryptoFacade.getInstance().clearInstance();
        endMqttConnection();
        return launch();
    }

    /**
     * The process's MQTT connection ends with it and the new process connects anew (the splash's
     * connect answers later, not at once): the messaging SDK's MQTT client is disconnected without
     * telling the dead process, its receivers and reconnect timer go, and its MQTT singletons are
     * dropped as a process death drops every static.
     */
    private void endMqttConnection() throws Exception {
        java.lang.reflect.Field instance2 = field(MqttClientManager.class, "instance");
        java.lang.reflect.Field instance = field(MqttManager.class, "instance");
        Object manager = instance.get(null);
        MqttAndroidClient client = instance2.get(null) == null ? null
                : (MqttAndroidClient) field(MqttClientManager.class, "mqttClient").get(instance2.get(null));
        if (client != null) {
            client.setCallback(null);
            org.eclipse.paho.client.mqttv3.IMqttToken closed = client.disconnect(0);
            runUntil("the MQTT connection closed", 10_000, closed::isComplete);
            client.unregisterResources();
        }
        for (java.lang.reflect.Field receiver : MqttManager.class.getDeclaredFields()) {
            if (manager != null && android.content.BroadcastReceiver.class.isAssignableFrom(receiver.getType())) {
                receiver.setAccessible(true);
                LocalBroadcastManager.getInstance(app).unregisterReceiver((android.content.BroadcastReceiver) receiver.get(manager));
            }
        }
        ReconnectScheduler.getInstance().stopScheduledReconnect();
        instance2.set(null, null);
        instance.set(null, null);
        bindMqttService();
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Android binds a declared service on bindService; Robolectric must be handed the binder (a new service per process). */
    private void bindMqttService() {
        MqttService service = Robolectric.setupService(MqttService.class);
        Intent bind = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
    }

    // --- what other apps and the system do for the app ---

    /** An implicit intent the app's own activities answer gets their component, as the resolver does. */
    private boolean resolveInApp(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(new Intent(intent).setPackage(app.getPackageName()), 0);
        if (info == null) {
            return false;
        }
        intent.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        return true;
    }

    /** The intents the app handed to other apps (a browser, a store, the contacts picker), oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    /** The other app answers an intent started for a result, as it would when the user picks something. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(currentActivity()).receiveResult(request, resultCode, data);
        step(0);
    }

    /** The system's permission dialog: the user allows or denies what the current activity asked for. */
    public void answerPermissions(boolean allow) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(currentActivity()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        currentActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        step(0);
    }

    /** The device trusts the server replacement's certificate, as a CA the user installed (plain HttpsURLConnection). */
    private static void trustServerCertificate() throws Exception {
        java.security.KeyStore trust = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        trust.load(null, null);
        try (java.io.InputStream pem = new java.io.FileInputStream("src/main/res/raw/cacerts.pem")) {
            trust.setCertificateEntry("stub", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** The row of a list (ListView) that shows this text, as its adapter draws it now, or null. */
    public View listRow(int listViewId, String text) {
        android.widget.ListView list = list(view(listViewId));
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                list.setSelection(i); // the finger scrolls the row into view
                step(50);
            }
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (shows(row, text)) {
                row.setTag(R.id.container, i);
                return row;
            }
        }
        return null;
    }

    /** The view itself when it is a ListView, else the first ListView inside it. */
    private static android.widget.ListView list(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView inner = list(((ViewGroup) view).getChildAt(i));
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the row of a list (ListView) that shows this text. */
    public void clickListItem(int listViewId, String text) {
        View row = listRow(listViewId, text);
        if (row == null) {
            throw new AssertionError("no row " + text + " on " + name(currentActivity()));
        }
        android.widget.ListView list = list(view(listViewId));
        int position = (Integer) row.getTag(R.id.container);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        step(0);
    }

    /**
     * A finger pulls the view down from near its top, as for pull to refresh: real touch events
     * through the window (down, moves of 30 px, up 300 px lower), the device running between them.
     */
    public void pullDown(int viewId) {
        View view = view(viewId);
        Activity activity = currentActivity();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 10;
        long down = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            step(20);
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y + 30 * i, 0));
        }
        step(20);
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y + 300, 0));
        step(0);
    }

    /** A finger taps the middle of the view: real touch events through its window, so a view lying on top takes them. */
    public void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        step(50);
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        advance(200);
    }

    /** The contacts app answers the app's phone picker (ACTION_GET_CONTENT) with a contact's number. */
    public void pickPhoneNumber(String number) {
        Intent request = outside.get(outside.size() - 1);
        if (!Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            throw new AssertionError("no picker was asked for: " + request);
        }
        Contacts.number = number;
        Robolectric.setupContentProvider(Contacts.class, android.provider.ContactsContract.AUTHORITY);
        answer(request, Activity.RESULT_OK, new Intent().setData(
                android.net.Uri.withAppendedPath(android.provider.ContactsContract.Data.CONTENT_URI, "1")));
    }

    /** The device's contacts: one phone row, whatever is asked of it. */
    public static class Contacts extends android.content.ContentProvider {
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(new Object[]{number});
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
