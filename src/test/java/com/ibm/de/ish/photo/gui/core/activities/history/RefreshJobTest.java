/*
 * Drives the app from launch, through a registration without a password, to the history screen. It
 * waits for the fetch that starts when the screen opens to finish. Only then does it add a letter
 * at the stub server, so the pull-down is the only thing that can bring that letter into the list.
 */
package com.ibm.de.ish.photo.gui.core.activities.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DrawnAnimations;

/** Pull to refresh on the history: a letter the server got after the screen opened is fetched and listed, the spinner ends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawnAnimations.class)
public class RefreshJobTest {

    @Test
    public void pullToRefreshListsANewLetter() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 10_000);
        // Waiting for the opening fetch to end keeps it from picking up the letter added next, so
        // a count of 1 later can only come from the pull.
        host.runUntil("the fetch on opening", 10_000, () -> !PhotoSdkTasksManager.isTaskInProgress("unique_action_get_messages_from_server"));
        AppHost.server().addLetter("*", "Ihr Bescheid", "Die Erstattung ist angewiesen.", Collections.emptyMap());
        ListView list = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        // Zero rows is the baseline the pull must change to exactly one.
        assertEquals(0, list.getCount());
        host.pullDown(R.id.pull_layout);
        host.runUntil("the letter", 10_000, () -> list.getCount() == 1);
        assertNotNull(host.listRow(R.id.container, "Ihr Bescheid"));
        SwipeRefreshLayout pull = host.view(R.id.pull_layout);
        // The spinner is checked only after the row has appeared, with its own shorter limit of 5
        // seconds.
        host.runUntil("the spinner's end", 5_000, () -> !pull.isRefreshing());
    }
}
