package ish.de.ibm.com.bluepostboxsdk.utils;

public class Constants {
    /**
     * Screen density bucket of the device ("mdpi", "xhdpi" ...), set by DeviceUtils.setEnvironment
     * and used in provider icon URLs.
     */
    public static String DENSITY_BUCKET = "mdpi";

    /**
     * Outcome of an MQTT action, carried in the broadcast intents of MqttResultNotifier.
     */
    public enum MQTT_ACTION_LISTENER_RESULT {
        SUCCESS,
        FAILURE
    }
}
