/*
 * Shows one message in full: subject and body from the launching intent, a clickable list of
 * attachments loaded from the SDK, a share action, and a resubmit button shown only for rescan
 * messages. onCreate reads the extras, marks an unread message as read, binds views and configures
 * the toolbar. It then fetches the message with its attachments asynchronously, and each
 * attachment becomes an underlined text view. Clicking one requests storage write permission,
 * writes the bytes into the attachment directory and opens the file in a viewer app. onDestroy
 * clears stored attachments.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.views.FullMessageActvViews;
import com.ibm.de.ish.photo.gui.core.activities.submission.SubmissionScreenActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.common.utils.ShareHelper;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.utils.attachments.AttachmentStorage;
import com.ibm.de.ish.photo.gui.core.utils.attachments.AttachmentWriter;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.MessageCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessageReadCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.ish.permissions.callback.PermissionCallback;
import com.ibm.ish.permissions.request.PermissionRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public class FullMessageActv extends BaseCompactActivity {
    private FullMessageActvViews views;
    private String longMessage;
    private String subject;
    /**
     * Starts empty in setupItems and is replaced by the server's list when loadAttachments
     * succeeds; the click handlers read it by index.
     */
    private ArrayList<BoAttachment> attachments;
    /**
     * Holds only the most recently created attachment view, so bindAttachmentClick must run right
     * after each view is created for the listener to land on that view.
     */
    private TextView attachmentView;
    /**
     * Set to the attachment directory, not to a single file; clearAttachmentFile deletes it.
     */
    private File attachmentFile;
    private BoMessage message;


    /**
     * A null or missing file shows a short toast and returns. Otherwise an ACTION_VIEW intent
     * typed with the attachment's content type is started, and if no installed app handles that
     * type, the ActivityNotFoundException is caught and a toast is shown.
     */
    private void openAttachment(File file, BoAttachment attachment) {
        try {
            if (file == null || !file.exists()) {
                Toast.makeText(this,
                        "Kein Inhalt",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, attachment.getContentType());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "Es gibt keine PDF-App auf Ihrem Ger\u00e4t installiert.",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }

    /**
     * The index is captured as final, so each view opens the attachment at its own position. An
     * attachment with null content does nothing after the permission is granted, and a denied
     * permission also leads to no action.
     */
    private void bindAttachmentClick(final int index) {
        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PermissionRequest.Builder(FullMessageActv.this)
                        .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setRationale(true, getString(AppResources.StringIds.write_storage_dialog_message))
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                if (attachments.get(index).getContent() != null) {
                                    attachmentFile = AttachmentStorage.getInstance().getAttachmentDir();
                                    byte[] content = attachments.get(index).getContent();
                                    ByteArrayInputStream is = new ByteArrayInputStream(content);
                                    // The writer receives the content stream, the attachment and
                                    // the directory, and returns the file that openAttachment then
                                    // checks for existence.
                                    File attachment = AttachmentWriter.getInstance().writeAttachment(is, attachments.get(index), attachmentFile);
                                    openAttachment(attachment, attachments.get(index));
                                }
                            }

                            @Override
                            public void onDenied(String permission) {


                            }

                            @Override
                            public void onShown(boolean showDialog) {


                            }
                        }).build().request();
            }
        });
    }

    private void findViewStub() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, message stays null and both markMessageAsRead and loadAttachments
            // skip their SDK calls. The empty-string defaults mean the text views and the share
            // action get an empty string instead of null.
            message = (BoMessage) extras.getSerializable("EXTRA_SELECTED_POSITION_OBJECT");
            longMessage = extras.getString("EXTRA_LONG_MESSAGE", "");
            subject = extras.getString("EXTRA_SUBJECT", "");
        }
    }

    /**
     * Toolbar
     */
    private void setupToolbar() {
        setSupportActionBar(views.getToolbar());
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, views.getToolbar(), false);

            String title = getString(AppResources.StringIds.news_full_details_screen_toolbar_title);
            ToolbarHelper.getInstance().setTitle(views.getToolbar(), title);

            // Toolbar: Left action button
            int leftActionVisibility = View.VISIBLE;
            ToolbarHelper.getInstance().setLeftButtonVisibility(views.getToolbar(), leftActionVisibility);

            // Toolbar: Right action button
            int rightActionVisibility = View.VISIBLE;
            ToolbarHelper.getInstance().showImageRightAction(views.getToolbar(), rightActionVisibility);
            ToolbarHelper.getInstance().setRightActionImageResource(views.getToolbar(), AppResources.DrawableIds.toolbar_share_btn_selector);
            setupShareButton();
        }
    }

    /**
     * When the toolbar has no right image button, no listener is attached. Sharing sends the
     * subject and body exactly as read from the intent.
     */
    private void setupShareButton() {
        if (ToolbarHelper.getInstance().getRightActionImageButton(views.getToolbar()) != null) {
            ToolbarHelper.getInstance().getRightActionImageButton(views.getToolbar()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.with(FullMessageActv.this).share(subject, longMessage);

                }
            });

        }
    }


    /**
     * Only unread messages are sent; the success response is ignored and failures go to
     * ErrorHandler.
     */
    private void markMessageAsRead() {
        if (message != null && !message.getIsRead()) {
            PhotoSDK.getInstance().markMessageAsRead(message.getId(), new MessageReadCallback() {
                @Override
                public void onFailure(PhotoSdkException exception) {
                    ErrorHandler.getInstance().handleSdkException(FullMessageActv.this, exception);
                }

                @Override
                public void onSuccess(Response<String> response) {

                }
            });
        }
    }

    private void showMessageText() {
        views.getLongMsg().setText(longMessage);
        views.getSubject().setText(subject);
    }

    /**
     * A null response or body leaves attachments empty and does not call showAttachments, so the
     * divider and container keep their layout visibility.
     */
    private void loadAttachments() {
        if (message != null) {
            PhotoSDK.getInstance().getMessageWithAttachments(message.getId(), new MessageCallback() {
                @Override
                public void onFailure(PhotoSdkException exception) {
                    ErrorHandler.getInstance().handleSdkException(FullMessageActv.this, exception);
                }

                @Override
                public void onSuccess(Response<BoMessage> response) {
                    if (response != null && response.getBody() != null) {
                        attachments = response.getBody().getAttachments();
                        showAttachments();
                    }
                }
            });
        }
    }

    /**
     * Adds one view per attachment at its index, each with a listener for that same index. For
     * example, 3 attachments give views at positions 0, 1 and 2. With none, the divider and
     * container are made INVISIBLE, which still keeps their space in the layout.
     */
    private void showAttachments() {
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                attachmentView = new TextView(this);
                attachmentView.setText(attachments.get(i).getFileName());
                attachmentView.setTextColor(getResources().getColor(AppResources.ColorIds.accent_color));
                attachmentView.setPaintFlags(attachmentView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                views.getAttachmentContainer().addView(attachmentView, i);
                bindAttachmentClick(i);
            }
            return;
        }
        views.getDivider().setVisibility(View.INVISIBLE);
        views.getAttachmentContainer().setVisibility(View.INVISIBLE);
    }

    private void setupResubmitButton() {
        // GONE removes the button and its space for messages that are not rescans; the listener
        // below is still attached.
        if (!message.isRescan()) {
            views.getReSubmissionBtn().setVisibility(View.GONE);
        }

        views.getReSubmissionBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FullMessageActv.this, SubmissionScreenActv.class);
                intent.putExtra("EXTRA_ISRESCAN", true);
                startActivity(intent);
                // An enter animation of 0 means the new screen appears without animation, while
                // this screen leaves with activity_slide_left.
                overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
            }
        });
    }

    /**
     * Clears the stored attachments before deleting the directory; File.delete removes a directory
     * only when it is empty.
     */
    private void clearAttachmentFile(){
        AttachmentStorage.getInstance().clearAttachments();
        if (attachmentFile != null) {
            attachmentFile.delete();
        }
    }

    private void releaseResources() {
        clearAttachmentFile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.full_message);

        // findViewStub must come first because later steps read message and the strings.
        // setupItems must come before setupToolbar, showMessageText, loadAttachments and
        // setupResubmitButton, because it creates the views holder they use.
        findViewStub();
        markMessageAsRead();
        setupItems();
        setupToolbar();
        showMessageText();
        loadAttachments();
        setupResubmitButton();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the attachment files written for viewing once the screen is destroyed.
        releaseResources();
    }

    /**
     * Public; it needs the layout set by onCreate, and it resets attachments to an empty list so
     * that showAttachments and the click handlers never see null.
     */
    public void setupItems() {
        views = new FullMessageActvViews(this);
        views.initItems();

        attachments = new ArrayList<BoAttachment>();
    }
}
