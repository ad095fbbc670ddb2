/*
 * Immutable pair of a help row title and the drawable resource id the adapter shows beside it.
 */
package com.ibm.de.ish.photo.gui.core.activities.helpscreen.model;

public class HelpListModel {

    private String title;
    private int icon;

    public HelpListModel(String title, int icon) {
        this.title = title;
        this.icon=icon;
    }
    public int getItemIcon(){
        return icon;
    }
    public String getItemTitle(){
        return title;
    }
}
