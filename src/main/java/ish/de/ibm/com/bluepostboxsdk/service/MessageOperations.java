/*
 * Gives app code one asynchronous entry point for reading and changing stored messages,
 * attachments, additional infos, follow-ons and message history, and for sending archive, restore,
 * delete, read-confirmation and sync requests through ReceivedDataManager. Each request method
 * checks its arguments with ParamValidator and wraps the work in a BluePostBoxTask. The task's
 * IBackgroundExecutor queries a DAO or store, or issues a request. Its IDataReceiver reads the
 * outcome from the task response and wraps the body in a Response for the caller's callback. A
 * second path runs through the four listener methods at the end: they receive responses from the
 * network interfaces and pass them to callbacks held in the singleton's fields or in
 * AttachmentCallbackRoute. Because one shared instance holds these callbacks, a later registration
 * replaces an earlier one.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.database.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.AttachmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.MessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.MessageStore;
import ish.de.ibm.com.bluepostboxsdk.validation.ParamValidator;
import ish.de.ibm.com.bluepostboxsdk.client.AdditionalInfosCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnUpdateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.IRestoredMessageReceived;
import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoredMessageCallback;
import ish.de.ibm.com.bluepostboxsdk.client.SyncDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.route.AttachmentCallbackRoute;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Confirmation;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.network.IAttachmentResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.INewMessageReceived;
import ish.de.ibm.com.bluepostboxsdk.network.INewSyncDataNotificationReceived;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataFromServer;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ReceivedDataManager;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Singleton controller with two kinds of method: public methods that start background tasks, and
 * four interface methods that receive responses and pass them to registered callbacks. Methods
 * that return a BluePostBoxTask return null when they start no task. That happens either because
 * validation rejected the arguments or because an identical count request is already running.
 */
public class MessageOperations extends BaseController implements IRestoredMessageReceived, IAttachmentResponseReceived, INewMessageReceived,INewSyncDataNotificationReceived {
	
	public static final String TAG = MessageOperations.class.getName();
	
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static MessageOperations instance;
	
	private ArchiveDataCallback archiveCallback;
	/**
	 * Callback for the pending restore. restoreArchivedMessage sets it and processRestoreResponse
	 * reads it, so only one restore caller is served at a time, and a newer restore call takes
	 * over the result of an older one.
	 */
	private RestoreDataCallback restoreCallback;
	private DeleteDataCallback deleteCallback;
	/**
	 * Set by setSyncDataCallback. While it is null, onSyncDataNotificationReceived drops every
	 * notification rather than keeping it.
	 */
	private SyncDataCallback syncCallback;
	
	/**
	 * Read by onNewMessageReceived; while null, incoming new-message responses are not reported to
	 * anyone.
	 */
	private NewMessageReceivedCallBack newMessageCallback;
	
	/**
	 * Read by onRestoredMessageReceived. It is kept apart from restoreCallback, which
	 * processRestoreResponse uses.
	 */
	private RestoredMessageCallback restoredMessageCallback;
	
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private MessageOperations(){
		super();
	}
	
	/**
	 * Synchronized so that two threads calling it first at the same moment cannot each create an
	 * instance and split the callback fields between two objects.
	 */
	public static synchronized MessageOperations getInstance(){
		if (instance == null){
			instance = new MessageOperations();
		}
		return instance;
	}
	
	/**
	 * Loads the attachment with the given id and the attachment content
	 * @param attachmentId - attachment id
	 * @param callback - callback for the response
	 */
	public BluePostBoxTask loadAttachment (final int attachmentId, final AttachmentCallBack callback){
		BluePostBoxTask task = null;
		// The empty branch means an id or callback rejected by checkPositive starts nothing, and
		// the method returns null.
		if (!ParamValidator.checkPositive(attachmentId, callback)) {
		} else {
			// The callback and expected id are stored in AttachmentCallbackRoute before the task
			// starts. When content has to be fetched, the reply arrives later through
			// onAttachmentResponseReceived, which hands it to this route rather than to the task's
			// receiver.
			AttachmentCallbackRoute.setAttachmentCallBack(callback);
			AttachmentCallbackRoute.setExpectedAttachmentId(attachmentId);
			String taskId = StrUtils.getString("action_get_attachment_with_content_", attachmentId);
			task = new BluePostBoxTask(taskId, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					Attachment dbAttach = null;
					if (checkInitialization()) {
						dbAttach = AttachmentDao.getInstance().findById(attachmentId);
						if (dbAttach != null) {
							// Content counts as missing when either the stored path is empty or
							// the bytes are null. Only then is the server asked; otherwise the
							// stored attachment is returned as loaded.
							if (StrUtils.isNullOrEmpty(dbAttach.getContentPath())
									|| dbAttach.getContentAsByte() == null) {
								// When checkNetworkAndMqttConnected fails, null is returned. The
								// receiver then takes its resp == null branch and reports success
								// with a null body.
								if (!checkInitialization() || !checkNetworkAndMqttConnected()){
									return null;
								}
								// dbAttach is returned as it was loaded before this request, still
								// without content; the content reply is routed separately via
								// onAttachmentResponseReceived.
								ReceivedDataManager.getInstance().requestAttachmentContent(attachmentId);				
							}
						}
					}
					return dbAttach;
				}
			}, new IDataReceiver() {

				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (callback != null) {
						// On error the route's callback is cleared first, so the route no longer
						// holds a callback that has already been given onFailure.
						if (response != null && response.getError() != null){
							AttachmentCallbackRoute.setAttachmentCallBack(null);
							callback.onFailure(response.getError());
						} else {
							Attachment resp = (Attachment)response.getBody();
							// && binds tighter than ||, so this reads "resp is null, or resp has
							// bytes". A stored attachment with content reports onSuccess at once.
							// A null body (no connection, or not found) also reports onSuccess. An
							// attachment whose content was just requested matches neither case:
							// nothing is reported here, and the callback stays in the route.
							if (resp == null || resp != null && resp.getContentAsByte() != null) {
								Response<Attachment> apiResponse = new Response<Attachment>();
								apiResponse.setBody((Attachment)response.getBody());
								AttachmentCallbackRoute.setAttachmentCallBack(null);
								callback.onSuccess(apiResponse);
							}
						}
					}
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Loads the attachments for the given message
	 * @param messageId - message id
	 * @param callback - AttachmentsCallBack
	 * @return The BluePostBoxTask of the request. Null if messageId is inappropriate / callback is null 
	 */
	public BluePostBoxTask loadMessageAttachments(final int messageId, final AttachmentsCallBack callback){
		BluePostBoxTask task = null;
		// Initialization is checked here on the calling thread, together with the callback. That
		// is why the background executor below queries the DAO without repeating the check.
		if (ParamValidator.checkPositive(messageId, callback) && checkInitializationWithCallback(callback)) {
			task = new BluePostBoxTask(StrUtils.getString("action_get_message_attachments_", messageId), 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					// Passing false is the only difference from loadAttachmentsWithContent, which
					// runs the same query with true.
					return AttachmentDao.getInstance().getByMessageId(messageId, false);
				}
			}, new IDataReceiver() {

				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<Attachment>> apiResponse = new Response<List<Attachment>>();
						apiResponse.setBody((List<Attachment>) response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		return task;
	}

	/** returns message history */
	public BluePostBoxTask loadMessageHistory(final int messageId, final MessageHistoryCallback callback) {
		BluePostBoxTask task = null;
		if (!ParamValidator.checkPositive(messageId, callback)) {
		} else {
			// The task id is the same for every messageId, unlike the per-id task ids of the
			// attachment requests.
			task = new BluePostBoxTask("action_get_messages_history", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					return HistoryTable.getInstance().getMessageHistory(messageId);
				}
			}, new IDataReceiver() {

				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<MessageStatus>> apiResponse = new Response<List<MessageStatus>>();
						apiResponse.setBody((List<MessageStatus>)response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		return task;

	}
	
	public BluePostBoxTask storeAdditionalInfo(final int id, final String internalStatus) {
		BluePostBoxTask task = null;
		// id is a primitive int, boxed for this call, so it can never be the null value; only
		// internalStatus can fail this check. null sits in the callback position because this
		// method has no callback.
		if (ParamValidator.checkNotNullObjects(null, id, internalStatus)) {
			// Empty task id and a receiver that ignores the result: the update is fire-and-forget,
			// and the caller learns nothing about its outcome except through the returned task.
			task = new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					if (checkInitialization()) {
						AdditionalInfoDao.getInstance().updateInternalStatus(id, internalStatus);
					}
					return null;
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					// do nothing
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;		
	}
	

	/**
	 * Retrieves the unread BluePostBox messages 
	 * @param callback - MessagesCallback
	 * @return The BluePostBoxTask of the request.  
	 */
	public BluePostBoxTask loadUnreadMessages(final MessagesCallback callback){
		// No argument checks: a task is always created and started, and with a null callback the
		// receiver simply does nothing.
		BluePostBoxTask task = new BluePostBoxTask("action_get_unread_messages", 
				BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
			@Override
			public Object executeInBackground() throws Exception {
				if (!checkInitialization()){
					return null;
				}
				// Unread means a query with isRead set to false; every other query field stays as
				// the MessagesQueryParameters constructor left it.
				MessagesQueryParameters queryParams = new MessagesQueryParameters();
				queryParams.setIsRead(false);
				return MessageStore.getInstance().getMessages(queryParams);
			}
		}, new IDataReceiver() {

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
				if (response != null && response.getError() != null && callback != null){
					callback.onFailure(response.getError());
				} else if (callback != null) {
					Response<List<Message>> apiResponse = new Response<List<Message>>();
					apiResponse.setBody((List<Message>)response.getBody());
					callback.onSuccess(apiResponse);
				}
			}
		});
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}
	
	/**
	 * Retrieves the number of unread BluePostBox messages 
	 * @param callback - MessagessCountCallback
	 * @return The BluePostBoxTask of the request.  
	 */
	public BluePostBoxTask loadUnreadMessagesCount(final MessagesCountCallback callback){
		BluePostBoxTask task = null;
		// A second count request made while one with this id is still running is dropped. This
		// call returns null, and its callback is never answered by this method.
		if (BluePostBoxTask.containsTask("action_get_unread_messages_count")) {
			// a count request is already running
		} else {
			task = new BluePostBoxTask("action_get_unread_messages_count", 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					MessagesQueryParameters queryParams = new MessagesQueryParameters();
					queryParams.setIsRead(false);
					return MessageStore.getInstance().getMessagesCount(queryParams);
				}
			}, new IDataReceiver() {
	
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<Integer> apiResponse = new Response<Integer>();
						apiResponse.setBody((Integer)response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Retrieves the BluePostBox messages matching the given query parameters
	 * @param queryParams - MessagesQueryParameters
	 * @param callback - MessagesCallback
	 * @return The BluePostBoxTask of the request.  
	 */
	public BluePostBoxTask loadMessages(final MessagesQueryParameters queryParams, final MessagesCallback callback){
		BluePostBoxTask task = null;
		// Both callback and queryParams must be non-null. The same queryParams object is read
		// later on the background thread, so the caller should not change it after this call.
		if (!ParamValidator.checkNotNullObjects(callback, queryParams)){
			//callback should not be null
		} else {		
			task = new BluePostBoxTask("action_get_all_messages", 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					return MessageStore.getInstance().getMessages(queryParams);
				}
			}, new IDataReceiver() {
	
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<Message>> apiResponse = new Response<List<Message>>();
						apiResponse.setBody((List<Message>)response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	
	/**
	 * Retrieves the additional info corresponding to the given attachment id 
	 * @param attachmentId - the id of the attachment for which to retrieve the additional info
	 * @param callback - AdditionalInfosCallBack
	 * @return BluePostBoxTask for the request. null if the attachment id is not valid or callback is null
	 */
	public BluePostBoxTask loadAdditionalInfo(final String attachmentId, final AdditionalInfosCallBack callback){
		BluePostBoxTask task = null;
		// An empty attachmentId or a null callback starts nothing. Otherwise the id is looked up
		// with AdditionalInfoDao.findByContextId.
		if (!ParamValidator.checkNotEmptyStrings(callback, attachmentId)) {
		} else {
			task = new BluePostBoxTask(StrUtils.getString("action_get_additional_info_for_message_", attachmentId), 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public  Object executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					return AdditionalInfoDao.getInstance().findByContextId(attachmentId);
				}
			}, new IDataReceiver() {

				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<AdditionalInfo>> apiResponse = new Response<List<AdditionalInfo>>();
						apiResponse.setBody((List<AdditionalInfo>) response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Retrieves the messages matching the search term
	 * @param searchTerm - search term to look for in the message data
	 * @param readFilter - if not null, the messages will also be filtered by the given isRead
	 * @param callback - The callback for the response
	 * @return the BluepostBox task or null if the parameter check fails
	 */
	public BluePostBoxTask searchMessages (final String searchTerm, final Boolean readFilter, final MessagesCallback callback) {
		BluePostBoxTask task = null;
		// searchTerm is not among the arguments checked here, so it reaches
		// MessageDao.searchMessages as given. Only the callback takes part in this check.
		if (!ParamValidator.checkNotEmptyStrings(callback)) {
		} else {
			task = new BluePostBoxTask("action_get_messages_by_search_term", 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public List<Message> executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					return MessageDao.getInstance().searchMessages(searchTerm, readFilter);
				}
			}, new IDataReceiver() {

				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<Message>> apiResponse = new Response<List<Message>>();
						apiResponse.setBody((List<Message>) response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Retrieves the additional info corresponding to the given message and attachment id 
	 * @param messageId - the id of the message for which to retrieve the additional info
	 * @param attachmentId - the id of the attachment for which to retrieve the additional info
	 * @param callback	- the callback for the response
	 */
	public BluePostBoxTask loadAttachmentAdditionalInfo(final String messageId, final String attachmentId, final AdditionalInfosCallBack callback){
		BluePostBoxTask task = null;
		if (!ParamValidator.checkNotEmptyStrings(callback, messageId, attachmentId)) {
		} else {
			String actionName = StrUtils.getString("action_get_aditional_info_for_attachment_", messageId, attachmentId);
			task = new BluePostBoxTask(actionName, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public List<AdditionalInfo> executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					// findByContextRoot supplies the infos for this message and attachment pair.
					// For the same pair, loadAdditionalInfoWithoutFollowOn uses findCaptioned and
					// loadFollowOns uses getFollowOns.
					return AdditionalInfoDao.getInstance().findByContextRoot(messageId, attachmentId);
				}
			}, new IDataReceiver() {
	
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<AdditionalInfo>> apiResponse = new Response<List<AdditionalInfo>>();
						apiResponse.setBody((List<AdditionalInfo>) response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Retrieves the follow ons corresponding to the given message and attachment ids
	 * @param messageId - the id of the message for which to retrieve the additional info
	 * @param attachmentId {String} - the id of the attachment for which to retrieve the additional info
	 * @param callback - callback for the follow on
	 * @return The BluePostBoxTask of the request
	 */
	public BluePostBoxTask loadFollowOns(final String messageId, final String attachmentId, final FollowOnsCallBack callback){
		BluePostBoxTask task = null;
		// Same argument rule as loadAttachmentAdditionalInfo: both ids must be non-empty and the
		// callback present, or null is returned.
		if (!ParamValidator.checkNotEmptyStrings(callback, messageId, attachmentId)) {
		} else {
			String actionName = StrUtils.getString("action_get_follow_ons_for_attachment_", messageId, attachmentId);
			task = new BluePostBoxTask(actionName, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public List<FollowOn> executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					return AdditionalInfoDao.getInstance().getFollowOns(messageId, attachmentId);
				}
			}, new IDataReceiver() {
	
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<FollowOn>> apiResponse = new Response<List<FollowOn>>();
						apiResponse.setBody((List<FollowOn>) response.getBody());
						callback.onSuccess(apiResponse);						
					}	
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}

	/**
	 * marks a list of messages as archived
	 * @param messages - list of messages to be marked as archived
	 * @param callback - callback
	 * @return BluePostBoxTask
	 */
	public BluePostBoxTask archiveData(final List<MessageToArchive> messages, final ArchiveDataCallback callback) {
		LoggingUtil.debug(TAG, ".archiveData()");
		archiveCallback = callback;
		BluePostBoxTask task = null;
		if (!ParamValidator.checkNotNullObjects(callback, messages)) {
			
		} else {
			task = new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws Exception {
					// only the archive request is sent to the server here
					if (checkInitialization()){
						// The background work only issues the archive request through
						// ReceivedDataManager and returns null. The receiver therefore sends "OK"
						// whenever the task response has no error, without any server reply being
						// awaited in this method.
						ReceivedDataManager.getInstance().requestArchiveData(messages);					
					}
					return null;
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else {
						Response<String> apiResponse = new Response<String>();
						apiResponse.setBody("OK");
						callback.onSuccess(apiResponse);
					}
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}		
		return task;
	}

	/**
	 * Marks a message with the given id as read
	 * - The corresponding database entry is marked as read and
	 * a read confirmation is sent to the server
	 * @param id - message id to be passed as argument
	 */
	public void markMessageAsRead(final int id){
		// null is passed as the callback because this method has none; a non-positive id is
		// ignored without any report.
		if(ParamValidator.checkPositive(id, null)){
			String actionName = StrUtils.getString("action_mark_message_as_read_", id);
			// Runs on BluePostBoxTask.BACKGROUND_EXECUTOR, not on the THREAD_POOL_EXECUTOR that
			// the other methods in this class use, and its receiver does nothing.
			new BluePostBoxTask(actionName, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor<Object>() {
				@Override
				public Object executeInBackground() throws Exception {
					if (checkInitialization()) {
						// A confirmation is sent only when markAsRead returns true, so an update
						// that did not happen sends nothing to the server.
						boolean result = MessageDao.getInstance().markAsRead(id);
						if (result){
							List<Confirmation> lConfirmations = new ArrayList<Confirmation>();
							// The row is read back after the update, so the confirmation carries
							// the read date now stored for it, converted by
							// DateUtils.getISO8601ForString.
							Message dbMessage = MessageDao.getInstance().getById(id);
							Confirmation confirmation = new Confirmation();
							confirmation.setProviderId(dbMessage.getProviderID());
							confirmation.setClientId(dbMessage.getClientID());
							confirmation.setMessageId(dbMessage.getMessageID());
							confirmation.setIsRead(true);
							confirmation.setReadDate(DateUtils.getISO8601ForString(dbMessage.getReadDate()));
							// Every read confirmation from this method carries return code 0 and
							// message "OK". Its ids come from the stored message's provider,
							// client and message ids.
							confirmation.setReturnCode(0);
							confirmation.setReturnMessage("OK");
							lConfirmations.add(confirmation);
							// Exactly one confirmation is sent per call, even though
							// requestConfirmData takes a list.
							ReceivedDataManager.getInstance().requestConfirmData(lConfirmations);		
						}

					}
					return null;
				}
			}, new IDataReceiver() {
				
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					
				}
			}).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
		}
	}
	
	/**
	 * Sets the callback for new messages
	 * @param callback - NewMessageReceivedCallBack
	 */
	public void setNewMessageCallback (NewMessageReceivedCallBack callback){
		// Replaces any earlier callback; passing null stops new-message reports.
		this.newMessageCallback = callback;
	}
	
	/**
	 * Sets the callback for restored messages
	 * @param callback - RestoredMessageCallback
	 */
	public void setRestoredMessageCallback(RestoredMessageCallback callback){
		// Replaces any earlier callback; passing null makes onRestoredMessageReceived report
		// nothing.
		this.restoredMessageCallback = callback;
	}
	
	public void setSyncDataCallback (SyncDataCallback callback){
		// Replaces any earlier callback; passing null makes sync notifications be dropped.
		this.syncCallback = callback;
	}
	
	
	/**
	 * Processes the response of a restore archived data request
	 * @param response - the response of the restore request
	 */
	public void processRestoreResponse(BluePostBoxTaskResponse response){
		// Without a restoreCallback the response is dropped. This method starts no task itself; it
		// only turns a given response into a callback call.
		if (restoreCallback != null){
			if (response.getError() != null){
				LoggingUtil.error(TAG, ".processRestoreArchivedDataResponse() Exception occurred when processing "
						+ "restoreArchivedData response. Message: " + response.getError().getMessage());
				//only call onFailure on the callback if the error is not a password required error
				if (!BluePostBoxError.isPasswordRequiredError(response.getError())){
					restoreCallback.onFailure(response.getError());					
				}
			}
			else if (response.getBody() != null){
				Response<Message> apiResponse = new Response<Message>();
				apiResponse.setBody((Message)response.getBody());
				restoreCallback.onSuccess(apiResponse);
			}
		}
	}
	
	/**
	 * Restore the archived message with the given id
	 * @param data - an archived message to be restored
	 */
	public void restoreArchivedMessage(final Message data, RestoreDataCallback callback){
		// Requires a non-null callback and data. A message that is not archived is ignored
		// silently. restoreCallback is replaced only after both checks pass.
		if (!ParamValidator.checkNotNullObjects(callback, data)){
		} else if (!data.getIsArchived()) {
		} else {
			restoreCallback = callback;
			String actionName = StrUtils.getString("action_restore_archived_message_", data.getId());
			new BluePostBoxTask(actionName, BluePostBoxTask.ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws MqttException,
						InterruptedException {
					// only the restore request is sent to the server here
					if (checkInitialization() && checkNetworkAndMqttConnected()){
						ReceivedDataManager.getInstance().requestRestoreArchivedData(data);
					}
					return null;
				}
			}, new IDataReceiver() {
				// The receiver reports only failures. A successful restore result is not delivered
				// here; processRestoreResponse delivers it through restoreCallback.
				@Override
				public void onReceiveResult (BluePostBoxTaskResponse response){
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					}
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * update the done status of the follow on with the given ids and request a data sync to server 
	 */
	public void updateFollowOnDoneStatus (final String providerId, final String clientId, final String messageId, final String attachmentId,
			final int index, final boolean billPaid, final boolean done, final FollowOnUpdateCallback callback) {

		// All four string ids must be non-empty; index, billPaid and done are passed through
		// unchecked.
		if (!ParamValidator.checkNotEmptyStrings(callback, providerId, clientId, messageId, attachmentId)) {
		} else {
			String actionName = StrUtils.getString ("action_update_follow_on_done_status_", providerId, clientId, messageId, attachmentId);
			
			new BluePostBoxTask(actionName, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Boolean executeInBackground() throws Exception {
					// resp stays null when initialization fails, and the check after this block
					// turns that null into an exception.
					Boolean resp = null;
					if (checkInitialization()) {
						resp = AdditionalInfoDao.getInstance().updateFollowOnStatus(providerId, clientId, messageId, attachmentId, index, billPaid, done);
						// The follow-on is reloaded after the update, so the copy sent to the
						// server holds the new values.
						AdditionalInfo addInfo = AdditionalInfoDao.getInstance().findFollowOn(providerId, clientId, messageId, attachmentId, index);
						// The server sync and the history entry happen only when the update
						// reported success and the reloaded follow-on exists.
						if (resp && addInfo != null){
							//create a list with the updated AdditionalInfo and request a save data to server
							List<AdditionalInfo> lInfo = Arrays.asList(new AdditionalInfo[]{addInfo});
							// syncDataToServer starts its own task, so this task does not wait for
							// the sync, and its own result does not depend on it.
							syncDataToServer(lInfo);
							if (billPaid) {
								MessageStatus status = new MessageStatus();
								Message message = MessageDao.getInstance().findByIds(providerId, clientId, messageId);
								// BILL_PAID history entries are keyed by message.getId() turned
								// into a string, not by the messageId argument, and take the
								// current time as their date.
								status.setCorrelationId(StrUtils.getString(message.getId()));
								status.setMessageAction("BILL_PAID");
								status.setDate(DateUtils.getNowDateTime());
								HistoryTable.getInstance().insertMessageStatus(status);
							}
						}
					}
					// Only a TRUE result is returned. A null result (not initialized) or false is
					// thrown as an IllegalStateException from executeInBackground instead of
					// returned.
					if (!Boolean.TRUE.equals(resp)) {
						throw new IllegalStateException("Follow-on status was not updated");
					}
					return resp;
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<String> apiResponse = new Response<String>();
						apiResponse.setBody("OK");
						callback.onSuccess(apiResponse);
					}
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * updates the contexts receipts by making a syncSave data request to server
	 */
	public void syncDataToServer(final List<AdditionalInfo> lInfo){
		// Fire-and-forget: no callback, an empty task id, and nothing is sent if
		// checkInitialization fails.
		new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
			@Override
			public Object executeInBackground() throws MqttException,
					InterruptedException {
				if (checkInitialization()){
					ReceivedDataManager.getInstance().requestSyncDataToServer(lInfo);					
				}
				return null;
			}
		}, new IDataReceiver() {
			@Override
			public void onReceiveResult (BluePostBoxTaskResponse response){
				//do nothing
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * requests the deletion of a list of messages at the server
	 */
	public void deleteMessages(final List<Message> messages, DeleteDataCallback callback){
		// Unlike archiveData, deleteCallback is stored only after the parameters pass validation.
		if (!ParamValidator.checkNotNullObjects(callback, messages)){
		} else {
			// Stored in the shared field, replacing any earlier delete callback.
			this.deleteCallback = callback;
			new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Object executeInBackground() throws MqttException,
						InterruptedException {
					// only the delete request is sent to the server here
					if (checkInitialization()) {
						// As in archiveData, the receiver's "OK" follows only from this request
						// being issued; no server answer is awaited in this method.
						ReceivedDataManager.getInstance().requestDeleteData(messages);
					}
					return null;
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null) {
						callback.onFailure(response.getError());
					} else {
						Response<String> apiResponse = new Response<String>();
						apiResponse.setBody("OK");
						callback.onSuccess(apiResponse);
					}	
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Loads the attachments for the given message including their content
	 * @param messageId - message id
	 * @param callback - AttachmentsCallBack
	 * @return The BluePostBoxTask of the request. Null if messageId is inappropriate / callback is null 
	 */
	public BluePostBoxTask loadAttachmentsWithContent(final int messageId, final AttachmentsCallBack callback){
		BluePostBoxTask task = null;
		// Same checks as loadMessageAttachments, made on the calling thread before any task
		// exists.
		if (ParamValidator.checkPositive(messageId, callback) && checkInitializationWithCallback(callback)) {
			task = new BluePostBoxTask (StrUtils.getString("action_get_message_attachments_with_content", messageId), 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public List<Attachment> executeInBackground() throws Exception {
					// true distinguishes this from loadMessageAttachments. The resulting list is
					// handed to the callback as the DAO returned it.
					return AttachmentDao.getInstance().getByMessageId(messageId, true);
				}
			}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<List<Attachment>> apiResponse = new Response<List<Attachment>>();
						apiResponse.setBody((List<Attachment>) response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Retrieves the BluePostBox messages that contain open todos
	 * @param callback - MessagesCallback
	 * @return The BluePostBoxTask of the request.  
	 */
	public BluePostBoxTask loadMessagesWithTodos(final MessagesCallback callback){
		// Like loadUnreadMessages, this always starts a task with no argument checks; the filter
		// is hasOpenToDos instead of isRead.
		BluePostBoxTask task = new BluePostBoxTask("action_get_with_todo_messages", 
				BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
			@Override
			public List<Message> executeInBackground() throws Exception {
				if (!checkInitialization()){
					return null;
				}
				MessagesQueryParameters queryParams = new MessagesQueryParameters();
				queryParams.setHasOpenToDos(true);
				return MessageStore.getInstance().getMessages(queryParams);
			}
		}, new IDataReceiver() {

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
				if (response != null && response.getError() != null && callback != null){
					callback.onFailure(response.getError());
				} else if (callback != null) {
					Response<List<Message>> apiResponse = new Response<List<Message>>();
					apiResponse.setBody((List<Message>)response.getBody());
					callback.onSuccess(apiResponse);
				}
			}
		});
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}
	
	/**
	 * Retrieves the number of BluePostBox messages that contain open todos
	 * @param callback - MessagessCountCallback
	 * @return The BluePostBoxTask of the request.  
	 */
	public BluePostBoxTask loadMessagesWithTodosCount(final MessagesCountCallback callback){
		BluePostBoxTask task = null;
		// Same duplicate guard as loadUnreadMessagesCount: a second call while this id is running
		// returns null, and its callback is not answered.
		if (BluePostBoxTask.containsTask("action_get_with_todo_messages_count")) {
			// a count request is already running
		} else {
			task = new BluePostBoxTask("action_get_with_todo_messages_count", 
					BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public Integer executeInBackground() throws Exception {
					if (!checkInitialization()){
						return null;
					}
					MessagesQueryParameters queryParams = new MessagesQueryParameters();
					queryParams.setHasOpenToDos(true);
					return MessageStore.getInstance().getMessagesCount(queryParams);
				}
			}, new IDataReceiver() {
	
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse response) {
					if (response != null && response.getError() != null && callback != null){
						callback.onFailure(response.getError());
					} else if (callback != null) {
						Response<Integer> apiResponse = new Response<Integer>();
						apiResponse.setBody((Integer)response.getBody());
						callback.onSuccess(apiResponse);
					}
				}
			});
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return task;
	}
	
	/**
	 * Retrieves the additional info corresponding to the given message and attachment id
	 * - without the follow ons
	 *
	 * @param messageId - the id of the message for which to retrieve the additional info
	 * @param attachmentId - the id of the attachment for which to retrieve the additional info
	 * @param callback - AdditionalInfosCallBack
	 * @return BluePostBoxTask for the request
	 */
	public BluePostBoxTask loadAdditionalInfoWithoutFollowOn(final String messageId, final String attachmentId, final AdditionalInfosCallBack callback){
		// No validation: null or empty ids still start a task, and the task id is built from
		// whatever was passed.
		String actionName = StrUtils.getString("action_get_aditional_info_for_attachment_without_follow_on_", messageId, attachmentId);
		BluePostBoxTask task = new BluePostBoxTask(actionName, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
			@Override
			public  Object executeInBackground() throws Exception {
				if (!checkInitialization()){
					return null;
				}
				return AdditionalInfoDao.getInstance().findCaptioned(messageId, attachmentId);
			}
		}, new IDataReceiver() {

			@Override
			public void onReceiveResult(BluePostBoxTaskResponse response) {
				if (response != null && response.getError() != null && callback != null) {
					callback.onFailure(response.getError());
				} else if (callback != null) {
					Response<List<AdditionalInfo>> apiResponse = new Response<List<AdditionalInfo>>();
					apiResponse.setBody((List<AdditionalInfo>) response.getBody());
					callback.onSuccess(apiResponse);
				}
			}
		});
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return task;
	}

	@Override
	public void onAttachmentResponseReceived (BluePostBoxTaskResponse response) {
		// Every attachment reply goes to AttachmentCallbackRoute, which holds the callback and
		// expected id that loadAttachment stored. This class keeps no attachment state of its own.
		AttachmentCallbackRoute.onAttachmentResponseReceived(response);
	}
	
	@Override
	public void onNewMessageReceived(BluePostBoxTaskResponse response) {
		// Errors are dropped without reaching the callback, as are null or empty message lists;
		// only a non-empty list produces onSuccess.
		if (newMessageCallback != null && response.getError() == null){
			List<Message> nMessages = (List<Message>) response.getBody();
			if(nMessages!= null && nMessages.size() > 0) {
				Response<List<Message>> apiResponse = new Response<List<Message>>();
				apiResponse.setBody(nMessages);
				newMessageCallback.onSuccess(apiResponse);
				LoggingUtil.debug(TAG, ".onNewMessageReceived sent");
			}
		}		
	}

	@Override
	public void onRestoredMessageReceived(BluePostBoxTaskResponse response) {
		// Unlike onNewMessageReceived, errors are passed on through onFailure; a response with no
		// error and a null body reports nothing.
		if (restoredMessageCallback != null){
			if (response.getError() != null){
				restoredMessageCallback.onFailure(response.getError());
			}
			else {
				Message mMessage = (Message) response.getBody();
				if (mMessage != null){
					Response<Message> apiResponse = new Response<Message>();
					apiResponse.setBody(mMessage);
					restoredMessageCallback.onSuccess(apiResponse);
					LoggingUtil.debug(TAG, ".onRestoredMessageReceived sent");
				}
			}
		}		
	}	
	
	@Override
	public void onSyncDataNotificationReceived (BluePostBoxTaskResponse response) {
		// Nothing is delivered or kept while syncCallback is null. The body must be a
		// BoSyncDataFromServer, whose sync type decides which callback method is called.
		if (syncCallback != null){
			if (response.getBody() != null){
				BoSyncDataFromServer syncFromServer = (BoSyncDataFromServer) response.getBody();
				if (syncFromServer.getSyncData() != null){
					// For example, a DATA_SYNC carrying two changed messages and an empty
					// attachment list calls only onMessageChange. When both lists are non-empty,
					// both methods are called, messages first.
					switch(syncFromServer.getSyncType()){
						case DATA_SYNC:
							BoSyncData syncData = (BoSyncData) syncFromServer.getSyncData();
							if (syncData.getMessagesToSync() != null && syncData.getMessagesToSync().size() > 0) {
								syncCallback.onMessageChange(syncData.getMessagesToSync());
							}
							if (syncData.getAttachmentList() != null && syncData.getAttachmentList().size() > 0){
								syncCallback.onAttachmentChange(syncData.getAttachmentList());
							}
							break;
						// DEREGISTER_SYNC and FOLLOW_ON_SYNC carry a plain List instead of
						// BoSyncData. That list is passed on unchanged, and only when it is
						// non-empty.
						case DEREGISTER_SYNC:
							List messages = (List) syncFromServer.getSyncData();
							if (messages != null && messages.size() > 0){
								syncCallback.onDeregisterChange(messages);
							}
							break;
						case FOLLOW_ON_SYNC:
							List items = (List) syncFromServer.getSyncData();
							if (items != null && items.size() > 0){
								syncCallback.onFollowOnChange(items);
							}
							break;
						// Any other sync type is ignored without a callback.
						default:
							break;
	
					}
				}
			}
		}
	}

}
