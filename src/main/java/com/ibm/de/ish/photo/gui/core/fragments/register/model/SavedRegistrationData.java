package com.ibm.de.ish.photo.gui.core.fragments.register.model;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;

public class SavedRegistrationData {
    private RegistrationData registrationData;
    private boolean checkBoxState;

    public RegistrationData getRegistrationData() {
        return registrationData;
    }

    public void setRegistrationData(RegistrationData registrationData) {
        this.registrationData = registrationData;
    }

    public boolean isCheckBoxState() {
        return checkBoxState;
    }

    public void setCheckBoxState(boolean checkBoxState) {
        this.checkBoxState = checkBoxState;
    }
}
