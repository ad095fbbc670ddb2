package com.ibm.de.ish.photo.gui.core.activities.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.helpscreen.HelpActv;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.service.ServiceActv;
import com.ibm.de.ish.photo.gui.core.activities.submission.SubmissionScreenActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.foto.camera.task.DocumentCheckTask;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.CountCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.ish.permissions.callback.PermissionCallback;
import com.ibm.ish.permissions.request.PermissionRequest;

/**
 * The hub of a registered user: opens the submission, history, service and help screens. The
 * history and service entries carry badges with the unread replies and the unread infos.
 */
public class MainScreenActv extends BaseCompactActivity {

    private Toolbar toolbar;
    private TextView historyBadge;
    private TextView serviceBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.main_screen_actv);
        setupToolbar();
        historyBadge = (TextView) findViewById(AppResources.ViewIds.main_history_badge);
        serviceBadge = (TextView) findViewById(AppResources.ViewIds.main_service_badge);
        setupButton(AppResources.ViewIds.main_submission_btn, SubmissionScreenActv.class);
        setupButton(AppResources.ViewIds.main_history_btn, HistoryScreenActv.class);
        setupButton(AppResources.ViewIds.main_service_btn, ServiceActv.class);
        setupButton(AppResources.ViewIds.main_help_btn, HelpActv.class);
        onFirstVisit();
        // The splash connects only a new, incomplete or restored registration; a completed one
        // connects here (answered at once when already connected).
        PhotoSDK.getInstance().connect(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Like the other screens, nothing is loaded while a password is still required.
        if (!passwordIsRequired) {
            getHistoryCount();
            getServiceCount();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.app_name));
            // This is the screen the home button leads to, so it has none itself.
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.INVISIBLE);
            ToolbarHelper.getInstance().hideRightActions(toolbar, View.INVISIBLE);
        }
    }

    private void setupButton(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainScreenActv.this, screen));
                overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
            }
        });
    }

    /**
     * Marks the main screen as visited and, once per install, checks whether the camera has the
     * resolution the document scanner needs; the submission screen reads the answer. The check
     * opens the camera, so it runs only once the camera permission is granted; a denial leaves it
     * to the next visit.
     */
    private void onFirstVisit() {
        AppPreferences.getInstance().setMainScreenFirstVisit(true);
        if (!AppPreferences.getInstance().isCameraMegapixelsCheckDone()) {
            new PermissionRequest.Builder(this)
                    .setPermissions(new String[]{Manifest.permission.CAMERA})
                    .setRationale(true, getString(AppResources.StringIds.camera_dialog_message))
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            new DocumentCheckTask() {
                                @Override
                                protected void deliverResult(Boolean result) {
                                    super.deliverResult(result);
                                    AppPreferences.getInstance().setMegapixelsEnabled(Boolean.TRUE.equals(result));
                                    AppPreferences.getInstance().setCameraMegapixelsCheckDone(true);
                                }
                            }.execute();
                        }

                        @Override
                        public void onDenied(String permission) {
                        }

                        @Override
                        public void onShown(boolean showDialog) {
                        }
                    }).build().request();
        }
    }

    /**
     * Refreshes the history badge with the number of unread replies to submissions.
     */
    public void getHistoryCount() {
        PhotoSDK.getInstance().getUnreadMessagesCountWithoutInfos(new BadgeCallback(historyBadge));
    }

    /**
     * Refreshes the service badge with the number of unread info messages.
     */
    public void getServiceCount() {
        PhotoSDK.getInstance().getUnreadInfoMessagesCount(new BadgeCallback(serviceBadge));
    }

    /**
     * Shows a count on a badge; 0 hides the badge, a missing answer leaves it as it is.
     */
    private class BadgeCallback implements CountCallback {
        private final TextView badge;

        BadgeCallback(TextView badge) {
            this.badge = badge;
        }

        @Override
        public void onSuccess(Response<Integer> response) {
            if (response != null && response.getBody() != null && badge != null) {
                if (response.getBody() == 0) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(response.getBody().toString());
                }
            }
        }

        @Override
        public void onFailure(PhotoSdkException e) {
            ErrorHandler.getInstance().handleSdkException(MainScreenActv.this, e);
        }
    }
}
