/*
 * Shows the messages of one submission in a list and opens a detail screen for a tapped message.
 * The arguments read in onCreate supply three values: the correlation id used to fetch messages,
 * the submission id used to ask whether unread messages exist, and the info type handed to the
 * list adapter. Each onResume reloads through getDataContent unless the host activity requires a
 * password. The messages callback replaces the shared messages list and rebuilds the adapter,
 * while the unread callback shows or hides the unread marker. The host activity, kept from
 * onAttach, is cast to BaseCompactActivity for the progress dialog and the password flag.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.FullMessageActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.BaseFragment;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.fragments.submission.news.adapter.SubmissionNewsFragmentAdapter;
import com.ibm.de.ish.photo.gui.core.fragments.submission.views.SubmissionNewsFragmentViews;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.MessagesCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.UnreadMessagesCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;

import java.util.List;

public class SubmissionNewsFragment extends BaseFragment
{

	private String correlationId;

	private List<BoMessage> messages;

	private SubmissionNewsFragmentAdapter adapter;

	private SubmissionNewsFragmentViews views;

	private View rootView;

	private Activity activity;

	private int submissionId;

	private int infoType;

	/**
	 * Missing keys fall back to an empty correlation id and -1 for both numbers; without any
	 * arguments bundle, the fields keep their Java defaults of null and 0.
	 */
	private void readArguments()
	{
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			correlationId = arguments.getString("EXTRA_CORRELATION_ID", "");
			submissionId = arguments.getInt("EXTRA_SUBMISSION_ID", -1);
			infoType = arguments.getInt("EXTRA_SUBMISSION_INFO_TYPE", -1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		readArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with attachToRoot false because the fragment framework adds the returned view
		// to the container itself.
		rootView = inflater.inflate(AppResources.LayoutIds.submission_news_fragment, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground with the progress dialog shown, so the list and
		// unread marker are fetched again each time.
		getDataContent(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);
		// The click listener needs the list view created in onCreateView, which the lifecycle runs
		// before this method, and the activity stored in onAttach.
		if (activity != null && isAdded())
		{
			setItemClickListener();
		}
	}

	@Override
	public void onAttach(Activity _activity)
	{
		super.onAttach(_activity);
		activity = _activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		releaseResources();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		releaseResources();
	}

	private void releaseResources()
	{
	}

	private void initViews()
	{
		// Relies on the activity from onAttach, which the lifecycle calls before onCreateView.
		views = new SubmissionNewsFragmentViews(activity, rootView);
		views.initItems();
	}

	public void checkForUnreadMessages()
	{
		PhotoSDK.getInstance().areUnreadMessagesForSubmissionDocuments(submissionId, new UnreadMessagesCallback()
		{

			@Override
			public void onFailure(PhotoSdkException e)
			{
				ErrorHandler.getInstance().handleSdkException(activity, e);
			}

			@Override
			public void onSuccess(Response<Boolean> arg0)
			{
				// A null response or body counts as having no unread messages and hides the
				// marker.
				if (arg0 != null && arg0.getBody() != null && arg0.getBody().booleanValue())
				{
					views.getUnreadMessagesView().setVisibility(View.VISIBLE);
				}
				else
				{
					views.getUnreadMessagesView().setVisibility(View.GONE);
				}
			}
		});
	}

	public void getDataContent(boolean showProgress)
	{
		// While a password is required nothing is fetched, so the list and marker keep their
		// previous content.
		if (!((BaseCompactActivity) activity).passwordIsRequired)
		{
			loadMessages(showProgress);
			checkForUnreadMessages();
		}
	}

	private void loadMessages(boolean showProgress)
	{
		if (showProgress)
		{
			((BaseCompactActivity) activity).showProgressDialog(getString(AppResources.StringIds.loading));
		}

		PhotoSDK.getInstance().getMessagesForSubmission(correlationId, new MessagesCallback()
		{

			@Override
			public void onFailure(PhotoSdkException e)
			{
				((BaseCompactActivity) activity).hideProgressDialog();
				ErrorHandler.getInstance().handleSdkException(activity, e);
			}

			@Override
			public void onSuccess(Response<List<BoMessage>> response)
			{
				// An empty result is stored as null, which makes showMessages clear the list.
				if (response != null && response.getBody() != null && response.getBody().size() > 0)
				{
					messages = response.getBody();
				}
				else
				{
					messages = null;
				}
				// On success the list is rebuilt before the dialog is hidden; on failure only the
				// dialog is hidden and the old list stays on screen.
				showMessages();
				((BaseCompactActivity) activity).hideProgressDialog();
			}
		});
	}

	private void showMessages()
	{
		if (messages != null && messages.size() > 0)
		{
			// A new adapter is built on every load, sharing the same list object as the messages
			// field.
			adapter = new SubmissionNewsFragmentAdapter(activity, messages, infoType);
			views.getListView().setSelector(getListSelector());
			views.getListView().setAdapter(adapter);
		}
		else
		{
			adapter = null;
			views.getListView().setAdapter(null);
		}
	}

	private void setItemClickListener()
	{
		views.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				// Reads the same list the adapter shows, so a position maps to the row that was
				// tapped.
				BoMessage message = messages.get(position);

				String subject = message.getSubject();
				String detailedMsg = message.getDetailedMsg();

				// Only messages with both a subject and a detailed text open the detail screen;
				// taps on the others do nothing.
				if (message != null && !TextUtils.isEmpty(detailedMsg) && !TextUtils.isEmpty(subject))
				{
					Intent intent = new Intent(activity, FullMessageActv.class);
					intent.putExtra("EXTRA_SELECTED_POSITION_OBJECT", message);
					intent.putExtra("EXTRA_LONG_MESSAGE", detailedMsg);
					intent.putExtra("EXTRA_SUBJECT", subject);
					startActivity(intent);
					// Sets no enter animation (0) and uses the slide-left animation as the exit
					// animation of this activity.
					activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
				}
			}
		});
	}
}
