package ish.de.ibm.com.bluepostboxsdk.status;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Whether the SDK may start internal processing. Registered as component callbacks on the
 * application: while the system reports memory as low, processing of received data is blocked.
 */
public class ProcessingStatus implements ComponentCallbacks2 {
    private static ProcessingStatus instance;

    private volatile boolean lowMemory;

    public static synchronized ProcessingStatus getInstance() {
        if (instance == null) {
            instance = new ProcessingStatus();
        }
        return instance;
    }

    public boolean isBlocked() {
        return lowMemory;
    }

    /**
     * Nothing in the SDK marks it busy, so the task limit of BluePostBoxTask always applies.
     */
    public boolean isBusy() {
        return false;
    }

    /**
     * While memory is low the sweep of unprocessed messages is not started either.
     */
    public boolean isProcessing() {
        return lowMemory;
    }

    @Override
    public void onTrimMemory(int level) {
        lowMemory = level == TRIM_MEMORY_RUNNING_CRITICAL || level >= TRIM_MEMORY_COMPLETE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        lowMemory = true;
    }
}
