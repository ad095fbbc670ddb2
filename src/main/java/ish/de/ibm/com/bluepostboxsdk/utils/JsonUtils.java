package ish.de.ibm.com.bluepostboxsdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getName();

    /**
     * Copies every entry of the bundle into a JSON object; a null value is kept as JSON null.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    LoggingUtil.error(TAG, ".bundleToJson() key " + key + " skipped: " + e.getMessage());
                }
            }
        }
        return json;
    }
}
