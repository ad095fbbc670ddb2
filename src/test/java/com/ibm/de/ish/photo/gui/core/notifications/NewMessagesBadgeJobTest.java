/*
 * Queues a letter and a news item on the test server, then sends one push with a short-message
 * payload. The test passes once both main-screen badges show 1 while the main screen opened before
 * the push is still the current one.
 */
package com.ibm.de.ish.photo.gui.core.notifications;

import static org.junit.Assert.assertSame;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** A push makes the app fetch the new messages; NewMessagesNotifier refreshes the open main screen's badges. */
@RunWith(RobolectricTestRunner.class)
public class NewMessagesBadgeJobTest {

    @Test
    public void fetchedMessagesRefreshTheOpenScreensBadges() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        MainScreenActv main = host.registerToMain(null);
        AppHost.server().addLetter("*", "Ihr Bescheid", "Die Erstattung ist angewiesen.", Collections.emptyMap());
        AppHost.server().addNews("*", "Neu", "Unser Newsletter");
        PushNotificationJobTest.push(host, "shortMsg: Neue Nachricht");
        // The badges are polled for up to 20 s, since they change only after the fetch that the
        // push starts.
        host.runUntil("both badges", 20_000, () -> host.view(R.id.main_history_badge).isShown()
                && "1".equals(host.text(R.id.main_history_badge)) && "1".equals(host.text(R.id.main_service_badge)));
        // assertSame shows the badges were refreshed on the screen that was already open, not on a
        // newly started one.
        assertSame(main, host.currentActivity());
    }
}
