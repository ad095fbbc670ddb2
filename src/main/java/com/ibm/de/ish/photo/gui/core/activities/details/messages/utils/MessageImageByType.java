/*
 * Picks a message-state icon from the app's drawable resources by name, built from the message
 * type and the read flag, and falls back to the type-0 icon when no resource has that name. Both
 * methods resolve the icon the same way: one returns the drawable, the other sets it on an
 * ImageView. Each instance searches the resources and package of the activity it was created with.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.ImageView;

public class MessageImageByType {

    private Activity activity;

    public MessageImageByType(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns an instance bound to the given activity; the activity is not kept in static state,
     * so it is only held as long as the returned instance is.
     */
    public static synchronized MessageImageByType getInstance(Activity activity) {
        return new MessageImageByType(activity);
    }

    /**
     * Example: type 3, unread, looks up "message_state_3_new"; if getIdentifier returns 0 because
     * no such drawable exists, "message_state_0_new" is used. Read, the names are
     * "message_state_3" and then "message_state_0".
     */
    public Drawable getImageByMessageType(int messageType, boolean isRead) {
        String imageName;
        int imageID;

        if (isRead) {
            imageName = "message_state_" + messageType;
        } else {
            imageName = "message_state_" + messageType + "_new";
        }

        // Both branches run the same lookup, so the read flag matters only through the name built
        // above.
        if (isRead) {
            imageID = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        } else {
            imageID = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        }

        // getIdentifier returns 0 for an unknown name, which is the signal to switch to the type-0
        // icon of the same read state.
        if (imageID == 0 && isRead) {
            imageID = activity.getResources().getIdentifier("message_state_0", "drawable", activity.getPackageName());
        } else if (imageID == 0 && !isRead) {
            imageID = activity.getResources().getIdentifier("message_state_0_new", "drawable", activity.getPackageName());
        }

        return ResourcesCompat.getDrawable(activity.getResources(), imageID, null);
    }

    /**
     * Resolves the icon exactly as getImageByMessageType does and applies it to imageView, which
     * must not be null.
     */
    public void setImageType(ImageView imageView, int messageType, boolean isRead) {
        int imageID;
        String imageName;

        if (isRead) {
            imageName = "message_state_" + messageType;
        } else {
            imageName = "message_state_" + messageType + "_new";
        }

        if (isRead) {
            imageID = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        } else {
            imageID = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        }

        if (imageID == 0 && isRead) {
            imageID = activity.getResources().getIdentifier("message_state_0", "drawable", activity.getPackageName());
        } else if (imageID == 0 && !isRead) {
            imageID = activity.getResources().getIdentifier("message_state_0_new", "drawable", activity.getPackageName());
        }

        imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), imageID, null));
    }
}
