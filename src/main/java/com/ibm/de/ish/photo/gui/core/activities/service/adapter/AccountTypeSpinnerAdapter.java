/*
 * Supplies the rows of a spinner of strings, building the closed view and each dropdown entry
 * through one method that inflates a fresh row, writes the item's text into its checked text view
 * and ticks the row whose position equals the stored selection. The selection starts at 0, so the
 * first row shows as checked until updateSelectedPos is called.
 */
package com.ibm.de.ish.photo.gui.core.activities.service.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.AppLog;

import java.util.ArrayList;

public class AccountTypeSpinnerAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> items;
    LayoutInflater inflater;
    private int selectedPos;

    public AccountTypeSpinnerAdapter(Activity context, ArrayList<String> objects) {
        // The same list goes to the base class, so its count and item lookups follow this list.
        super(context, AppResources.LayoutIds.account_type_spinner_row, objects);
        this.activity = context;
        this.items = objects;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /** Inflating the layout for the custom Spinner */
        View layout = inflater.inflate(AppResources.LayoutIds.account_type_spinner_row, parent, false);


        // The convertView passed in is never reused, so every row starts from the layout's default
        // state and only the selected one gets ticked.
        final CheckedTextView rowText = layout.findViewById(AppResources.ViewIds.radioBtn);

        try {
            String text = items.get(position);


            if(position == selectedPos) {
                rowText.setChecked(true);
            }
            /** Setting the in Spinner TextView */
            rowText.setText(text);


        } catch (Exception e) {
            // An out-of-range position is only logged, and the row still comes back with its text
            // unset.
            if(e != null)
                AppLog.error(e.getMessage());
        }

        return layout;

    }

    /**
     * Affects only rows built after the call; rows already on screen keep their old tick.
     */
    public void updateSelectedPos(int pos) {
        selectedPos = pos;
    }

}
