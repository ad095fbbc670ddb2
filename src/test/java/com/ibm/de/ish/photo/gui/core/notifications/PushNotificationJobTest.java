package com.ibm.de.ish.photo.gui.core.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.notifications.service.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import apphost.AppHost;

/** A push as GCM delivers it: receiver, intent service, notification with its tap target, new messages fetched. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    @Test
    public void pushShowsNotificationAndFetchesNewMessages() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        Application app = host.app();
        AppHost.server().addLetter("*", "Hinweis", "Ihre Einreichung ist eingegangen", Collections.emptyMap());

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("payload", "MSG OK: Ihre Einreichung ist eingegangen");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        List<Intent> tap = shadowOf(shown.get(0).contentIntent).getSavedIntents() == null
                ? Collections.emptyList() : java.util.Arrays.asList(shadowOf(shown.get(0).contentIntent).getSavedIntents());
        assertEquals(HistoryScreenActv.class.getName(), tap.get(tap.size() - 1).getComponent().getClassName());

        host.runUntil("a badge for the new message", 20_000, () -> {
            TextView history = host.currentActivity().findViewById(R.id.main_history_badge);
            TextView service = host.currentActivity().findViewById(R.id.main_service_badge);
            return history.getVisibility() == View.VISIBLE || service.getVisibility() == View.VISIBLE;
        });
    }
}
