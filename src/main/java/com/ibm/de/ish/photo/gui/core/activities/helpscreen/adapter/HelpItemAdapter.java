/*
 * Feeds a ListView with help rows, each showing an icon and a title taken from a HelpListModel.
 * getView inflates a row only when no recycled view is passed in. It keeps the row's icon and
 * title views in a ViewHolder stored as the view's tag, then binds the model at that position.
 * updateAdapter swaps the backing list and asks the list to redraw.
 */
package com.ibm.de.ish.photo.gui.core.activities.helpscreen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.helpscreen.model.HelpListModel;

import java.util.List;

public class HelpItemAdapter extends BaseAdapter {

    private Activity activity;
    private List<HelpListModel> items;
    private LayoutInflater inflater;

    public HelpItemAdapter(Activity activity, List<HelpListModel> items) {
        this.activity = activity;
        this.items = items;
        // The inflater is looked up once here and reused for every row getView inflates.
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the two child views of a row so recycled rows skip findViewById; one holder lives in
     * each row view's tag.
     */
    private class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    private void initHolder(ViewHolder holder, View view) {

        if (holder != null && view != null) {
            holder.icon = (ImageView) view.findViewById(AppResources.ViewIds.help_left_icon);
            holder.title = (TextView) view.findViewById(AppResources.ViewIds.help_item_title);
        }


    }

    private void bindModel(ViewHolder holder, HelpListModel item) {
        if (holder != null && item != null) {
            int icon = item.getItemIcon();
            String helpItem = item.getItemTitle();
            holder.title.setText(helpItem);
            holder.icon.setImageResource(icon);
        }

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so an id names a different item after the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A null convertView means no row can be recycled, so a new row and holder are built;
        // otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = inflater.inflate(AppResources.LayoutIds.help_list_row, parent, false);
            holder = new ViewHolder();
            initHolder(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HelpListModel row = items.get(position);
        // Null entries are not bound; the row is returned as it was inflated or recycled.
        if (row != null) {
            bindModel(holder, row);
        }
        return view;
    }
    public void updateAdapter(List<HelpListModel> inputs){

        // The given list replaces the old reference, and notifyDataSetChanged makes the ListView
        // call getCount and getView again.
        this.items=inputs;
        this.notifyDataSetChanged();


    }

}
