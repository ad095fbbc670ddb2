/*
 * Finds the help screen's toolbar and list view in the activity's content. Both getters return
 * null until initItems runs. initItems must run after the activity's layout is set, and the fields
 * stay null when the activity is null.
 */
package com.ibm.de.ish.photo.gui.core.activities.helpscreen.views;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class HelpActvViews {
    private Activity activity;
    private ListView listView;
    private Toolbar toolbar;

    public HelpActvViews(Activity activity) {
        this.activity = activity;
    }
    public ListView getListView() {
        return listView;
    }
    public Toolbar getToolbar() {
        return toolbar;
    }
    public void initItems(){
        if(activity!=null){

            toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
            listView= (ListView) activity.findViewById(AppResources.ViewIds.listview);

        }
    }
}
