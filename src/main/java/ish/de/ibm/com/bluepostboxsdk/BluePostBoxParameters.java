package ish.de.ibm.com.bluepostboxsdk;

/**
 * Settings the app hands to the SDK at init; BluePostBoxConfig copies them.
 */
public class BluePostBoxParameters {
    private String apiKey;
    private String appVersion;
    private String apnsToken;
    private String[] endpointURLs;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getApnsToken() {
        return apnsToken;
    }

    public void setAPNSToken(String apnsToken) {
        this.apnsToken = apnsToken;
    }

    /**
     * Custom MQTT server URIs; used only when the SDK resource allow_endpoint_configuration is "yes".
     */
    public String[] getEndpointURLs() {
        return endpointURLs;
    }

    public void setEndpointURLs(String[] endpointURLs) {
        this.endpointURLs = endpointURLs;
    }
}
