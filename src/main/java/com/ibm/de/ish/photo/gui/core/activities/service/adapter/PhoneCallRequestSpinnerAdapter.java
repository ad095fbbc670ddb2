/*
 * Supplies the rows of a spinner of strings in the same row layout as the account type spinner.
 * The closed view and each dropdown entry come from one method that inflates a fresh row, writes
 * the item's text and ticks the row at the stored selection, which starts at 0. The count is taken
 * from its own list through an explicit getCount.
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

public class PhoneCallRequestSpinnerAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> items;
    LayoutInflater inflater;
    private int selectedPos;

    public PhoneCallRequestSpinnerAdapter(Activity context, ArrayList<String> objects) {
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

    @Override
    public int getCount(){
        // Counts the same list given to the base class, so the spinner shows one row per item and
        // none for an empty list.
        return items.size();
    }


    // This funtion called for each row ( Called data.size() times )
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /** Inflating the layout for the custom Spinner */
        View layout = inflater.inflate(AppResources.LayoutIds.account_type_spinner_row, parent, false);
        // The convertView passed in is never reused, so each row starts from the layout's default
        // state and only the selected row is ticked.
        final CheckedTextView rowText = layout.findViewById(AppResources.ViewIds.radioBtn);

        try {
            String text = items.get(position);

            if(position == selectedPos) {
                rowText.setChecked(true);
            }
            /** Setting the in Spinner TextView */
            rowText.setText(text);
        } catch (Exception e) {
            // A failing lookup, such as an out-of-range position, is only logged; the row is still
            // returned without its text set.
            if(e != null)
                AppLog.error(e.getMessage());
        }

        return layout;

    }

    public void updateSelectedPos(int pos) {
        // Takes effect on rows built after the call; rows already shown keep their old tick.
        selectedPos = pos;
    }


}
