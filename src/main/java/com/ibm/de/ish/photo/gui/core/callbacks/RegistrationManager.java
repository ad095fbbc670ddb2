/*
 * Hands the SDK a registration callback and relays its outcome onto the static event bus of
 * RegisterStepTwoFragment. A success posts the status body and a failure posts the error.
 * BaseCompactActivity calls register on each resume while no password is required.
 */
package com.ibm.de.ish.photo.gui.core.callbacks;

import android.app.Activity;

import com.ibm.de.ish.photo.gui.core.fragments.register.RegisterStepTwoFragment;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public class RegistrationManager {

    private static RegistrationManager instance;
    private Activity activity;

    public static synchronized RegistrationManager getInstance() {
        if (instance == null) {
            instance = new RegistrationManager();
        }

        return instance;
    }

    private void onRegistrationSuccess(Response<RegistrationStatus> status) {
        // Nothing is posted when there is no body or the bus is null, so subscribers only see real
        // statuses.
        if (status != null && status.getBody() != null && RegisterStepTwoFragment.bus != null) {
            RegisterStepTwoFragment.bus.post(status.getBody());
        }
    }

    private void onRegistrationFailure(BluePostBoxError error) {
        // An error without a message is dropped silently, as is every error while the bus is null.
        if (error != null && error.getMessage() != null && RegisterStepTwoFragment.bus != null) {
            RegisterStepTwoFragment.bus.post(error);
        }
    }

    private void setActivity(Activity actv) {
        activity = actv;
    }

    public void register(final Activity actv) {
        setActivity(actv);

        PhotoSDK.getInstance().setRegistrationCallback(new RegistrationCallback() {

            @Override
            public void onFailure(BluePostBoxError error) {
                onRegistrationFailure(error);
            }

            @Override
            public void onSuccess(Response<RegistrationStatus> status) {
                onRegistrationSuccess(status);
            }
        });
    }
}
