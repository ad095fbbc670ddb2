/*
 * Counts activities between onActivityStarted and onActivityStopped, using callbacks registered on
 * the application once, at the first getInstance. The app counts as in the foreground while that
 * count is above zero. Reads and writes of the counter share the instance lock.
 */
package ish.de.ibm.com.bluepostboxsdk.status;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether an activity of the app is visible, counted from the activity lifecycle callbacks
 * registered on the first getInstance.
 */
public class SDKForegroundStatus implements Application.ActivityLifecycleCallbacks {
    private static SDKForegroundStatus instance;

    private int startedActivities;

    /**
     * The application argument is used only on the first call; later calls return the existing
     * instance whatever they pass.
     */
    public static synchronized SDKForegroundStatus getInstance(Application application) {
        if (instance == null) {
            instance = new SDKForegroundStatus();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public synchronized boolean isSdkForeground() {
        return startedActivities > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // Keeps the count at zero or above when a stop arrives without a counted start, such as
        // for an activity started before registration.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
