package com.ibm.de.ish.photo.gui.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.activities.splashscreen.SplashScreenActv;
import com.ibm.de.ish.photo.gui.core.notifications.service.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;

/** Pushes as GCM delivers them: receiver, intent service, the notification with its tap target for each kind of payload. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    /** GCM delivers a push (with its sender, and the payload when given); returns the notification it added, or null. */
    static Notification push(AppHost host, String payload) {
        Application app = host.app();
        List<Notification> before = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("from", "gcm-sender");
        app.sendBroadcast(payload == null ? push : push.putExtra("payload", payload));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        List<Notification> added = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        added.removeAll(before);
        return added.isEmpty() ? null : added.get(0);
    }

    /** The user taps the notification: a new screen of this class comes up; returns the tapped target (its stack's last intent). */
    private static Intent tap(AppHost host, Notification notification, Class<? extends Activity> screen) throws Exception {
        Activity before = host.currentActivity();
        notification.contentIntent.send();
        host.runUntil(screen.getSimpleName(), 10_000, () -> host.currentActivity() != before && screen.isInstance(host.currentActivity()));
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void notificationTapTargetsFollowThePayload() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        // The mistake: a push without payload; it shows nothing.
        assertNull(push(host, null));
        tap(host, push(host, "MSG OK: Ihre Einreichung ist eingegangen"), HistoryScreenActv.class);
        tap(host, push(host, "shortMsg: Neue Nachricht"), HistoryScreenActv.class);
        // The registration screen opened from a notification goes on to the main screen once it was visited.
        Intent registration = tap(host, push(host, "Ihre Registrierung ist abgeschlossen"), MainScreenActv.class);
        assertEquals(RegisterActv.class.getName(), registration.getComponent().getClassName());
        assertTrue(registration.getBooleanExtra("EXTRA_IS_FROM_NOTIFICATION", false));
        tap(host, push(host, "Willkommen"), SplashScreenActv.class);
        host.runUntilScreen(MainScreenActv.class, 20_000);
    }
}
