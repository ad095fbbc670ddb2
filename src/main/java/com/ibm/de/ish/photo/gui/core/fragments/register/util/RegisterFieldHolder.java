package com.ibm.de.ish.photo.gui.core.fragments.register.util;

import android.support.v7.widget.AppCompatEditText;
import android.widget.EditText;

public class RegisterFieldHolder {

    private AppCompatEditText editText;

    public RegisterFieldHolder(AppCompatEditText editText) {
        this.editText = editText;
    }

    public EditText getValue() {
        return editText;
    }
}
