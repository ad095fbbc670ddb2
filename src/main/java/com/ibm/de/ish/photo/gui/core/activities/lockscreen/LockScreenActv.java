package com.ibm.de.ish.photo.gui.core.activities.lockscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.callbacks.PasswordInputListener;
import com.ibm.de.ish.photo.gui.core.fragments.register.model.SavedRegistrationData;
import com.ibm.de.ish.photo.gui.core.model.PasswordRecoveryState;
import com.ibm.de.ish.photo.gui.core.password.PasswordPolicy;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RecoverPasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;

/**
 * Asks for the app password while the SDK requires it. The right password unlocks the app and
 * tells the waiting PasswordPolicy callback; wrong ones are counted. A forgotten password is
 * recovered with the saved registration data and a new password, confirmed by the code the
 * server sends. Too many wrong codes lock the recovery for a while.
 *
 * Not a BaseCompactActivity, so its own resume does not start the password check again.
 */
public class LockScreenActv extends AppCompatActivity {

    /** Wrong recovery codes allowed before the recovery is locked. */
    private static final int MAX_RECOVERY_FAILURES = 3;
    /** How long the recovery stays locked, in ms. */
    private static final long RECOVERY_LOCKOUT_MS = 15 * 60 * 1000;

    private EditText passwordInput;
    private TextView errorText;
    private View recoverContainer;
    private EditText newPasswordInput;
    private EditText newPasswordConfirmInput;
    private View codeContainer;
    private EditText codeInput;
    private TextView recoverMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.lock_screen_actv);
        UiUtils.getInstance().setSecureFlag(this);
        // Password recovery needs the connection, which the splash leaves to the screens for a
        // completed registration.
        PhotoSDK.getInstance().connect(null);

        passwordInput = (EditText) findViewById(AppResources.ViewIds.lock_password);
        errorText = (TextView) findViewById(AppResources.ViewIds.lock_error);
        recoverContainer = findViewById(AppResources.ViewIds.lock_recover_container);
        newPasswordInput = (EditText) findViewById(AppResources.ViewIds.lock_new_password);
        newPasswordConfirmInput = (EditText) findViewById(AppResources.ViewIds.lock_new_password_confirm);
        codeContainer = findViewById(AppResources.ViewIds.lock_code_container);
        codeInput = (EditText) findViewById(AppResources.ViewIds.lock_code);
        recoverMessage = (TextView) findViewById(AppResources.ViewIds.lock_recover_message);

        findViewById(AppResources.ViewIds.lock_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(AppResources.ViewIds.lock_forgot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecoveryLocked()) {
                    recoverContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(AppResources.ViewIds.lock_recover_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecovery();
            }
        });
        findViewById(AppResources.ViewIds.lock_verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        findViewById(AppResources.ViewIds.lock_resend_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluePostBoxSDK.getInstance().resendRecoverVerificationCode(recoverCallback);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluePostBoxSDK.getInstance().setRecoverPasswordCallback(recoverCallback);
        // A recovery started earlier continues with its code.
        try {
            RecoverPasswordStatus status = BluePostBoxSDK.getInstance().getExistingRecoverPasswordStatus();
            if (status != null && !status.isCompleted() && !status.isFailed()) {
                if (!status.isBadVerificationCode()) {
                    showRecoverStatus(status);
                } else if (!isRecoveryLocked()) {
                    // The wrong code was already counted when it came in.
                    recoverContainer.setVisibility(View.VISIBLE);
                    codeContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (BluePostBoxError e) {
            // no recovery to continue
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BluePostBoxSDK.getInstance().setRecoverPasswordCallback(null);
    }

    /**
     * The app stays locked: back leaves the app instead of showing the screen below.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private void login() {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showError(getString(AppResources.StringIds.lock_screen_empty_password));
            return;
        }
        BluePostBoxSDK.getInstance().setPasswordForLogin(password, new PasswordCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppPreferences.getInstance().setLockScreenErrorCount(0);
                PasswordPolicy.passwordRequired = false;
                PasswordInputListener listener = PasswordPolicy.getInstance().getCallback();
                if (listener != null) {
                    listener.onPasswordInputSuccess();
                }
                finish();
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                int errorCount = AppPreferences.getInstance().getLockScreenErrorCount() + 1;
                AppPreferences.getInstance().setLockScreenErrorCount(errorCount);
                passwordInput.setText("");
                showError(getString(AppResources.StringIds.lock_screen_wrong_password, errorCount));
            }
        });
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showRecoverMessage(String message) {
        recoverMessage.setText(message);
        recoverMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the saved registration data with the new password; the server answers with a code.
     */
    private void startRecovery() {
        if (isRecoveryLocked()) {
            return;
        }
        String newPassword = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(newPassword) || !newPassword.equals(newPasswordConfirmInput.getText().toString())) {
            showRecoverMessage(getString(AppResources.StringIds.register_step_one_mismatch_pass));
            return;
        }
        SavedRegistrationData savedData = AppPreferences.getInstance().getRegistrationData();
        if (savedData == null || savedData.getRegistrationData() == null) {
            showRecoverMessage(getString(AppResources.StringIds.lock_screen_recover_no_data));
            return;
        }
        try {
            // The SDK keeps its second argument as the pending new password.
            BluePostBoxSDK.getInstance().recoverPassword(savedData.getRegistrationData(), newPassword, recoverCallback);
        } catch (BluePostBoxError e) {
            showRecoverMessage(e.getMessage());
        }
    }

    private void verifyCode() {
        if (isRecoveryLocked()) {
            return;
        }
        String code = codeInput.getText().toString();
        try {
            RecoverPasswordStatus status = BluePostBoxSDK.getInstance().getExistingRecoverPasswordStatus();
            if (status == null || TextUtils.isEmpty(code)) {
                return;
            }
            // The SDK looks the recovery up by the id given here.
            BluePostBoxSDK.getInstance().verifyRecoverPassword(code, status.getCorrelationId(), recoverCallback);
        } catch (BluePostBoxError e) {
            showRecoverMessage(e.getMessage());
        }
    }

    private final RecoverPasswordCallback recoverCallback = new RecoverPasswordCallback() {
        @Override
        public void onSuccess(Response<RecoverPasswordStatus> response) {
            if (response != null && response.getBody() != null) {
                showRecoverStatus(response.getBody());
            }
        }

        @Override
        public void onFailure(BluePostBoxError error) {
            showRecoverMessage(error != null ? error.getMessage() : "");
        }
    };

    private void showRecoverStatus(RecoverPasswordStatus status) {
        if (status.isCompleted()) {
            AppPreferences.getInstance().setRecoverPasswordErrorCounter(new PasswordRecoveryState());
            recoverContainer.setVisibility(View.GONE);
            codeContainer.setVisibility(View.GONE);
            showRecoverMessage(getString(AppResources.StringIds.lock_screen_recover_done));
        } else if (status.isFailed()) {
            codeContainer.setVisibility(View.GONE);
            showRecoverMessage(getString(AppResources.StringIds.lock_screen_recover_failed));
        } else if (status.isBadVerificationCode()) {
            countRecoveryFailure();
            codeInput.setText("");
            if (!isRecoveryLocked()) {
                showRecoverMessage(getString(AppResources.StringIds.lock_screen_recover_bad_code));
            }
        } else if (status.isVerificationCodeExpired()) {
            showRecoverMessage(getString(AppResources.StringIds.lock_screen_recover_code_expired));
        } else if (status.isWaitingForVerificationCode()) {
            recoverContainer.setVisibility(View.VISIBLE);
            codeContainer.setVisibility(View.VISIBLE);
            showRecoverMessage(getString(AppResources.StringIds.lock_screen_recover_code_sent));
        }
    }

    private PasswordRecoveryState getRecoveryState() {
        PasswordRecoveryState state = AppPreferences.getInstance().getRecoverPasswordErrorCounter();
        return state != null ? state : new PasswordRecoveryState();
    }

    /**
     * Counts a wrong code; the last allowed one locks the recovery and starts the count anew.
     */
    private void countRecoveryFailure() {
        PasswordRecoveryState state = getRecoveryState();
        long now = System.currentTimeMillis();
        if (state.getFailureCount() == 0) {
            state.setFirstFailureTime(now);
        }
        state.setFailureCount(state.getFailureCount() + 1);
        state.setLastFailureTime(now);
        if (state.getFailureCount() >= MAX_RECOVERY_FAILURES) {
            state.setLockoutEndTime(now + RECOVERY_LOCKOUT_MS);
            state.setFailureCount(0);
        }
        AppPreferences.getInstance().setRecoverPasswordErrorCounter(state);
    }

    /**
     * While locked, says until when and hides the recovery.
     */
    private boolean isRecoveryLocked() {
        long lockoutEnd = getRecoveryState().getLockoutEndTime();
        if (System.currentTimeMillis() < lockoutEnd) {
            long minutes = (lockoutEnd - System.currentTimeMillis()) / 60000 + 1;
            recoverContainer.setVisibility(View.GONE);
            showError(getString(AppResources.StringIds.lock_screen_recover_locked, minutes));
            return true;
        }
        return false;
    }
}
