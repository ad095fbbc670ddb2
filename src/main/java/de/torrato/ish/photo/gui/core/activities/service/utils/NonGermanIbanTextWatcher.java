/*
 * A text watcher that looks at the first two characters of the text after each change. For "DE" in
 * any case it hides the given views and clears the text and error of any EditText among them; for
 * any other text it shows them all again.
 */
package de.torrato.ish.photo.gui.core.activities.service.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Hides and clears the views for a German IBAN and shows them for any other IBAN
 *
 */
public class NonGermanIbanTextWatcher implements TextWatcher {
    /**
     * The views shown or hidden together; the varargs array is kept as passed.
     */
    private final View[] views;

    public NonGermanIbanTextWatcher(View... views) {
        this.views = views;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // At least two characters are needed: "de12" hides the views, while "d", "" or "AT12" show
        // them.
        if (s.length() > 1 && "de".equalsIgnoreCase(s.toString().substring(0, 2))) {
            for (View view : views) {
                view.setVisibility(View.GONE);
                // Hidden inputs are emptied and lose their error, so they keep no value while
                // hidden.
                if (view instanceof EditText) {
                    ((EditText) view).setText(null);
                    ((EditText) view).setError(null);
                }
            }
        } else {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
