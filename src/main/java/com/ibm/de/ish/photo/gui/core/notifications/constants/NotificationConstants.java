/*
 * Holds the GCM sender id taken from AppConfig, read once when the class loads.
 */
package com.ibm.de.ish.photo.gui.core.notifications.constants;

import com.ibm.de.ish.photo.gui.core.settings.AppConfig;

public class NotificationConstants {
    public static final String NOTIFICATION_KEY = AppConfig.getGcmSenderId();
}
