/*
 * Shows the folders of one sent submission in an expandable list, loaded through the SDK by the id
 * taken from the fragment arguments. Arguments are read in onCreate, the views and an empty folder
 * list are built in onCreateView, and each onResume reloads the submission unless the host
 * activity still requires a password. A successful load replaces the folder list, creates the
 * adapter on the first pass or updates it afterwards, and expands every group. The fragment
 * registers itself as the adapter's note callback, which provides scrollToBottom.
 */
package com.ibm.de.ish.photo.gui.core.fragments.submission.documents;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.de.ish.photo.gui.core.AppResources.LayoutIds;
import com.ibm.de.ish.photo.gui.core.AppResources.StringIds;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.BaseFragment;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.fragments.submission.documents.adapter.SubmissionDocumentsAdapter;
import com.ibm.de.ish.photo.gui.core.fragments.submission.views.SubmissionDocumentsFragmentViews;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows the document folders of a sent submission in an expandable list.
 */
public class SubmissionDocumentsFragment extends BaseFragment implements ISubmissionNoteCallback {

	private Activity activity;

	private View rootView;

	private SubmissionDocumentsFragmentViews views;

	private int submissionId;

	/**
	 * Passed to the adapter together with the submission id.
	 */
	private int submissionInfoType;

	private Submission submission;

	private List<BoFolder> folders;

	private SubmissionDocumentsAdapter adapter;

	/**
	 * Read out the arguments from the fragment caller. Stores the submission id
	 * and the info type, -1 if an argument is missing.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();
		// Without a bundle both fields keep Java's default 0, not -1.
		if (arguments != null) {
			this.submissionId = arguments.getInt("EXTRA_SUBMISSION_ID", -1);
			this.submissionInfoType = arguments.getInt("EXTRA_SUBMISSION_INFO_TYPE", -1);
		}
	}

	private void loadSubmission(boolean showProgress) {
		if (showProgress) {
			((BaseCompactActivity) activity).showProgressDialog(getString(StringIds.loading));
		}
		// The host activity is cast to BaseCompactActivity here and in both callbacks, so any
		// other host type fails with a ClassCastException.
		PhotoSDK.getInstance().getSentSubmissionByID(submissionId, new SubmissionCallback() {

			@Override
			public void onSuccess(Response<Submission> data) {
				// The old list is emptied before being replaced, so a null body leaves folders as
				// that emptied list and the adapter then shows no groups.
				clearFolders();
				submission = data.getBody();
				if (submission != null) {
					// If the submission returns null folders, populateAdapter does nothing, but
					// the progress dialog is still hidden.
					folders = submission.getFolders();
				}
				populateAdapter();
				((BaseCompactActivity) activity).hideProgressDialog();
			}

			@Override
			public void onFailure(PhotoSdkException exception) {
				((BaseCompactActivity) activity).hideProgressDialog();
				ErrorHandler.getInstance().handleSdkException(activity, exception);
			}
		});
	}

	/**
	 * this method is responsible to initialize all ui components and set it into the corresponding object
	 */
	private void initViews() {
		this.views = new SubmissionDocumentsFragmentViews(activity, this.rootView);
		this.views.initItems();
		this.folders = new ArrayList<BoFolder>();
	}

	/**
	 * refill and setups the data for the adapter populated from the list
	 */
	private void populateAdapter() {
		if (this.folders != null) {
			// A list view without an adapter, such as a new one built in onCreateView, gets a new
			// adapter; otherwise the existing adapter receives the new list.
			if (this.views.getListView().getAdapter() == null) {
				this.adapter = new SubmissionDocumentsAdapter(this.activity, this.folders, submissionId, submissionInfoType);
				this.adapter.setSubmissionNoteCallback(this);
				this.views.getListView().setSelector(this.getListSelector());
				this.views.getListView().setAdapter(this.adapter);
			} else {
				this.adapter.updateAdapter(this.folders);
			}
			// Runs after every fill because groups of fresh data start collapsed.
			expandAllGroups();
		}
	}

	private void expandAllGroups() {
		if (folders != null) {
			// One expandGroup call per folder index, so three folders expand groups 0, 1 and 2.
			for (int i = 0; i < this.folders.size(); i++) {
				this.views.getListView().expandGroup(i);
			}
		}
	}

	private void clearFolders() {
		if (this.folders != null) {
			this.folders.clear();
		}
	}

	/**
	 * Load content for this fragment
	 * 
	 * @param showProgress whether a progress dialog is shown while loading
	 */
	public void getDataContent(boolean showProgress) {
		// While a password is required nothing is loaded and no progress dialog appears.
		if (!((BaseCompactActivity) this.activity).passwordIsRequired) {
			this.loadSubmission(showProgress);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		readArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(LayoutIds.submission_documents_fragment, container, false);
		initViews();
		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, with a progress dialog.
		this.getDataContent(true);
	}

	@Override
	public void scrollToBottom() {
		// Selects the position given by the item count, which moves the list to its last rows.
		this.views.getListView().setSelection(this.views.getListView().getCount());
	}

}
