/*
 * Shows a list of messages fetched through PhotoSDK. Intent extras choose which of three loads run
 * and supply their parameters. onCreate reads the extras and builds the views, the toolbar and the
 * click, long-click and pull-to-refresh listeners; onResume then calls getDataContent, which
 * starts loadMessages unless a password is required. Each load callback replaces the shared
 * messages field and calls updateList, which creates the adapter once and afterwards hands it the
 * new list. Because click handlers index into that same field by list position, the field and the
 * adapter's list must stay in step.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.adapter.NewsMessagesAdapter;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.views.NewsMessagesActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.DeleteCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessagesCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 *         This Activity display news-list dependent on message-type (
 *         Info,Supporting-document,letter). The list display news-title,
 *         message-excerpt , date-received, message-type-icon to highlight
 *         message-type or to reflect read/unread status of news entries
 * 
 *         News Messages List enables the user to perform the predefined set of
 *         actions : a) Request /Refresh Letter-News/Supporting Doc news from
 *         server . b) Long Click on Info-News-entry - Remove message entry c)Click
 *         on News-entry -navigate to full Message screen to read full message
 */

public class NewsMessagesActv extends BaseCompactActivity {

	/**
	 * Holds the list currently bound to the adapter; load callbacks replace the reference rather
	 * than changing its contents.
	 */
	private List<BoMessage> messages;

	private NewsMessagesActvViews views;
	private NewsMessagesAdapter adapter;
	private SwipeRefreshLayout refreshLayout;

	private String supportingDocReferenceId;
	/**
	 * Stays 0 when the extra is absent, because getInt defaults to 0.
	 */
	private int submissionId;

	/**
	 * When null, loadLetterMessages makes no request.
	 */
	private String contextIdentifier;

	/**
	 * These are read from the extras and all stay false without extras, in which case no load
	 * runs. If several are true, several requests start, and each successful callback overwrites
	 * messages.
	 */
	private boolean infoMessage, briefMessage, documentMessage;

	/** ********************************** **/
	/** ****************DATA**************** **/
	/** ********************************** **/

	private void showDeleteDialog(final int messageId) {
		// The positive button deletes the message by id through the SDK; success reloads the list
		// without a progress dialog, and failure goes to ErrorHandler. The dialog can also be
		// dismissed by cancel, the back key or an outside touch, and none of these deletes
		// anything.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(AppResources.StringIds.remove_entry));
		builder.setPositiveButton(getString(AppResources.StringIds.remove),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhotoSDK.getInstance().deleteMessageById(messageId,
								new DeleteCallback() {
									@Override
									public void onFailure(PhotoSdkException exception) {
										ErrorHandler.getInstance().handleSdkException(
												NewsMessagesActv.this, exception);
									}

									@Override
									public void onSuccess(
											Response<String> response) {
										loadMessages(false);
									}
								});
					}
				});
		builder.setNegativeButton(getString(AppResources.StringIds.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		DialogStyler.getInstance().applyDialogTheme(dialog, this);
	}

	/**
	 * Only shows the progress dialog; each enabled load hides it again in its success or failure
	 * callback.
	 */
	private void loadMessages(boolean showProgress) {
		if (showProgress) {
			showProgressDialog(getString(AppResources.StringIds.loading));
		}

		if (infoMessage) {
			loadInfoMessages();
		}

		if (documentMessage) {
			loadSupportingDocMessages();
		}

		if (briefMessage) {
			loadLetterMessages();
		}
	}

	/** ********************************** **/
	/** *******SETUP/INITIALISATION******* **/
	/** ********************************** **/

	private void readExtras() {
		Bundle bundleExtras = getIntent().getExtras();

		// check if extras is created
		if (bundleExtras != null) {
			// Defaults to an empty string, so this field is never null once extras exist.
			supportingDocReferenceId = bundleExtras.getString(
					"EXTRA_SUPPORTING_DOC_REFERENCE_ID", "");
			submissionId = bundleExtras
					.getInt("EXTRA_SUBMISSION_ID");

			contextIdentifier = bundleExtras.getString(
					"EXTRA_CONTEXT_IDENTIFIER", null);

			infoMessage = bundleExtras.getBoolean(
					"EXTRA_IS_INFO_MESSAGE", false);

			// The key string must match the one the starting Intent uses, character for character,
			// or the flag stays false.
			briefMessage = bundleExtras.getBoolean(
					"EXTRA_IS_BRIF_MESSAGE", false);

			documentMessage = bundleExtras.getBoolean(
					"EXTRA_IS_DOCUMENT_MESSAGE", false);
		}
	}

	private void initViews() {
		views = new NewsMessagesActvViews(this);
		views.initItems();
		// The layout is looked up directly rather than through the views helper, and its colours
		// are set once here.
		refreshLayout = (SwipeRefreshLayout) findViewById(AppResources.ViewIds.pull_layout);

		refreshLayout.setColorSchemeResources(
				AppResources.ColorIds.refresh_color_1,
				AppResources.ColorIds.refresh_color_2,
				AppResources.ColorIds.refresh_color_3,
				AppResources.ColorIds.refresh_color_4);

		// Starts as an empty list so updateEmptyView and the click handlers see a non-null list
		// before any load returns.
		messages = new ArrayList<BoMessage>();
	}

	private void setupToolbar() {
		// The toolbar becomes the action bar first; the helper setup runs only if that produced
		// one.
		setSupportActionBar(views.getToolbar());

		if (getSupportActionBar() != null) {
			ToolbarHelper.getInstance().init(this, views.getToolbar(), false);

			ToolbarHelper.getInstance().setTitle(views.getToolbar(),
					getString(AppResources.StringIds.news));

			ToolbarHelper.getInstance().setLeftButtonVisibility(
					views.getToolbar(), View.VISIBLE);
		}
	}

	/** ********************************** **/
	/** ***********LOAD MESSAGES********** **/
	/** ********************************** **/

	private void loadInfoMessages() {
		// A successful response with a missing or empty body resets the list to empty, so deleting
		// the last info message clears the screen and shows the no-data view. On failure the old
		// list is left as it is.
		PhotoSDK.getInstance().getInfoMessages(new MessagesCallback() {

			@Override
			public void onFailure(PhotoSdkException exception) {
				hideProgressDialog();

				ErrorHandler.getInstance().handleSdkException(
						NewsMessagesActv.this, exception);

			}

			@Override
			public void onSuccess(Response<List<BoMessage>> response) {
				if (response != null && response.getBody() != null
						&& response.getBody().size() > 0) {
					messages = response.getBody();
				} else {
					messages = new ArrayList<BoMessage>();
				}

				updateList();
				hideProgressDialog();
			}
		});
	}

	private void loadSupportingDocMessages() {
		PhotoSDK.getInstance().getMessagesForSupportingDocumentItem(
				submissionId, supportingDocReferenceId, new MessagesCallback() {

					@Override
					public void onFailure(PhotoSdkException exception) {
						hideProgressDialog();

						ErrorHandler.getInstance().handleSdkException(
								NewsMessagesActv.this, exception);

					}

					@Override
					public void onSuccess(Response<List<BoMessage>> response) {
						// Unlike the info load, an empty or missing body keeps the previous list,
						// and updateList just redraws it.
						if (response != null && response.getBody() != null
								&& response.getBody().size() > 0) {
							messages = response.getBody();
						}

						updateList();
						hideProgressDialog();
					}
				});
	}

	private void loadLetterMessages() {
		// Without a context identifier no request is sent, and the progress dialog is hidden at
		// once.
		if (contextIdentifier != null) {
			PhotoSDK.getInstance().getLetterMessagesByContextIdentifier(
					contextIdentifier, new MessagesCallback() {

						@Override
						public void onFailure(PhotoSdkException exception) {
							hideProgressDialog();

							ErrorHandler.getInstance().handleSdkException(
									NewsMessagesActv.this, exception);

						}

						@Override
						public void onSuccess(
								Response<List<BoMessage>> response) {
							if (response != null && response.getBody() != null
									&& response.getBody().size() > 0) {
								messages = response.getBody();
							}

							updateList();
							hideProgressDialog();
						}
					});
		} else {
			hideProgressDialog();
		}

	}

	/** ********************************** **/
	/** *****ADAPTER/UI KOMPONENTEN****** **/
	/** ********************************** **/

	private void updateList() {

		// The adapter is created only on the first call, sharing the same list reference. Later
		// calls pass the new list to the existing adapter.
		if (views.getListView().getAdapter() == null) {
			adapter = new NewsMessagesAdapter(this, messages);
			views.getListView().setSelector(getListSelector());
			views.getListView().setAdapter(adapter);
		} else {
			adapter.updateAdapter(messages);
		}

		updateEmptyView();
	}

	/**
	 * The no-data container is shown when the list is null or empty and hidden otherwise.
	 */
	private void updateEmptyView() {

		if (messages != null) {
			if (messages.isEmpty()) {
				views.getContainerNoData().setVisibility(View.VISIBLE);
			} else {
				views.getContainerNoData().setVisibility(View.GONE);
			}
		} else {
			views.getContainerNoData().setVisibility(View.VISIBLE);
		}
	}

	/** ********************************** **/
	/** ************LISTENER************** **/
	/** ********************************** **/

	private void setupItemClick() {
		views.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position is used directly as an index into the field, which works
						// only because updateList keeps the adapter on the same list.
						BoMessage message = messages.get(position);

						// Call/Part of text Message Body to display in full
						// message Activity
						String subject = message.getSubject();
						String detailedMsg = message.getDetailedMsg();

						// Opens the full message only when both subject and detailed text are
						// non-empty; otherwise the click does nothing.
						if (message != null
								&& !TextUtils.isEmpty(detailedMsg)
								&& !TextUtils.isEmpty(subject)) {
							Intent i = new Intent(NewsMessagesActv.this,
									FullMessageActv.class);
							i.putExtra(
									"EXTRA_SELECTED_POSITION_OBJECT",
									message);
							i.putExtra("EXTRA_LONG_MESSAGE",
									detailedMsg);
							i.putExtra("EXTRA_SUBJECT", subject);
							startActivity(i);
							// Enter animation 0 means the new screen appears without its own
							// animation, and the slide applies to the exit.
							overridePendingTransition(0,
									AppResources.AnimIds.activity_slide_left);

						}

					}
				});
	}

	private void setupItemLongClick() {
		views.getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						BoMessage message = messages.get(position);

						// Deletion is offered only in info mode. Returning true consumes the long
						// click in every mode, so a normal item click does not also fire.
						if (message != null && infoMessage) {
							int messageId = message.getId();
							showDeleteDialog(messageId);
						}

						return true;
					}
				});
	}

	private void setupRefresh() {
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshFromServer();
					}
				});
	}

	/**
	 * Waits 600 ms on a Handler bound to the calling thread's looper, then asks the SDK for new
	 * messages and stops the spinner. The displayed list is not reloaded here; that happens on the
	 * next getDataContent.
	 */
	private void refreshFromServer() {

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PhotoSDK.getInstance().getNewMessagesFromServer();
				stopRefreshing();
			}
		}, 600L);
	}

	private void stopRefreshing() {

		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}

	}

	/**
	 * Fills up data if not password protected
	 */
	public void getDataContent() {
		// passwordIsRequired comes from the base activity. The first load shows a progress dialog;
		// later resumes reload quietly because the adapter already exists.
		if (!passwordIsRequired) {
			if (adapter == null) {
				loadMessages(true);
			} else {
				loadMessages(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.news_messages);

		// readExtras runs before any load, and initViews runs before the toolbar and listener
		// setup because they use views and refreshLayout. Loading itself starts in onResume.
		readExtras();
		initViews();
		setupToolbar();
		setupItemClick();
		setupItemLongClick();
		setupRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		getDataContent();
	}

}
