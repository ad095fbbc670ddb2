/*
 * Holds the fields every request body shares. Each initializer reads its value when an instance is
 * built, from the config, the manager singleton, device utilities or shared preferences. Those
 * sources must therefore be ready before any subclass is constructed.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.service.BluePostBoxManager;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

public class BoBaseRequestParams {
    @SerializedName(value = "sdkVersion")
    protected String sdkVersion = BluePostBoxManager.getInstance().getVersion();
    @SerializedName(value = "appVersion")
    protected String appVersion = BluePostBoxConfig.getAppVersion();
    @SerializedName(value = "apiKey")
    protected String apiKey = BluePostBoxConfig.getApiKey();
    @SerializedName(value = "deviceType")
    protected String deviceType = DeviceUtils.getDeviceType();
    @SerializedName(value = "osVersion")
    protected String osVersion = DeviceUtils.getOsVersion();
    /**
     * Written under the JSON key "APNSToken" and read from the config whenever a request object is
     * created.
     */
    @SerializedName(value = "APNSToken")
    protected String apnsToken = BluePostBoxConfig.getApnsToken();

    /**
     * Defaults to "Deutsch"; the field is protected, so a subclass can replace it.
     */
    @SerializedName(value = "language")
    protected String language = "Deutsch";

    @SerializedName(value = "appIdentifier")
    protected String appIdentifier = SharedPreferencesUtil.getInstance().getAppId();

    /**
     * Protected, so only subclasses such as BoAccessTokenRequest are created.
     */
    protected BoBaseRequestParams() {

    }
}
