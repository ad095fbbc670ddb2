/*
 * Appends input filters after an EditText's existing filters and sets the combined array back on
 * the view.
 */
package de.torrato.ish.photo.gui.core.common.utils;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;

public class EditTextHelper {

    /**
     * Add input filters to an EditText without destroying the existing filters
     */
    public static void addInputFilter(EditText editText, InputFilter... filters) {
        InputFilter[] existingFilters = editText.getFilters();
        int newFiltersLength = filters.length + existingFilters.length;

        // copyOf pads the end with nulls; for example 2 existing and 1 new filter give length 3,
        // and the new one fills index 2, so the existing filters keep their order and come first.
        existingFilters = Arrays.copyOf(existingFilters, newFiltersLength);
        for (int i = 0; i < filters.length; i++) {
            existingFilters[existingFilters.length - filters.length + i] = filters[i];
        }

        editText.setFilters(existingFilters);
    }

}
