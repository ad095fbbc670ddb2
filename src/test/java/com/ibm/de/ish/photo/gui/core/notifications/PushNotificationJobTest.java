package com.ibm.de.ish.photo.gui.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.notifications.service.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apphost.AppHost;

/** A push as GCM delivers it: receiver, intent service, the notification with its tap target (the history). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    @Test
    public void pushShowsNotificationLeadingToTheHistory() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        Application app = host.app();

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("payload", "MSG OK: Ihre Einreichung ist eingegangen");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Intent[] tap = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        assertEquals(HistoryScreenActv.class.getName(), tap[tap.length - 1].getComponent().getClassName());
    }
}
