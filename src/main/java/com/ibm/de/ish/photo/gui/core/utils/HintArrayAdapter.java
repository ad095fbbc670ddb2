/*
 * Adapts a string list in which the last entry serves as a hint. getCount leaves that entry out of
 * the list. getView colours the row at position getCount(), which is the hidden hint, with the
 * hint colour, and every other row with the normal text colour.
 */
package com.ibm.de.ish.photo.gui.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class HintArrayAdapter extends ArrayAdapter<String> {

    public HintArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        //don't display last item. It is displayed as hint.
        int count = super.getCount();
        // With four items the count is 3, so positions 0 to 2 are listed and item 3 is the hint.
        // An empty adapter stays at 0 instead of becoming -1.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view;

        if (position == getCount()) {
            //display hint
            textView.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.general_editext_hint));
        } else {
            textView.setTextColor(getContext().getResources().getColor(AppResources.ColorIds.general_editext_txt));
        }
        return view;
    }
}
