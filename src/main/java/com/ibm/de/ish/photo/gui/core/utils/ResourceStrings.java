package com.ibm.de.ish.photo.gui.core.utils;

import android.app.Activity;
import android.content.res.Resources;

/**
 * A helper class to provide user of that class a shortcut pattern to get a string from the app's string resources by
 * its name
 *
 */
public class ResourceStrings {

    private static ResourceStrings instance;
    private Activity activity;

    /**
     * constructor
     *
     * @param activity the {@link Activity} instance to get command on it
     */
    public ResourceStrings(Activity activity) {
        this.activity = activity;
    }

    /**
     * Singleton instantiation of the class
     *
     * @param activity the {@link Activity} instance to get command on it
     * @return {@link ResourceStrings} singleton instance
     */
    public static synchronized ResourceStrings getInstance(Activity activity) {
        if (instance == null) {
            instance = new ResourceStrings(activity);
        }
        return instance;
    }

    /**
     * getting main submission item title by number
     *
     * @param number integer which indicates the number of the title
     * @return String with the title, if it is found and empty otherwise
     */
    public String getHistoryTitle(int number) {
        String titleCode = "history_submission_item_title_" + number;
        int titleResId = activity.getResources().getIdentifier(titleCode, "string", activity.getPackageName());
        String titleStr = "";
        try {
            titleStr = activity.getResources().getString(titleResId);
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return titleStr;
    }

    /**
     * get a string by its name which is a resource ID indeed
     *
     * @param stringName the name (resId) of the string in the strings.xml to be fetched
     * @return {@link String} containing the content of the string having given name or id
     */
    public String getStringByName(String stringName) {
        int titleResId = activity.getResources().getIdentifier(stringName, "string", activity.getPackageName());
        String titleStr = "";
        try {
            titleStr = activity.getResources().getString(titleResId);
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return titleStr;
    }

    /**
     * getting subject type for attachment by visualization number
     *
     * @param number integer which indicates the number of the title
     * @return String with the subject type, if it is found and empty otherwise
     */
    public String getSubjectInfoType(int number) {
        String text = "";
        String titleCode = "subject_info_type_" + number;

        int titleResId = activity.getResources().getIdentifier(titleCode, "string", activity.getPackageName());
        try {
            text = activity.getResources().getString(titleResId);
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return text;
    }

    /**
     * getting short text for attachment by visualization number
     *
     * @param number integer which indicates the number of the title
     * @return String with the short text, if it is found and empty otherwise
     */
    public String getShortMessageInfoType(int number) {
        String text = "";
        String titleCode = "short_message_info_type_" + number;

        int titleResId = activity.getResources().getIdentifier(titleCode, "string", activity.getPackageName());
        try {
            text = activity.getResources().getString(titleResId);
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return text;
    }

    /**
     * getting detailed text for attachment by visualization number
     *
     * @param number integer which indicates the number of the title
     * @return String with the detailed text, if it is found and empty otherwise
     */
    public String getDetailedMessageInfoType(int number) {
        String text = "";
        String titleCode = "detailed_message_info_type_" + number;

        int titleResId = activity.getResources().getIdentifier(titleCode, "string", activity.getPackageName());
        try {
            text = activity.getResources().getString(titleResId);
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return text;
    }

    /**
     * getting icon for attachment by visualization number
     *
     * @param number integer which indicates the number of the title
     * @return icon id, -1 if not found
     */
    public int getIconInfoType(int number) {
        int iconId = -1;
        String titleCode = "icon_info_type_" + number;

        int titleResId = activity.getResources().getIdentifier(titleCode, "integer", activity.getPackageName());
        try {
            iconId = activity.getResources().getInteger(titleResId);
        } catch (Resources.NotFoundException e) {
            //do nothing
        }
        return iconId;
    }

}
