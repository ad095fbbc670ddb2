/*
 * Keeps the SDK's new-messages callback pointed at the screen that last registered. When the SDK
 * reports success, it reloads that screen's data. It dispatches on the activity's class simple
 * name to the reload method of one of five screens, and any other activity is left alone. Failures
 * reported by the SDK are ignored. Exceptions thrown by a reload are caught and logged, so one
 * failing screen does not propagate into the SDK callback.
 */
package com.ibm.de.ish.photo.gui.core.callbacks;

import android.app.Activity;

import com.ibm.de.ish.photo.gui.core.activities.details.HistoryTabsDetailsActv;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.NewsMessagesActv;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.service.ServiceActv;
import com.ibm.de.ish.photo.gui.core.utils.AppLog;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.NewMessagesArrivedCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;

public class NewMessagesNotifier {

    private static NewMessagesNotifier instance;
    /**
     * Holds the last registered activity; the callback itself uses the activity captured as the
     * register parameter.
     */
    private Activity activity;

    public static synchronized NewMessagesNotifier getInstance() {
        if (instance == null) {
            instance = new NewMessagesNotifier();
        }

        return  instance;
    }

    private void setActivity(Activity actv) {
        activity = actv;
    }

    private void refreshActivityContent(Activity activity) {
        // Matching uses the simple name, not instanceof. A subclass with a different simple name
        // is skipped, and a same-named class from another package passes the check but fails the
        // cast, which the catch below absorbs.
        if (activity.getClass().getSimpleName().equals(MainScreenActv.class.getSimpleName())) {
            try {
                ((MainScreenActv) activity).getHistoryCount();
                ((MainScreenActv) activity).getServiceCount();
            } catch (Exception ex) {
                // Exceptions without a message are swallowed without any log entry.
                if (ex != null && ex.getMessage() != null) {
                    AppLog.error(ex.getMessage());
                }
            }
        } else if (activity.getClass().getSimpleName().equals(HistoryScreenActv.class.getSimpleName())) {
            try {
                ((HistoryScreenActv) activity).getDataContent();
            } catch (Exception ex) {
                if (ex != null && ex.getMessage() != null) {
                    AppLog.error(ex.getMessage());
                }
            }
        } else if (activity.getClass().getSimpleName().equals(ServiceActv.class.getSimpleName())) {
            try {
                ((ServiceActv) activity).initArrayList();
            } catch (Exception ex) {
                if (ex != null && ex.getMessage() != null) {
                    AppLog.error(ex.getMessage());
                }
            }
        } else if (activity.getClass().getSimpleName().equals(NewsMessagesActv.class.getSimpleName())) {
            try {
                ((NewsMessagesActv) activity).getDataContent();
            } catch (Exception ex) {
                if (ex != null && ex.getMessage() != null) {
                    AppLog.error(ex.getMessage());
                }
            }

        } else if (activity.getClass().getSimpleName().equals(HistoryTabsDetailsActv.class.getSimpleName())) {
            try {
                ((HistoryTabsDetailsActv) activity).refreshContent();
            } catch (Exception ex) {
                if (ex != null && ex.getMessage() != null) {
                    AppLog.error(ex.getMessage());
                }
            }
        }
    }

    public void register(final Activity actv) {
        setActivity(actv);

        PhotoSDK.getInstance().registerNewMessagesArrivedCallback(new NewMessagesArrivedCallback() {
            @Override
            public void onFailure(PhotoSdkException e) {
                // Nothing to do here
            }

            @Override
            public void onSuccess(Response<Boolean> result) {
                // The Boolean in the response is not inspected; every success triggers a refresh.
                refreshActivityContent(actv);
            }
        });
    }
}
