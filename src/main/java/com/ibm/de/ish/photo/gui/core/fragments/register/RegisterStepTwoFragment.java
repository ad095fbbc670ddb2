/*
 * Shows how far a pending registration has got and lets the user enter or re-request the
 * verification code the server sent. Status comes in three ways: bus events while the fragment is
 * started, a read of the SDK's default registration on each resume, and the replies to verify and
 * resend requests. All three end in onRegistrationStatus, which picks the text and whether the
 * code field shows. The last status is kept because its correlation id names the registration in
 * both requests, and a completed status moves on to step three.
 */
package com.ibm.de.ish.photo.gui.core.fragments.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.BaseFragment;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

/**
 * Register step two: waits for the server's confirmation of the registration. With a two-step
 * provider the user enters the code the server sent (or asks for a new one). A completed
 * registration reopens RegisterActv on its third tab.
 *
 * RegistrationManager posts the SDK's registration results on bus while this step is shown.
 */
public class RegisterStepTwoFragment extends BaseFragment {

    /** Null while the step is not shown, so results are dropped then. */
    public static EventBus bus;

    /**
     * Set in onAttach; the host has to be a BaseCompactActivity, or the cast there fails.
     */
    private BaseCompactActivity activity;
    private TextView statusText;
    private View codeContainer;
    private EditText codeInput;
    /**
     * Last status from any source; null until one arrives, and verify and resend do nothing while
     * it is null.
     */
    private RegistrationStatus registrationStatus;

    public RegisterStepTwoFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseCompactActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.register_step_two, container, false);
        statusText = (TextView) rootView.findViewById(AppResources.ViewIds.register_step_two_status);
        codeContainer = rootView.findViewById(AppResources.ViewIds.register_step_two_code_container);
        codeInput = (EditText) rootView.findViewById(AppResources.ViewIds.register_step_two_code);
        rootView.findViewById(AppResources.ViewIds.register_step_two_verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTracker.getInstance().track(activity);
                verifyCode();
            }
        });
        rootView.findViewById(AppResources.ViewIds.register_step_two_resend_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTracker.getInstance().track(activity);
                resendCode();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus is assigned here and cleared in onStop, so results posted through it reach this
        // step only between start and stop.
        bus = EventBus.getDefault();
        bus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Results posted while the step is stopped are lost, so every resume reads the current
        // state from the SDK; a null default registration leaves the screen as it was.
        RegistrationStatus status = PhotoSDK.getInstance().getDefaultRegistration();
        if (status != null) {
            onRegistrationStatus(status);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegistrationStatus(RegistrationStatus status) {
        // Stored before the view check, so verify and resend get the correlation id even when a
        // status arrives before onCreateView.
        registrationStatus = status;
        if (statusText == null) {
            return;
        }
        // The checks run in this order, so a status with several flags set takes the first branch;
        // completion wins over every error state.
        if (status.isCompleted()) {
            openNextStep();
        } else if (status.isFailed()) {
            // The code field shows only for a bad code, an expired code or a wait for the code;
            // failure and plain waiting hide it.
            codeContainer.setVisibility(View.GONE);
            statusText.setText(AppResources.StringIds.register_step_two_failed);
        } else if (status.isBadVerificationCode()) {
            codeContainer.setVisibility(View.VISIBLE);
            statusText.setText(AppResources.StringIds.register_step_two_bad_code);
        } else if (status.isVerificationCodeExpired()) {
            codeContainer.setVisibility(View.VISIBLE);
            statusText.setText(AppResources.StringIds.register_step_two_code_expired);
        } else if (status.isWaitingForSecurityCode()) {
            codeContainer.setVisibility(View.VISIBLE);
            statusText.setText(AppResources.StringIds.register_step_two_enter_code);
        } else {
            codeContainer.setVisibility(View.GONE);
            statusText.setText(AppResources.StringIds.register_step_two_waiting);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegistrationError(BluePostBoxError error) {
        // Errors are passed on only while the host is alive, not while it is finishing.
        if (activity != null && !activity.isFinishing()) {
            ErrorHandler.getInstance().handleBluePostBoxError(activity, error);
        }
    }

    private void verifyCode() {
        // Surrounding spaces are dropped, so "  1234 " is sent as "1234"; an empty or blank field
        // sends nothing.
        String code = codeInput.getText().toString().trim();
        if (registrationStatus == null || TextUtils.isEmpty(code)) {
            return;
        }
        // The dialog stays until onReply hides it, and both callbacks lead there.
        activity.showProgressDialog(getString(AppResources.StringIds.loading));
        BluePostBoxSDK.getInstance().verifyRegistration(registrationStatus.getCorrelationId(), code, new VerifyRegistrationRequestCallback() {
            @Override
            public void onSuccess(Response<RegistrationStatus> response) {
                // The input is cleared only on success; after a failure the typed code stays for
                // another try.
                codeInput.setText("");
                onReply(response, null);
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                onReply(null, error);
            }
        });
    }

    private void resendCode() {
        if (registrationStatus == null) {
            return;
        }
        activity.showProgressDialog(getString(AppResources.StringIds.loading));
        // The SDK looks the registration up by its correlation id.
        BluePostBoxSDK.getInstance().resendVerificationCodeForRegistration(registrationStatus.getCorrelationId(), new RegistrationRequestCallback() {
            @Override
            public void onSuccess(Response<RegistrationStatus> response) {
                onReply(response, null);
            }

            @Override
            public void onFailure(BluePostBoxError error) {
                onReply(null, error);
            }
        });
    }

    /** A verify or resend reply: the status it brings, or the error. */
    private void onReply(Response<RegistrationStatus> response, BluePostBoxError error) {
        // Hidden first, so the dialog closes on every path, including a success with no body,
        // which changes nothing else.
        activity.hideProgressDialog();
        if (error != null) {
            // Reply errors take the same handler as bus errors, so the finishing check applies to
            // them too.
            onRegistrationError(error);
        } else if (response != null && response.getBody() != null) {
            onRegistrationStatus(response.getBody());
        }
    }

    /**
     * Reopens the register activity on its third tab, as step one opens the second.
     */
    private void openNextStep() {
        // Nothing happens while the app is in the background; the next onResume reads the
        // registration again and, if it is still completed, tries once more.
        if (activity != null && activity.appIsInFront) {
            Intent registerActivityIntent = new Intent(activity, RegisterActv.class);
            registerActivityIntent.putExtra("EXTRA_REGISTER_TAB", RegisterActv.TAB_STEP_3);
            // REORDER_TO_FRONT brings an existing RegisterActv instance forward instead of
            // stacking a new one, and the extra tells it which tab to show.
            registerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(registerActivityIntent);
            activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
        }
    }
}
