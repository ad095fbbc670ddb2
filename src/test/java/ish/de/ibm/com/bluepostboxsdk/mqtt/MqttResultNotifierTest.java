/*
 * Checks that each MqttResultNotifier event, and the failure of a subscribe connection callback,
 * reaches the matching method of the receivers. Delivery goes through LocalBroadcastManager. The
 * broadcast manager singleton is reset first so that only this test's three receivers listen. The
 * connect, general and publish receivers all feed one Recorder, which appends a string per
 * callback to a shared list. After the main looper is idled, the list must hold the events in the
 * expected order.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.config.ServerConfig;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.ConnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.GeneralReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.PublishReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttResultNotifierTest {
    /**
     * Records every callback, in arrival order, as a short string that the final assertion
     * compares.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A single object answers all three receiver interfaces, so one list shows the combined order
     * of events.
     */
    private class Recorder implements ConnectReceiver.ConnectCallback, GeneralReceiver.GeneralCallback, MqttEventCallback {
        public void onConnectSuccess() { events.add("connected"); }
        public void onConnectFailure(Throwable cause) { events.add("connect failed"); }
        public void connectionLost(Throwable cause) { events.add("lost " + cause.getMessage()); }
        public void deliveryComplete() { events.add("delivered"); }
        public void messageArrived(String topic, String payload) { events.add(topic + " " + payload); }
        public void onPublishFailure(int messageId) { events.add("publish failed " + messageId); }
        public void onPublishSuccess(int messageId) { events.add("published " + messageId); }
    }

    @Test
    public void clientEventsReachTheMatchingCallbacks() throws Exception {
        // A fresh manager, without the receivers an SDK init of an earlier test registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance below create a new manager with no
        // earlier registrations.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The config is initialised with default parameters against the test application before
        // any notifier call.
        BluePostBoxConfig.init(app, new BluePostBoxParameters());
        Recorder recorder = new Recorder();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        // Each receiver listens on its own action, "connect", "mqtt_general" and "publish", on the
        // new manager.
        manager.registerReceiver(new ConnectReceiver(recorder), new IntentFilter("connect"));
        manager.registerReceiver(new GeneralReceiver(recorder), new IntentFilter("mqtt_general"));
        manager.registerReceiver(new PublishReceiver(recorder), new IntentFilter("publish"));

        MqttResultNotifier.notifyConnectSuccess();
        MqttResultNotifier.notifyMessageArrived("/data/app1", "{}");
        MqttResultNotifier.notifySubscribeFailure(new Exception("gone"));
        MqttResultNotifier.notifyConnectionLost();
        MqttResultNotifier.notifyPublishFailure(null, 7);
        // A refused subscription goes out as a failure, not as a success.
        new MqttConnectionCallback(app, ServerConfig.ConnectionAction.SUBSCRIBE).onFailure(null, new Exception("refused"));
        // Local broadcasts are queued on the main looper, so nothing is recorded until it is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected list fixes both the order of the six calls above and the callback that each
        // one must reach.
        assertEquals(Arrays.asList("connected", "/data/app1 {}", "lost gone", "delivered", "publish failed 7", "lost refused"), events);
    }
}
