/*
 * Sets up the process-wide application object. onCreate stores static references to itself and its
 * context. It then reads two property files from the APK assets into the static AppConfig
 * settings, and initializes the photo and scan SDKs from those settings. The order matters,
 * because initPhotoSdk reads values that exist only after env.properties has been loaded. Any
 * exception in the loading path is caught and printed, so the app still starts, with the values
 * stored before the failure and AppConfig's defaults for the rest.
 */
package com.ibm.de.ish.photo.gui.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.PhotoSdkParameters;
import com.ibm.de.ish.photo.sdk.utils.NrUtils;
import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.SdkOptions;

import java.io.InputStream;
import java.util.Properties;

public class PhotoApplication extends Application {


    /**
     * Both statics are set in onCreate, so getInstance and getAppContext return null if called
     * before the framework has run onCreate.
     */
    private static PhotoApplication instance;
    private static Context appContext;


    public static PhotoApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Loads the necessary configuration parameters from the assets.
     */
    private void loadConfiguration() {

        // Both files come from the assets packed into the APK, so changing a setting means
        // building a new APK.
        AssetManager assetManager = getAssets();

        try {
            InputStream inputStream = assetManager.open("configuration.properties");
            Properties properties = new Properties();
            try {
                // The finally block releases the asset stream even when load throws; that
                // exception still reaches the outer catch.
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }

            // Each flag is true only for the exact text "true", so "TRUE" or "yes" give false. A
            // missing key makes getProperty return null, and equals then throws. The outer catch
            // ends the method, so every later setting, env.properties and both SDK initializations
            // are skipped.
            AppConfig.setChangeBankAccountEnabled(properties.getProperty("enable_change_bank_account").equals("true"));
            AppConfig.setChangeAddressEnabled(properties.getProperty("enable_change_address").equals("true"));
            AppConfig.setPhoneCallRequestEnabled(properties.getProperty("enable_phone_call_request").equals("true"));
            AppConfig.setImpressionEnabled(properties.getProperty("enable_impression").equals("true"));
            AppConfig.setRateAppEnabled(properties.getProperty("enable_rate_app").equals("true"));
            AppConfig.setMyVsnrEnabled(properties.getProperty("enable_my_vsnr").equals("true"));
            AppConfig.setNewsEnabled(properties.getProperty("enable_news").equals("true"));
            AppConfig.setNewsletterSubscribeEnabled(properties.getProperty("enable_newsletter_subscribe").equals("true"));
            AppConfig.setPasswordProtectionEnabled(properties.getProperty("enable_password_protection").equals("true"));
            AppConfig.setTestEmailEnabled(properties.getProperty("enable_test_email").equals("true"));
            AppConfig.setTestOauthTokenEnabled(properties.getProperty("enable_test_oauth_token").equals("true"));
            // The raw text is passed on; AppConfig parses it itself and keeps its previous value
            // when the text is empty or not numeric.
            AppConfig.setPasswordCheckDelay(properties.getProperty("password_check_delay"));
            AppConfig.setRegisterOverlayReadDialogEnabled(properties.getProperty("register_overlay_read_dialog").equals("true"));
            AppConfig.setBarcodeEnabled(properties.getProperty("enable_barcode").equals("true"));
            AppConfig.setAllowScreenshots(properties.getProperty("allow_screenshots").equals("true"));
            AppConfig.setMinCameraResolution(NrUtils.getFloatFromString(properties.getProperty("minCameraResolution")));
            AppConfig.setPngPaletteSize(NrUtils.getIntFromString(properties.getProperty("PNG_palleteSize")));
            AppConfig.setMaxPhotosPerSubmission(NrUtils.getIntFromString(properties.getProperty("max_photos_per_submission")));
            AppConfig.setAboutAppScreenEnabled(properties.getProperty("enable_about_app_screen").equals("true"));
            AppConfig.setSubmissionNoteEnabled(properties.getProperty("enable_submission_note").equals("true"));
            AppConfig.setGcmSenderId(properties.getProperty("gcm_sender_id"));

            // The values read from this second file feed initPhotoSdk, so it must be loaded before
            // that call.
            inputStream = assetManager.open("env.properties");
            properties = new Properties();
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }

            AppConfig.setIknr(properties.getProperty("iknr"));
            AppConfig.setApiKey(properties.getProperty("api_key"));
            // split(",") does not trim, so "u1, u2" yields "u1" and " u2"; trailing empty entries
            // are dropped.
            AppConfig.setBpbUrls(properties.getProperty("bpb_urls").split(","));
            AppConfig.setWebserviceBaseUrl(properties.getProperty("webservice_base_url"));

            // Must run after the four env values above are stored, because it reads them back
            // through AppConfig getters. If it throws anything other than NameNotFoundException,
            // the static files host below is never set.
            initPhotoSdk();
            // The messaging SDK's static files host (language files, provider icons) of this install.
            ish.de.ibm.com.bluepostboxsdk.config.ServerConfig.selectedServer = properties.getProperty("static_files_url");

        } catch (Exception e) {
            // The exception is only printed; there is no fallback or user notice, and startup
            // continues with partial settings.
            e.printStackTrace();
        }

    }

    private void initPhotoSdk() {
        PhotoSdkParameters params = new PhotoSdkParameters();
        params.setEndpointURLs(AppConfig.getBpbUrls());
        params.setApiKey(AppConfig.getApiKey());

        // A NameNotFoundException here skips only the app version; the remaining parameters are
        // still set and both SDKs are still initialized.
        try {
            //set the version prefix + version name
            params.setAppVersion(getString(AppResources.StringIds.version_prefix) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.setIKNR(AppConfig.getIknr());
        params.setBaseWebserviceUrl(AppConfig.getWebserviceBaseUrl());
        params.setAPNSToken(AppPreferences.getInstance().getGcmRegisterId());

        PhotoSDK.getInstance().init(this, params);
        // The scan SDK reads its "density" as the minimum camera resolution in megapixels, a level
        // above 2 (the PNG palette size) as the multiple-photos mode, sets FLAG_SECURE only when
        // "secure" is false, and reads the raw photo limit (-1 for 50, 1 for single mode).
        ScanDocumentSdk.getInstance().init(this, new SdkOptions()
                .setDensity(AppConfig.getMinCameraResolution())
                .setLevel(AppConfig.getPngPaletteSize())
                .setSecure(AppConfig.isAllowScreenshots())
                .setLimit(AppConfig.maxPhotosPerSubmission));
        // Reads the public field directly; it is 0 unless password_check_delay held a number.
        PhotoSDK.getInstance().setPasswordCheckDelay(AppConfig.passwordCheckDelay);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Installing right after super makes the secondary dex files loadable before onCreate
        // touches classes stored in them, such as the SDKs.
        android.support.multidex.MultiDex.install(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is static, so this assignment sets the class-wide field; it precedes
        // loadConfiguration so code reached from there can already use getInstance.
        this.instance = this;
        appContext = getApplicationContext();

        //load configuration properties after initialization
        loadConfiguration();

    }

    @Override
    public void onLowMemory() {
        // Only delegates to the framework; nothing held by this class is released on low memory.
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
