package com.ibm.de.ish.photo.gui.core.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.splashscreen.SplashScreenActv;
import com.ibm.de.ish.photo.gui.core.common.utils.WebViewUtility;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;

/**
 * Util class that provides only UI based functions This provides logic to share UI components and is bound to Android.
 *
 */
public class UiUtils {

    private static UiUtils instance;

    /**
     * @return the instance of this class
     */
    public static synchronized UiUtils getInstance() {
        if (instance == null) {
            instance = new UiUtils();
        }
        return instance;
    }

    /**
     * get the screen height
     *
     * @param activity
     * @return int screen height in pixels
     */
    public int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * set Secure flag of activity to prevent screenshot
     *
     * @param activity
     */
    public void setSecureFlag(Activity activity) {
        if (!AppConfig.isAllowScreenshots()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * get the screen width
     *
     * @param activity
     * @return int representing screen width in pixels
     */
    public int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    /**
     * open the webview with given parameters
     *
     * @param activity
     * @param screen_title  screen title
     * @param url           url to be opened in webview
     * @param show_backhome show back home button
     */
    public void openWebView(final Activity activity, final String screen_title, final String url, final boolean show_backhome) {
        openWebViewWithMargin(activity, screen_title, url, show_backhome, false);
    }

    /**
     * open the webview with given parameters and margins of true/false
     *
     * @param activity
     * @param screen_title  screen title
     * @param url           url to be opened in webview
     * @param show_backhome show back home button
     * @param addMargin     add margins to webview
     */
    public void openWebViewWithMargin(final Activity activity, final String screen_title, final String url, final boolean show_backhome, final boolean addMargin) {
        android.content.Intent myIntent = new Intent(activity, WebViewUtility.class);
        myIntent.putExtra("EXTRA_TOOLBAR_TITLE", screen_title);
        myIntent.putExtra("EXTRA_WEBVIEW_URL", url);
        myIntent.putExtra("EXTRA_WEBVIEW_MARGIN", addMargin);
        myIntent.putExtra("EXTRA_HOME_BACK", show_backhome);

        activity.startActivity(myIntent);

        //effect
        activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
    }

    /**
     * enable a view on the UI thread
     *
     * @param activity calling activity
     * @param view     the view to be enabled
     */
    public void enableViewOnUiThread(final Activity activity, final View view) {
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    view.setEnabled(true);
                }
            });
        }
    }

    /**
     * disable a view on the UI thread
     *
     * @param activity calling activity
     * @param view     the view to be disabled
     */
    public void disableViewOnUiThread(final Activity activity, final View view) {
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    view.setEnabled(false);
                }
            });
        }
    }

    /**
     * disable a view and enable it again after 300 ms
     *
     * @param view the view to be disabled for a short time
     */
    public void enableViewDelayed(final View view) {
        if (view != null) {
            view.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.setEnabled(true);
                }
            }, 300);
        }
    }

    /**
     * disable button
     *
     * @param button the button to be disabled
     */
    public void disableButton(Button button) {
        if (button != null) {
            button.setEnabled(false);
        }
    }

    /**
     * enable button
     *
     * @param button the button to be enabled
     */
    public void enableButton(Button button) {

        if (button != null) {
            button.setEnabled(true);
        }
    }

    /**
     * a util function to restart the app
     *
     * @param activity the activity for which to make the call
     */
    public void restartApp(Activity activity) {

        if (activity != null) {
            Intent intent = new Intent(activity, SplashScreenActv.class);
            int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

            intent.setFlags(flag);
            activity.finishAffinity();

            PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() - 20, mPendingIntent);

            Process.killProcess(Process.myPid());

        }
    }

    /**
     * kill the app
     *
     * @param activity the activity for which to make the call
     */
    public void killApp(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, SplashScreenActv.class);
            int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

            intent.setFlags(flag);
            Process.killProcess(Process.myPid());
            activity.finishAffinity();


        }

    }


}
