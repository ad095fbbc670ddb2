/*
 * Shows the user's history of photo submissions and letter groups, loaded through PhotoSDK,
 * together with the state of background photo uploads. onCreate builds the screen in a fixed
 * order: toolbar, intent flags, view lookup, one-time info dialogs, pull-to-refresh, the upload
 * status callback, click handlers, and finally a restart of pending uploads. Each onResume reloads
 * the history, and only the first load shows a progress dialog. The history field is shared by SDK
 * callbacks, the adapter and the click handlers, which index it by list position. Upload callbacks
 * update entries in it and switch between the normal, working and error status panels.
 */
package com.ibm.de.ish.photo.gui.core.activities.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.HistoryTabsDetailsActv;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.NewsMessagesActv;
import com.ibm.de.ish.photo.gui.core.activities.history.adapter.HistoryAdapter;
import com.ibm.de.ish.photo.gui.core.activities.history.views.HistoryScreenActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.dialogs.DialogHelper;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.UploadStatus;
import com.ibm.de.ish.photo.sdk.bridge.UploadResponse;
import com.ibm.de.ish.photo.sdk.callbacks.DeleteCallback;
import com.ibm.de.ish.photo.sdk.callbacks.HistoryCallback;
import com.ibm.de.ish.photo.sdk.callbacks.InfoCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.UploadCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.BaseHistory;
import com.ibm.de.ish.photo.sdk.model.BriefsGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;

import java.util.ArrayList;
import java.util.List;

/**
 * passwordIsRequired, setContentForActivity, the progress dialog helpers and getListSelector are
 * inherited from BaseCompactActivity.
 */
public class HistoryScreenActv extends BaseCompactActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;

    private HistoryScreenActvViews views;
    private HistoryAdapter adapter;
    /**
     * Replaced wholesale by each successful getHistory call. It starts as an empty list in
     * initViews and becomes null when a response arrives with a null body.
     */
    private List<? extends BaseHistory> history;

    /**
     * Holds the latest delete confirmation dialog; the three info dialogs use local variables
     * instead.
     */
    private AlertDialog dialog;
    /**
     * These four flags come from intent extras in readExtras and are only read by
     * showPendingDialogs.
     */
    private boolean changeBankAccount;
    private boolean changeAddress;
    private boolean phoneCallRequest;
    private boolean submission;
    /**
     * The instance that last registered the SDK upload callback. It is static so a newer instance
     * of this screen takes it over, and onDestroy can tell whether this instance still owns the
     * slot.
     */
    private static HistoryScreenActv uploadCallbackOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every later step looks up views in it.
        setContentForActivity(AppResources.LayoutIds.history_screen_actv);
        setupToolbar();
        // Extras must be read before showPendingDialogs, which decides on them.
        readExtras();
        // Creates the views wrapper and the empty history that the refresh, click, long-click and
        // reupload setup steps below depend on.
        initViews();
        showPendingDialogs();
        setupRefresh();

        // Registering before restartUpload means any upload status reported after the restart
        // request is handled by this screen.
        registerUploadStatusCallback();
        setupItemClick();
        setupItemLongClick();
        setupReuploadButton();
        restartUpload();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen opened later may already hold the SDK's single callback slot; only the holder
        // clears it.
        if (uploadCallbackOwner == this) {
            uploadCallbackOwner = null;
            PhotoSDK.getInstance().registerUploadCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground as well as after onCreate, so the list is
        // reloaded each time the screen becomes visible.
        getDataContent();
        checkNewMessages();
    }

    /**
     * Does nothing while the base activity requires a password. The first load, before any adapter
     * exists, shows a progress dialog; later loads update the list silently.
     */
    public void getDataContent() {
        if (!passwordIsRequired) {
            if (this.adapter == null) {
                this.loadHistory(true);
            } else {
                this.loadHistory(false);
            }
        }
    }


    /**
     * Copies the uploaded photo count of the given submission onto the matching history entry.
     */
    private void updateSubmission(final Submission submission) {

        // Nothing happens if either the submission or the history is null. Only the first
        // Submission entry with the same id is changed, in place, and other entry types are
        // skipped. Example: an upload reports submission 7 with 3 photos, so the history entry
        // with id 7 now holds 3 uploaded photos.
        if (submission != null && this.history != null) {
            for (final BaseHistory entry : this.history) {
                if (entry != null) {
                    if (entry instanceof Submission) {
                        final Submission historyEntry = (Submission) entry;
                        if (historyEntry.getId() == submission.getId()) {

                            historyEntry.setUploadedPhotosCount(submission.getUploadedPhotosCount());
                            break;
                        }
                    }
                }
            }

            // The adapter is refreshed even when no entry matched the id.
            if (this.adapter != null) {
                this.adapter.updateAdapter(this.history);
            }
        }
    }

    private void handleUploadStatus(final UploadStatus uploadStatus) {

        // NotStarted and Completed both show the normal panel and CompletedWithErrors shows the
        // error panel. A null or any other status leaves the panels as they are.
        if (uploadStatus != null) {
            switch (uploadStatus) {
                case NotStarted:
                    this.showNormalStatus();
                    break;
                case InProgress:
                    this.showWorkingStatus();
                    break;
                case Completed:
                    this.showNormalStatus();
                    break;
                case CompletedWithErrors:
                    this.showErrorStatus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks before deleting a letter group; back or a touch outside closes the dialog without
     * deleting.
     */
    private void confirmDeleteByContext(final String contextIdentifier) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(AppResources.StringIds.remove_entry));
        builder.setPositiveButton(this.getString(AppResources.StringIds.remove), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                HistoryScreenActv.this.deleteLetterGroup(contextIdentifier);
            }
        });

        builder.setNegativeButton(this.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
            }
        });

        this.dialog = builder.create();
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        this.dialog.show();
        // Styling is applied after show(), once the dialog has created its views.
        DialogStyler.getInstance().applyDialogTheme(this.dialog, this);
    }

    /**
     * Same confirmation as confirmDeleteByContext, but Remove deletes a single submission by its
     * id.
     */
    private void confirmDeleteSubmission(final int submissionId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getString(AppResources.StringIds.remove_entry));
        builder.setPositiveButton(this.getString(AppResources.StringIds.remove), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                HistoryScreenActv.this.deleteSubmission(submissionId);
            }
        });

        builder.setNegativeButton(this.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
            }
        });

        this.dialog = builder.create();
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        this.dialog.show();
        DialogStyler.getInstance().applyDialogTheme(this.dialog, this);
    }

    /**
     * On success the history is fetched again without a progress dialog. On failure the error goes
     * to ErrorHandler and the list is left unchanged.
     */
    private void deleteLetterGroup(final String contextIdentifier) {

        PhotoSDK.getInstance().deleteLetterGroupByContextIdentifier(contextIdentifier, new DeleteCallback() {

            @Override
            public void onSuccess(final Response<String> response) {

                HistoryScreenActv.this.loadHistory(false);
                HistoryScreenActv.this.adapter.updateAdapter(HistoryScreenActv.this.history);
            }

            @Override
            public void onFailure(final PhotoSdkException exception) {
                ErrorHandler.getInstance().handleSdkException(HistoryScreenActv.this, exception);
            }
        });
    }

    /**
     * Same flow as deleteLetterGroup, keyed by the submission id instead of the context
     * identifier.
     */
    private void deleteSubmission(final int submissionId) {

        PhotoSDK.getInstance().deleteSubmissionById(submissionId, new DeleteCallback() {

            @Override
            public void onSuccess(final Response<String> response) {

                HistoryScreenActv.this.loadHistory(false);
                HistoryScreenActv.this.adapter.updateAdapter(HistoryScreenActv.this.history);
            }

            @Override
            public void onFailure(final PhotoSdkException exception) {
                ErrorHandler.getInstance().handleSdkException(HistoryScreenActv.this, exception);
            }
        });
    }

    /**
     * Fetches the whole history asynchronously. On success updateList hides the progress dialog,
     * and on failure it is hidden here, so a dialog opened with withProgress is closed either way.
     */
    private void loadHistory(final boolean withProgress) {

        if (withProgress) {
            this.showProgressDialog(this.getString(AppResources.StringIds.loading));
        }

        PhotoSDK.getInstance().getHistory(new HistoryCallback() {

            @Override
            public void onSuccess(final Response<List<? extends BaseHistory>> response) {

                if (response != null) {
                    // A null response keeps the previous list, though the list is still redrawn; a
                    // null body sets history to null, which updateNoDataView shows as no data.
                    HistoryScreenActv.this.history = response.getBody();
                }

                HistoryScreenActv.this.updateList();
            }

            @Override
            public void onFailure(final PhotoSdkException exception) {
                HistoryScreenActv.this.hideProgressDialog();
                ErrorHandler.getInstance().handleSdkException(HistoryScreenActv.this, exception);
            }
        });
    }

    /**
     * Only asks the SDK to fetch new messages; nothing here reads a result, and the call is
     * skipped while a password is required.
     */
    private void checkNewMessages() {
        if (!passwordIsRequired) {
            PhotoSDK.getInstance().getNewMessagesFromServer();
        }
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar) this.findViewById(AppResources.ViewIds.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.actionBar = this.getSupportActionBar();
        // ToolbarHelper is set up only if making the toolbar the support action bar produced an
        // action bar.
        if (this.actionBar != null) {
            ToolbarHelper.getInstance().init(this, this.toolbar, false);
            ToolbarHelper.getInstance().setTitle(this.toolbar, this.getString(AppResources.StringIds.history_screen_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(this.toolbar, View.VISIBLE);
            ToolbarHelper.getInstance().hideRightActions(this.toolbar, View.INVISIBLE);
        }
    }

    /**
     * Each flag stays false when there are no extras or its key is missing, since
     * Bundle.getBoolean defaults to false.
     */
    private void readExtras() {
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.changeBankAccount = bundle.getBoolean("EXTRA_CHANGE_BANK_ACCOUNT");
            this.changeAddress = bundle.getBoolean("EXTRA_CHANGE_ADDRESS");
            this.phoneCallRequest = bundle.getBoolean("EXTRA_PHONE_CALL_REQUEST");
            this.submission = bundle.getBoolean("EXTRA_SUBMISSION");
        }
    }

    private void initViews() {
        this.views = new HistoryScreenActvViews(this);
        this.views.initItems();
        // History starts as an empty list, so the handlers and updateNoDataView have a list before
        // the first load returns.
        this.history = new ArrayList<>();
    }

    /**
     * Each set flag opens its own dialog, so several can be shown at once. A bank account change
     * and an address change share the same dialog.
     */
    private void showPendingDialogs() {
        if (this.changeBankAccount || this.changeAddress) {
            this.showChangeAddressDialog();
        }

        if (this.phoneCallRequest) {
            this.showPhoneCallDialog();
        }

        if (this.submission) {
            this.showSubmissionDialog();
        }
    }

    private void showChangeAddressDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(AppResources.StringIds.change_address_dialog_send_title));
        builder.setMessage(this.getString(AppResources.StringIds.change_address_dialog_send_message));
        builder.setPositiveButton(this.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // These info dialogs can be closed only with OK, because back and outside touches are
        // disabled; the phone call and submission dialogs below work the same way.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DialogStyler.getInstance().applyDialogTheme(dialog, this);
    }

    private void showPhoneCallDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(AppResources.StringIds.phone_call_request_dialog_title));
        builder.setMessage(this.getString(AppResources.StringIds.phone_call_request_actv_dialog_message));
        builder.setPositiveButton(this.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DialogStyler.getInstance().applyDialogTheme(dialog, this);
    }

    private void showSubmissionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(AppResources.StringIds.submission_dialog_title));
        builder.setMessage(this.getString(AppResources.StringIds.submission_dialog_message));
        builder.setPositiveButton(this.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {

                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DialogStyler.getInstance().applyDialogTheme(dialog, this);
    }

    private void updateList() {
        // A list view without an adapter marks the first load: the adapter and row selector are
        // set once, and later loads pass the new list to the existing adapter.
        if (this.views.getListView().getAdapter() == null) {
            this.adapter = new HistoryAdapter(this, this.history);
            this.views.getListView().setSelector(this.getListSelector());
            this.views.getListView().setAdapter(this.adapter);
        } else {
            this.adapter.updateAdapter(this.history);
        }

        // The empty-state view is updated and the progress dialog hidden on every redraw,
        // including silent reloads.
        this.updateNoDataView();
        this.hideProgressDialog();
    }

    private void updateNoDataView() {
        if (this.history != null) {
            // A null or an empty history shows the no-data view; otherwise it is set to GONE and
            // takes no space.
            if (this.history.isEmpty()) {
                this.views.getNoData().setVisibility(View.VISIBLE);
            } else {
                this.views.getNoData().setVisibility(View.GONE);
            }
        } else {
            this.views.getNoData().setVisibility(View.VISIBLE);
        }
    }

    private void setupItemClick() {
        this.views.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SuppressWarnings("synthetic-access")
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // The clicked position is used directly as an index into history, so the list rows
                // must be in history order.
                final BaseHistory entry = HistoryScreenActv.this.history.get(position);
                if (entry != null) {
                    if (entry instanceof Submission) {
                        final Submission submission = (Submission) entry;
                        final String correlationId = ((Submission) entry).getCorrelationID();
                        // Submissions without a correlation id open no detail screen.
                        if (!TextUtils.isEmpty(correlationId)) {
                            final Intent intent = new Intent(HistoryScreenActv.this, HistoryTabsDetailsActv.class);
                            intent.putExtra("EXTRA_CORRELATION_ID", submission.getCorrelationID());
                            intent.putExtra("EXTRA_SUBMISSION_ID", submission.getId());
                            intent.putExtra("EXTRA_SUBMISSION_INFO_TYPE", submission.getInfoType());
                            HistoryScreenActv.this.startActivity(intent);
                            // An enter animation of 0 means none; only the leaving screen
                            // animates.
                            HistoryScreenActv.this.overridePendingTransition(0,
                                    AppResources.AnimIds.activity_slide_left);
                        }
                    }
                    if (entry instanceof BriefsGroup) {
                        final BriefsGroup group = (BriefsGroup) entry;
                        final String contextIdentifier = group.getContextIdentifier();
                        // Letter groups without a context identifier open nothing.
                        if (!TextUtils.isEmpty(contextIdentifier)) {
                            final Intent intent = new Intent(HistoryScreenActv.this, NewsMessagesActv.class);
                            intent.putExtra("EXTRA_CONTEXT_IDENTIFIER", group.getContextIdentifier());
                            intent.putExtra("EXTRA_IS_BRIF_MESSAGE", true);
                            HistoryScreenActv.this.startActivity(intent);
                            HistoryScreenActv.this.overridePendingTransition(0,
                                    AppResources.AnimIds.activity_slide_left);
                        }
                    }
                }
            }
        });
    }

    private void setupItemLongClick() {
        this.views.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            @SuppressWarnings("synthetic-access")
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Long press offers deletion: submissions by id, letter groups by context
                // identifier.
                final BaseHistory entry = HistoryScreenActv.this.history.get(position);
                if (entry != null) {
                    if (entry instanceof Submission) {
                        final Submission submission = (Submission) HistoryScreenActv.this.history.get(position);
                        if (submission != null) {
                            final int submissionId = submission.getId();
                            HistoryScreenActv.this.confirmDeleteSubmission(submissionId);
                        }
                    }
                    if (entry instanceof BriefsGroup) {
                        final BriefsGroup group = (BriefsGroup) HistoryScreenActv.this.history.get(position);
                        if (group != null) {
                            final String contextId = group.getContextIdentifier();
                            HistoryScreenActv.this.confirmDeleteByContext(contextId);
                        }
                    }
                }

                // Returning true marks the long press as handled, so no item click follows it.
                return true;
            }
        });
    }

    private void setupRefresh() {

        this.views.getPullLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Without a connection, a message is shown and the spinner is stopped at once;
                // with one, refreshFromServer stops it after its delay.
                if (PhotoSDK.getInstance().hasInternetConnection()) {
                    HistoryScreenActv.this.refreshFromServer();
                } else {
                    DialogHelper.getInstance().showActionDialog(HistoryScreenActv.this, HistoryScreenActv.this.getString(AppResources.StringIds.no_internet_connection),
                            false, false);
                    HistoryScreenActv.this.stopRefreshing();
                }
            }
        });
    }

    private void registerUploadStatusCallback() {
        // Records this instance as owner before replacing whatever callback the SDK held, so
        // onDestroy of this instance clears it.
        uploadCallbackOwner = this;
        PhotoSDK.getInstance().registerUploadCallback(new UploadCallback() {

            @Override
            public void onSuccess(final Response<UploadResponse> response) {
                if (response != null) {
                    if (response.getBody() != null) {
                        final UploadResponse uploadResponse = response.getBody();
                        if (uploadResponse != null) {
                            // A reported submission is merged into the history before the status
                            // panel is switched. A body that carries only one of the two applies
                            // just that part.
                            if (uploadResponse.getSubmission() != null) {
                                final Submission submission = uploadResponse.getSubmission();
                                HistoryScreenActv.this.updateSubmission(submission);
                            }

                            if (uploadResponse != null && uploadResponse.getUploadStatus() != null) {
                                final UploadStatus status = uploadResponse.getUploadStatus();
                                HistoryScreenActv.this.handleUploadStatus(status);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(final PhotoSdkException exception) {
            }
        });
    }

    /**
     * Each of the three status methods leaves exactly one of the normal, working and error panels
     * visible.
     */
    private void showNormalStatus() {
        this.views.getContainerStatusNormal().setVisibility(View.VISIBLE);
        this.views.getContainerStatusWorking().setVisibility(View.GONE);
        this.views.getContainerStatusError().setVisibility(View.GONE);
    }

    private void showWorkingStatus() {

        // The guard acts only when the working panel is GONE, so repeated InProgress updates don't
        // restart the spin animation.
        if (this.views.getContainerStatusWorking().getVisibility() == View.GONE) {
            this.views.getContainerStatusWorking().setVisibility(View.VISIBLE);
            this.views.getContainerStatusNormal().setVisibility(View.GONE);
            this.views.getContainerStatusError().setVisibility(View.GONE);
            // Endless spin of the working indicator around its center
            final RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // One full 360-degree turn takes 2000 ms.
            animation.setDuration(2000);
            animation.setRepeatCount(Animation.INFINITE);
            this.views.getWorkingIndicator().setAnimation(animation);
        }

    }

    private void showErrorStatus() {
        this.views.getContainerStatusError().setVisibility(View.VISIBLE);
        this.views.getContainerStatusWorking().setVisibility(View.GONE);
        this.views.getContainerStatusNormal().setVisibility(View.GONE);
    }

    private void setupReuploadButton() {
        this.views.getReuploadButton().setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressWarnings("synthetic-access")
            public void onClick(final View v) {

                // Uploads are retried only when the SDK reports a connection; otherwise the
                // no-connection message is shown and nothing is retried.
                if (PhotoSDK.getInstance().hasInternetConnection()) {
                    HistoryScreenActv.this.restartUpload();
                } else {
                    DialogHelper.getInstance().showActionDialog(HistoryScreenActv.this, HistoryScreenActv.this.getString(AppResources.StringIds.no_internet_connection),
                            false, false);
                }
            }
        });
    }

    private void restartUpload() {

        // The success response is not used here; any failure is passed to ErrorHandler.
        PhotoSDK.getInstance().restartPhotoUpload(new InfoCallback() {

            @Override
            public void onSuccess(final Response<String> response) {
            }

            @Override
            public void onFailure(final PhotoSdkException exception) {
                ErrorHandler.getInstance().handleSdkException(HistoryScreenActv.this, exception);
            }
        });
    }

    private void stopRefreshing() {
        // Does nothing if the views wrapper found no pull layout.
        if (this.views.getPullLayout() != null) {
            this.views.getPullLayout().setRefreshing(false);
        }
    }

    private void refreshFromServer() {
        // The Handler belongs to the thread that creates it, here the main thread running the
        // refresh listener. The runnable runs there 600 ms later, requests new messages and then
        // hides the spinner.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            @SuppressWarnings("synthetic-access")
            public void run() {

                PhotoSDK.getInstance().getNewMessagesFromServer();
                HistoryScreenActv.this.stopRefreshing();
            }
        }, 600);
    }
}
