package com.ibm.de.ish.photo.gui.core.activities.service.model;

/**
 * One service row: a title, the drawable resource id of its icon and the key that picks the
 * action when the row is tapped.
 */
public class ServiceListModel {

    private String title;
    private int icon;
    private String key;

    public ServiceListModel(String title, int icon, String key) {
        this.title = title;
        this.icon = icon;
        this.key = key;
    }

    public int getItemIcon() {
        return icon;
    }

    public String getItemTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }
}
