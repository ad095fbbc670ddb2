/*
 * Watches one text field and switches its background to the unselected drawable whenever its text
 * is about to change, by typing or by code; the other two callbacks do nothing.
 */
package com.ibm.de.ish.photo.gui.core.activities.service.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class GeneralTextWatcher implements TextWatcher {

    /**
     * The background change always goes to this field, whichever view the watcher is added to.
     */
    private EditText editText;
    private Activity activity;

    public GeneralTextWatcher(EditText editText, Activity activity) {
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Set content drawable when textfield eventually resp. user starts to type
        editText.setBackgroundResource(AppResources.DrawableIds.general_editext_unselected);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
