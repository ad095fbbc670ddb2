/*
 * Builds and posts a status-bar notification whose tap target is chosen by keywords in its text.
 * The singleton keeps the context, notification manager and default notification sound from the
 * first time it is created. show searches the text case-insensitively for three literal phrases in
 * a fixed order and builds a back stack leading to the matching screen. The first phrase found
 * wins, and text containing none of them opens the splash screen in a fresh task. Each
 * notification gets a random id, which also serves as the request code of its pending intent.
 */
package com.ibm.de.ish.photo.gui.core.notifications;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.activities.splashscreen.SplashScreenActv;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationHelper {
    private Context             context;
    private NotificationManager notificationManager;
    private Uri                 soundUri;
    private static NotificationHelper instance;

    public NotificationHelper(Context context) {
        super();
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Turns a random UUID's hash code into a non-negative id by stripping the minus sign from its
     * decimal string. For example, a hash of -123456 becomes 123456, so hashes 123456 and -123456
     * give the same id.
     */
    public static int newNotificationId() {
        return Integer.parseInt(("" + ("" + UUID.randomUUID()).hashCode()).replaceAll("-", ""));
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    @TargetApi(21)
    public void show(String notificationContent) {
        String title = this.context.getString(AppResources.StringIds.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        builder.setContentTitle((CharSequence) title);
        builder.setContentText(notificationContent);
        builder.setSmallIcon(AppResources.DrawableIds.notification_icon);
        builder.setSound(this.soundUri);
        builder.setAutoCancel(true);
        builder.setCategory("status");
        builder.setPriority(0);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationContent);
        // BigTextStyle lets the expanded notification show the whole content instead of a single
        // truncated line.
        builder.setStyle(bigTextStyle);

        int notificationID = NotificationHelper.newNotificationId();
        RegistrationStatus defaultRegistration = PhotoSDK.getInstance().getDefaultRegistration();

        TaskStackBuilder stackBuilder;

        PendingIntent pendingIntent;
        // Pattern.quote makes the phrase match literally, and find looks for it anywhere in the
        // text, so "Your msg ok" also matches.
        Pattern pattern = Pattern.compile(Pattern.quote("MSG OK"), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(notificationContent);
        if (matcher.find()) {
            Intent resultIntent;
            // A missing default registration and an incomplete one both lead to registration; only
            // a completed registration opens the history screen. Within this branch, the
            // notification-origin extra is set only in the null case.
            if (defaultRegistration == null) {
                resultIntent = new Intent(this.context, RegisterActv.class);
                resultIntent.putExtra("EXTRA_IS_FROM_NOTIFICATION", true);
            } else {
                if (defaultRegistration.isCompleted()) {
                    resultIntent = new Intent(this.context, HistoryScreenActv.class);
                } else {
                    resultIntent = new Intent(this.context, RegisterActv.class);
                }
            }
            stackBuilder = TaskStackBuilder.create(this.context);
            // Putting the main screen below the target means Back from the target returns to the
            // main screen instead of leaving the app.
            stackBuilder.addNextIntent(new Intent(this.context, MainScreenActv.class)).addNextIntent(resultIntent);
        } else {
            Pattern pattern2 = Pattern.compile(Pattern.quote("Registrierung"), Pattern.CASE_INSENSITIVE);
            Matcher matcher2 = pattern2.matcher(notificationContent);
            if (matcher2.find()) {
                Intent resultIntent = new Intent(this.context, RegisterActv.class);
                resultIntent.putExtra("EXTRA_IS_FROM_NOTIFICATION", true);
                stackBuilder = TaskStackBuilder.create(this.context);
                // Here the back stack comes from the parent declared for RegisterActv, not from an
                // explicit main-screen intent.
                stackBuilder.addParentStack(RegisterActv.class);
                stackBuilder.addNextIntent(resultIntent);
            } else {
                Pattern pattern3 = Pattern.compile(Pattern.quote("shortMsg"), Pattern.CASE_INSENSITIVE);
                Matcher matcher3 = pattern3.matcher(notificationContent);
                if (matcher3.find()) {
                    Intent resultIntent = new Intent(this.context, HistoryScreenActv.class);
                    stackBuilder = TaskStackBuilder.create(this.context);
                    stackBuilder.addNextIntent(new Intent(this.context, MainScreenActv.class)).addNextIntent(resultIntent);
                } else {
                    Intent resultIntent = new Intent(this.context, SplashScreenActv.class);
                    //Start the splash screen in a new, cleared task
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    stackBuilder = TaskStackBuilder.create(this.context);
                    stackBuilder.addNextIntent(resultIntent);
                }
            }
        }
        // Using the unique notification id as the request code keeps each notification's pending
        // intent separate, so FLAG_UPDATE_CURRENT only refreshes the extras of that same intent.
        pendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        this.notificationManager.notify(notificationID, builder.build());
    }

    public void cancelAll() {
        // Removes every notification this app has posted, not only the ones created by show.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
