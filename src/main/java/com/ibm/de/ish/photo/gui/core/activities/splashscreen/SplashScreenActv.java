/*
 * Decides at startup whether the SDK must connect, whether a password must be entered, or whether
 * the app can simply wait, and then opens the registration or main screen. onCreate calls
 * checkRegistrationAndConnect. A missing or incomplete registration connects and then loads
 * providers. A completed registration that was restored connects and then checks the password: it
 * either proceeds directly or opens the lock screen, whose success comes back through
 * onPasswordInputSuccess. A completed registration that was not restored goes straight to the
 * delayed navigation. The resumed flag, kept by onResume and onPause, decides whether that delayed
 * step navigates or closes the task, and every SDK failure is passed to ErrorHandler.
 */
package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.lockscreen.LockScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.callbacks.PasswordInputListener;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.notifications.GcmRegistration;
import com.ibm.de.ish.photo.gui.core.password.PasswordPolicy;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.backup.PhotoBackupAgent;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.status.SDKForegroundStatus;

import java.util.List;

public class SplashScreenActv extends AppCompatActivity implements PasswordInputListener {

    /**
     * Created in onCreate before any navigation can be scheduled; its no-argument constructor
     * binds it to the main thread's looper, so delayed steps run on the UI thread.
     */
    private Handler handler;
    /**
     * Holds the most recently scheduled step so cancelScheduledNavigation can remove it; each call
     * to scheduleNavigation overwrites it, so only the last one can be cancelled.
     */
    private Runnable delayedNavigation;
    /**
     * True between onResume and onPause; the delayed navigation step reads it to decide whether to
     * navigate or to close.
     */
    private boolean resumed;
    /**
     * Set when a password is required while the SDK is not in the foreground; onResume consumes it
     * and opens the lock screen then.
     */
    private boolean lockScreenPending;

    private void openLockScreen() {
        Intent intent = new Intent(this, LockScreenActv.class);
        // With SINGLE_TOP, an existing lock screen at the top of the task is reused instead of
        // being stacked a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void initHandler() {
        handler = new Handler();
    }

    private void checkRegistrationAndConnect() {
        // Reads the registration and the restored flag, and starts any connect, while holding the
        // lock that PhotoBackupAgent exposes, so these steps do not interleave with other code
        // synchronizing on it.
        synchronized (PhotoBackupAgent.lock) {

            // Always register for notifications
            GcmRegistration.getInstance(this).register();

            // A null status means no registration at all; null and incomplete both take the
            // connect-then-load-providers path.
            RegistrationStatus registrationStatus = PhotoSDK.getInstance().getDefaultRegistration();
            if (registrationStatus == null || !registrationStatus.isCompleted()) {
                // Connect SDK once a user enters the app for the first time.
                PhotoSDK.getInstance().connect(new MqttConnectCallback() {
                    @Override
                    public void onFailure(BluePostBoxError error) {
                        ErrorHandler.getInstance().handleBluePostBoxError(SplashScreenActv.this, error);
                    }

                    @Override
                    public void onSuccess(Response<String> mqttResponse) {
                        loadProviders();
                    }
                });
            } else {
                // Reconnect SDK only if a completed registration was restored.
                if (SharedPreferencesManager.getInstance().isRestored()) {
                    // After a restore the password check runs only once the connection succeeds; a
                    // failed connect stops here with the error shown.
                    PhotoSDK.getInstance().connect(new MqttConnectCallback() {
                        @Override
                        public void onFailure(BluePostBoxError error) {
                            ErrorHandler.getInstance().handleBluePostBoxError(SplashScreenActv.this, error);
                        }

                        @Override
                        public void onSuccess(Response<String> mqttResponse) {
                            checkPasswordRequired();
                        }
                    });
                } else {
                    // Completed and not restored: no connection is made, and navigateToNextScreen
                    // later picks the main screen.
                    scheduleNavigation();
                }
            }
        }
    }

    /**
     * The provider list itself is not used here; success only starts the delayed navigation, and
     * failure leaves the splash screen showing the error.
     */
    private void loadProviders() {
        PhotoSDK.getInstance().getProviders(new ProvidersCallback() {
            @Override
            public void onFailure(BluePostBoxError error) {
                ErrorHandler.getInstance().handleBluePostBoxError(SplashScreenActv.this, error);
            }

            @Override
            public void onSuccess(Response<List<Provider>> response) {
                scheduleNavigation();
            }
        });
    }

    private void checkPasswordRequired() {
        PhotoSDK.getInstance().isPasswordRequired(new PasswordRequiredCallBack() {
            @Override
            public void passwordIsNotRequired() {
                changeAppIdentifierAndProceed();
            }

            @Override
            public void passwordIsRequired(BluePostBoxError error) {
                // Registers this activity so PasswordPolicy can call onPasswordInputSuccess once
                // the lock screen accepts a password.
                PasswordPolicy.getInstance().setCallback(SplashScreenActv.this);
                // Uses the SDK's foreground status rather than the resumed field to decide whether
                // the lock screen can open now.
                boolean activityResumed = SDKForegroundStatus.getInstance(getApplication()).isSdkForeground();
                // The lock screen opens only for the password-required error code. If the SDK
                // is not in the foreground, it opens when this activity resumes.
                if (error.getErrorCode() == ErrorManager.getSecurityPasswordRequiredErrorCode()) {
                    // Any other error code takes no action in this callback.
                    if (activityResumed) {
                        openLockScreen();
                    } else {
                        lockScreenPending = true;
                    }
                }
            }
        });
    }

    /**
     * Passes two callbacks: success of the first is ignored and only its failure is reported,
     * while success of the second continues to navigation.
     */
    private void changeAppIdentifierAndProceed() {
        PhotoSDK.getInstance().changeAppIdentifier(new GeneralInfoCallback() {

            @Override
            public void onFailure(BluePostBoxError error) {
                ErrorHandler.getInstance().handleBluePostBoxError(SplashScreenActv.this, error);
            }

            @Override
            public void onSuccess(Response<String> infoCallback) {
                // ignore
            }
        }, new GeneralInfoCallback() {

            @Override
            public void onFailure(BluePostBoxError error) {
                ErrorHandler.getInstance().handleBluePostBoxError(SplashScreenActv.this, error);
            }

            @Override
            public void onSuccess(Response<String> infoCallback) {
                scheduleNavigation();
                // Clearing the restored flag makes later starts with a completed registration skip
                // the reconnect and go straight to scheduleNavigation.
                SharedPreferencesManager.getInstance().setIsRestored(false);
                // Unregisters this activity from PasswordPolicy now that no password input is
                // expected.
                PasswordPolicy.getInstance().setCallback(null);
            }
        });
    }

    /**
     * Example: scheduled at time t, the step runs at t+2000 ms; if the activity is paused by then,
     * it finishes this activity and those below it in the task with the same affinity instead of
     * navigating.
     */
    private void scheduleNavigation() {
        delayedNavigation = new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    navigateToNextScreen();
                } else {
                    // Cancel scheduled navigation and finish but only if the activity is not already finishing
                    cancelScheduledNavigation();
                    // Skips finishAffinity when the activity is already on its way out.
                    if (!isFinishing()) {
                        finishAffinity();
                    }
                }
            }
        };
        handler.postDelayed(delayedNavigation, 2000);
    }

    /**
     * Picks the target by registration status: null or incomplete opens RegisterActv, completed
     * opens MainScreenActv, each with no enter animation and a slide-left exit; every branch ends
     * with this activity finished.
     */
    private void navigateToNextScreen() {
        // Redirect to registration screen in case there is no registration
        RegistrationStatus defaultRegistration = PhotoSDK.getInstance().getDefaultRegistration();
        if (defaultRegistration == null) {
            startActivity(new Intent(this, RegisterActv.class));
            overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
            finish();
        } else if (defaultRegistration.isCompleted()) {
            // Redirect to main screen if user has a registration
            startActivity(new Intent(this, MainScreenActv.class));
            overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
            finish();
        } else {
            // Navigate to registration if user has not completed a registration
            startActivity(new Intent(this, RegisterActv.class));
            overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
        }

        // Drops the SDK's hold on the connect callback, an anonymous class that refers to this
        // activity.
        PhotoSDK.getInstance().removeConnectCallback();
        finish();
    }

    /**
     * delayedNavigation stays null when no navigation was ever scheduled, for example after a
     * connect failure.
     */
    private void cancelScheduledNavigation() {
        if (handler != null && delayedNavigation != null) {
            handler.removeCallbacks(delayedNavigation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.splashscreen_actv);
        // The handler must exist before the next call, because the completed-and-not-restored path
        // schedules navigation during it.
        initHandler();

        checkRegistrationAndConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending step so it cannot run against a destroyed activity.
        cancelScheduledNavigation();
        PhotoSDK.getInstance().removeConnectCallback();
        // Clears the registration made in checkPasswordRequired so PasswordPolicy no longer calls
        // back into this activity.
        PasswordPolicy.getInstance().setCallback(null);
    }

    @Override
    public void onPasswordInputSuccess() {
        // Continues the same way as when no password was required: change the app identifier, then
        // navigate.
        changeAppIdentifierAndProceed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A delayed step that fires while paused now closes the task instead of navigating.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Opens the lock screen that was deferred because the SDK was not in the foreground when
        // the password was required.
        if (lockScreenPending) {
            lockScreenPending = false;
            openLockScreen();
        }
    }
}
