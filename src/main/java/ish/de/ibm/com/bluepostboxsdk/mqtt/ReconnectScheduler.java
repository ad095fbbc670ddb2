/*
 * Keeps retrying the MQTT connection in the background. A lazily created singleton owns a
 * one-thread scheduled executor; scheduleReconnect starts one repeating check and
 * stopScheduledReconnect cancels it. Each check calls MqttClientManager.connect only when
 * ConnectivityStatus reports the device available and connected and MQTT is neither connected nor
 * connecting, and the task keeps repeating after a successful connect until it is stopped.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import ish.de.ibm.com.bluepostboxsdk.status.ConnectivityStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReconnectScheduler {
    private final static String TAG = ReconnectScheduler.class.getName();

    private static ReconnectScheduler instance;
    private final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture reconnectTask = null;
    /**
     * Prevents a second repeating task from starting. Only stopScheduledReconnect clears it.
     */
    private volatile boolean reconnectScheduled = false;

    private ReconnectScheduler() {
    }

    public static ReconnectScheduler getInstance() {
        if (instance == null) {
            instance = new ReconnectScheduler();
        }
        return instance;
    }

    public void stopScheduledReconnect() {
        LoggingUtil.debug(TAG, "stopScheduledReconnect() entered");
        // With no task scheduled this does nothing, so repeated calls have no effect.
        if (reconnectScheduled) {
            if (reconnectTask != null) {
                // Cancels with interruption. Resetting the flag lets a later scheduleReconnect
                // start a new task.
                reconnectTask.cancel(true);
            }
            reconnectScheduled = false;
        }
    }

    public void scheduleReconnect() {
        LoggingUtil.debug(TAG, ".scheduleReconnect() entered ");

        // While a task is scheduled, further calls only log.
        if (reconnectScheduled == false) {
            reconnectScheduled = true;
            // The first check runs 1000 ms after scheduling, then every 5000 ms: at 1 s, 6 s, 11 s
            // and so on.
            reconnectTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    LoggingUtil.debug(TAG, ".scheduleReconnect() run");
                    if (ConnectivityStatus.getInstance().isAvailable() && ConnectivityStatus.getInstance()
                        .isConnected()) {
                        // Skips the attempt when one is already under way, so checks every 5 s do
                        // not pile up connects.
                        if (!MqttClientManager.getInstance().isMqttConnected() && !MqttClientManager.getInstance()
                                .isMqttConnecting()) {
                            MqttClientManager.getInstance().connect();
                        }
                    } else {
                        LoggingUtil.debug(TAG, ".scheduleReconnect() no internet connection");
                    }
                }
            }, 1000, 5000, TimeUnit.MILLISECONDS);
        }
    }
}
