package com.ibm.de.ish.photo.sdk.bridge;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SupportingDocumentDao;
import com.ibm.de.ish.photo.sdk.callbacks.CountCallback;
import com.ibm.de.ish.photo.sdk.callbacks.DeleteCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessageCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessageReadCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessagesCallback;
import com.ibm.de.ish.photo.sdk.callbacks.NewMessagesArrivedCallback;
import com.ibm.de.ish.photo.sdk.callbacks.UnreadMessagesCallback;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.network.sync.SyncManager;
import com.ibm.de.ish.photo.sdk.utils.MessageUtils;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for message operations. Each operation runs its database or sync work in a
 * background PhotoSdkTask and reports to the given callback. The task is returned so the caller
 * can cancel it. Some operations suppress duplicates and then return null instead of a task.
 */
public class MessageBridge extends BridgeBase {

    private static final String tag = MessageBridge.class.getName();

    /**
     * Created lazily by getInstance. Only that synchronized method assigns it.
     */
    private static MessageBridge instance = null;

    /**
     * Receives the result of fetchNewMessagesFromServer only. The field is read when the fetch
     * finishes, not when it starts, so changing it during a fetch redirects that fetch's result.
     */
    private NewMessagesArrivedCallback newMessagesArrivedCallback;

    private MessageBridge() {
    }

    // Singleton
    public static synchronized MessageBridge getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new MessageBridge();
        }
        return instance;
    }

    /**
     * Delete a message with specified id
     *
     * @param messageId int
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask deleteMessage(final int messageId, final DeleteCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Extras are null, so there is no duplicate suppression. Every call starts a new task.
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // This runs inside the background step, on a pool thread, not on the thread that
                // called deleteMessage.
                ensureInitialised();
                MessageDao.getInstance().deleteMessage(messageId);
                // The delete itself yields nothing, so a fixed "OK" is the body handed to
                // onSuccess.
                return "OK";
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                // Without a callback the delete still runs. Only the report is skipped.
                if (callback == null) return;
                // An error takes precedence. onSuccess is reached only when the result carries no
                // error.
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((String) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        // The pool executor lets tasks run in parallel. A delete and a later get on the same
        // message are not guaranteed to run in call order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Get a message with specified id
     *
     * @param messageId int
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getMessage(final int messageId, final MessageCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                return MessageDao.getInstance().getMessage(messageId);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((BoMessage) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Mark given message as read
     *
     * @param messageId int
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask markMessageRead(final int messageId, final MessageReadCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                // The body is the read date returned by the DAO, passed on unchanged as a String.
                return MessageDao.getInstance().markMessageAsRead(messageId);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((String) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Check if the given submission has unread messages
     *
     * @param submissionId int
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask isSubmissionUnread(final int submissionId, final UnreadMessagesCallback callback) {
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                // The submission is looked up by its numeric id, but the unread check below uses
                // its correlation id.
                Submission sub = SubmissionDao.getInstance().getSubmission(submissionId);
                if (sub == null) {
                    // An unknown submission is reported as an error, not as "no unread messages".
                    throw com.ibm.de.ish.photo.sdk.error.PhotoSdkException.nonexistentSubmissionError();
                }
                return MessageDao.getInstance().hasUnreadMessagesForSubmission(sub.getCorrelationID());
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((Boolean) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Get messages for the given supporting document
     *
     * @param submissionId       int
     * @param refDocumentItemId String
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getSupportingDocumentMessages(final int submissionId, final String refDocumentItemId, final MessagesCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Stays null when a task with the same key is already running. The caller then gets null,
        // and this callback is never invoked for the request.
        PhotoSdkTask task = null;
        // The key is built from the reference id. Different documents can be queried at the same
        // time, and only a repeat for the same reference is dropped.
        if (PhotoSdkTasksManager.isTaskInProgress(StrUtils.getString("unique_action_get_messages_for_document_", refDocumentItemId))) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getMessagesForSupportingDocumentItem already in progress");
        } else {
            Bundle extras = new Bundle();
            // This must be the same key string that is checked above, or the in-progress check
            // will not match this task.
            extras.putString("unique_action_key", StrUtils.getString("unique_action_get_messages_for_document_", refDocumentItemId));
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    ensureInitialised();
                    Submission sub = SubmissionDao.getInstance().getSubmission(submissionId);
                    if (sub == null) {
                        throw com.ibm.de.ish.photo.sdk.error.PhotoSdkException.nonexistentSubmissionError();
                    }
                    // Every case either assigns this or throws, so null is never returned from the
                    // switch.
                    List<BoMessage> messages = null;
                    // get the supporting document type
                    switch (com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument.getReferenceType(refDocumentItemId)) {
                        case NotRestructuredBarcode: {
                            // The type prefix is removed with replace, which strips every
                            // occurrence, not just a leading one. Example: "#_ABC" becomes barcode
                            // "ABC".
                            String barcode = refDocumentItemId.replace("#_", "");
                            messages = MessageDao.getInstance().getMessagesForBarcode(sub.getCorrelationID(), barcode);
                            break;
                        }
                        case NonRestructuredKeyValue: {
                            // Example: "###_42" becomes "42", which is then parsed as an int. A
                            // non-numeric remainder makes Integer.parseInt throw
                            // NumberFormatException out of the background step.
                            String groupId = refDocumentItemId.replace("###_", "");
                            KeyValueGroup kvg = KeyValueGroupDao.getInstance().findById(Integer.parseInt(groupId));
                            if (kvg == null) {
                                throw PhotoSdkException.nonexistentKeyValueGroupException();
                            }
                            // create messagecontext pair
                            List<MessageUtils.MessageContextPair> mcp = new ArrayList<>();
                            // A single context pair, type 1 with the group's item id, is the whole
                            // query.
                            mcp.add(new MessageUtils.MessageContextPair(1, kvg.getItemID()));
                            // get the messages
                            messages = MessageDao.getInstance().getMessagesForSubmissionInContexts(sub.getCorrelationID(), mcp);
                            break;
                        }
                        case NotRestructuredPhotoGroup: {
                            // Example: "##_7" becomes "7", which is parsed as the photo group id.
                            String pGroupId = refDocumentItemId.replace("##_", "");
                            // get the corresponding photo group
                            PhotoGroup photoGroup = PhotoGroupDao.getInstance().getPhotoGroupById(Integer.parseInt(pGroupId));
                            if (photoGroup == null) {
                                throw PhotoSdkException.nonexistentPhotoGroupException();
                            }
                            // The pair helper below receives only the group object, so its photos
                            // are loaded onto it first.
                            photoGroup.setPhotos(PhotoDao.getInstance().getPhotosByGroupId(photoGroup.getId()));
                            // create messagecontext pair
                            List<MessageUtils.MessageContextPair> mcp = MessageUtils.getMessageContextPairsForPhotoGroup(photoGroup);
                            // get the messages
                            messages = MessageDao.getInstance().getMessagesForSubmissionInContexts(sub.getCorrelationID(), mcp);
                            break;
                        }
                        case RestructuredItem: {
                            // get the supporting document
                            BoSupportingDocument supportingDocument = SupportingDocumentDao.getInstance().getSubmissionDocument(submissionId, refDocumentItemId);
                            if (supportingDocument == null) {
                                throw PhotoSdkException.nonexistentSupportingDocument();
                            }
                            // get the messages
                            List<MessageUtils.MessageContextPair> mcp = MessageUtils.getMessageContextPairsForSupportingDocument(supportingDocument);
                            messages = MessageDao.getInstance().getMessagesForSubmissionInContexts(sub.getCorrelationID(), mcp);
                            break;
                        }
                        case RestructuredKeyValue: {
                            // Example: "####_X" becomes "X", which is used as the document key for
                            // the lookup.
                            String noteSubmission = refDocumentItemId.replace("####_", "");
                            // get the supporting document
                            BoSupportingDocument supportingDocument = SupportingDocumentDao.getInstance().getSubmissionDocument(submissionId, noteSubmission);
                            if (supportingDocument == null) {
                                throw PhotoSdkException.nonexistentSupportingDocument();
                            }
                            // create messagecontext pair
                            List<MessageUtils.MessageContextPair> mcp = new ArrayList<>();
                            // A type 6 pair carries the document's server id as a string.
                            mcp.add(new MessageUtils.MessageContextPair(6, String.valueOf(supportingDocument.getServerID())));
                            // get the key value group
                            KeyValueGroup kvg = KeyValueGroupDao.getInstance().findBySubmission(submissionId);
                            // add them
                            if (kvg != null) {
                                // Added only when the submission has a group. Otherwise the query
                                // uses just the server-id pair.
                                mcp.add(new MessageUtils.MessageContextPair(1, kvg.getItemID()));
                            }
                            // get the messages
                            messages = MessageDao.getInstance().getMessagesForSubmissionInContexts(sub.getCorrelationID(), mcp);
                            break;
                        }
                        default:
                            // Any reference type not handled above is rejected instead of
                            // returning an empty result.
                            throw PhotoSdkException.malformedReferenceIDException();
                    }
                    return messages;
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback == null) return;
                    if (result != null && result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        // An unchecked cast. The background step returns either a List<BoMessage>
                        // or throws.
                        response.setBody((List<BoMessage>) result.getBody());
                        callback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Check if the given supporting document has unread messages
     *
     * @param submissionId       int
     * @param refDocumentItemId String
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask isSupportingDocumentUnread(final int submissionId, final String refDocumentItemId, final UnreadMessagesCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Not deduplicated. Each call starts its own task, even for the same document.
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                Submission sub = SubmissionDao.getInstance().getSubmission(submissionId);
                if (sub == null) {
                    throw com.ibm.de.ish.photo.sdk.error.PhotoSdkException.nonexistentSubmissionError();
                }
                // Every case either assigns this or throws, so the initial false is never returned
                // as is.
                boolean hasUnreadMessages = false;
                // get the supporting document type
                switch (com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument.getReferenceType(refDocumentItemId)) {
                    case NotRestructuredBarcode: {
                        String barcode = refDocumentItemId.replace("#_", "");
                        // The barcode path uses hasUnreadMessagesForBarcodeAlt. It is not built
                        // from context pairs like the other types.
                        hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForBarcodeAlt(sub.getCorrelationID(), barcode);
                        break;
                    }
                    case NonRestructuredKeyValue: {
                        // Example: "###_42" becomes "42". A non-numeric remainder makes
                        // Integer.parseInt throw.
                        String groupId = refDocumentItemId.replace("###_", "");
                        KeyValueGroup kvg = KeyValueGroupDao.getInstance().findById(Integer.parseInt(groupId));
                        if (kvg == null) {
                            throw PhotoSdkException.nonexistentKeyValueGroupException();
                        }
                        // create messagecontext pair
                        List<MessageUtils.MessageContextPair> mcp = new ArrayList<>();
                        mcp.add(new MessageUtils.MessageContextPair(1, kvg.getItemID()));
                        // get the messages
                        hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForContexts(sub.getCorrelationID(), mcp);
                        break;
                    }
                    case NotRestructuredPhotoGroup: {
                        String pGroupId = refDocumentItemId.replace("##_", "");
                        // get the corresponding photo group
                        PhotoGroup photoGroup = PhotoGroupDao.getInstance().getPhotoGroupById(Integer.parseInt(pGroupId));
                        if (photoGroup == null) {
                            throw PhotoSdkException.nonexistentPhotoGroupException();
                        }
                        // Photos are set on the group before the pairs are derived from it, as in
                        // getSupportingDocumentMessages.
                        photoGroup.setPhotos(PhotoDao.getInstance().getPhotosByGroupId(photoGroup.getId()));
                        // create messagecontext pair
                        List<MessageUtils.MessageContextPair> mcp = MessageUtils.getMessageContextPairsForPhotoGroup(photoGroup);
                        // get the messages
                        hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForContexts(sub.getCorrelationID(), mcp);
                        break;
                    }
                    case RestructuredItem: {
                        // get the supporting document
                        BoSupportingDocument supportingDocument = SupportingDocumentDao.getInstance().getSubmissionDocument(submissionId, refDocumentItemId);
                        // create messagecontext pair
                        List<MessageUtils.MessageContextPair> mcp = MessageUtils.getMessageContextPairsForSupportingDocument(supportingDocument);
                        // get the messages
                        hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForContexts(sub.getCorrelationID(), mcp);
                        break;
                    }
                    case RestructuredKeyValue: {
                        // Example: "####_X" becomes "X", the document key.
                        String noteSubmission = refDocumentItemId.replace("####_", "");
                        // get the supporting document
                        BoSupportingDocument supportingDocument = SupportingDocumentDao.getInstance().getSubmissionDocument(submissionId, noteSubmission);
                        if (supportingDocument == null) {
                            throw PhotoSdkException.nonexistentSupportingDocument();
                        }
                        // create messagecontext pair
                        List<MessageUtils.MessageContextPair> mcp = new ArrayList<>();
                        mcp.add(new MessageUtils.MessageContextPair(6, String.valueOf(supportingDocument.getServerID())));
                        // get the key value group
                        KeyValueGroup kvg = KeyValueGroupDao.getInstance().findBySubmission(submissionId);
                        // add them
                        if (kvg != null) {
                            // Only when a key-value group exists. Otherwise the check covers the
                            // document's server-id pair alone.
                            mcp.add(new MessageUtils.MessageContextPair(1, kvg.getItemID()));
                        }
                        // get the messages
                        hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForContexts(sub.getCorrelationID(), mcp);
                        break;
                    }
                    default:
                        // Unknown reference types are reported as an error, not as false.
                        throw PhotoSdkException.malformedReferenceIDException();
                }
                return hasUnreadMessages;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((Boolean) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Get the number of unread messages in the database
     *
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getUnreadMessagesCount(final CountCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Stays null when a count is already running. The second caller gets no task and no
        // callback.
        PhotoSdkTask task = null;
        // A fixed key allows at most one such count task at a time, whatever callback is passed.
        if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_unread_messages_count")) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getUnreadMessagesCount already in progress");
        } else {
            Bundle extras = new Bundle();
            extras.putString("unique_action_key", "unique_action_get_unread_messages_count");
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    ensureInitialised();
                    return MessageDao.getInstance().countUnreadMessages();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback == null) return;
                    if (result != null && result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        // The background step returns an int, which arrives boxed as Integer and
                        // is unboxed here.
                        response.setBody(((Integer) result.getBody()).intValue());
                        callback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Get messages that have no address (=info messages)
     *
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getInfoMessages(final MessagesCallback callback) {
        // Null is returned if a fetch of info messages is already running. That caller's callback
        // is never called.
        PhotoSdkTask task = null;
        // A fixed key allows only one info-message fetch at a time.
        if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_info_messages")) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getInfoMessages already in progress");
        } else {
            Bundle extras = new Bundle();
            extras.putString("unique_action_key", "unique_action_get_info_messages");
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    ensureInitialised();
                    return MessageDao.getInstance().getMessagesWithoutAddress();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback == null) return;
                    if (result != null && result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        response.setBody((List<BoMessage>) result.getBody());
                        callback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Get the number of UNREAD messages for the given submission
     *
     * @param submissionItemId String
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getMessageCount(final String submissionItemId, final CountCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                // The string id goes straight to the DAO. No submission lookup happens, so an
                // unknown id raises no nonexistent-submission error here.
                return MessageDao.getInstance().countUnreadMessagesForSubmission(submissionItemId);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody(((Integer) result.getBody()).intValue());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Delete all messages for the given submission
     *
     * @param submissionItemId String
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask deleteMessagesForContext(final String submissionItemId, final DeleteCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Not deduplicated. Repeated calls each run a delete.
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                MessageDao.getInstance().deleteAllMessagesForSubmission(submissionItemId);
                // A fixed "OK" body is returned, as in deleteMessage.
                return "OK";
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else{
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((String) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Get all messages for the given submission
     *
     * @param submissionItemId String
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getMessagesByContext(final String submissionItemId, final MessagesCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                ensureInitialised();
                // The string id is passed directly to the DAO without a submission lookup.
                return MessageDao.getInstance().getMessagesForSubmission(submissionItemId);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback == null) return;
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                    response.setBody((List<BoMessage>) result.getBody());
                    callback.onSuccess(response);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    // Register callback for new messages
    @SuppressWarnings("unused")
    public void setNewMessagesArrivedCallback(NewMessagesArrivedCallback callback) {
        // Passing null clears it. Later fetches then still sync, but their results are dropped.
        newMessagesArrivedCallback = callback;
    }

    /**
     * Get the newly arrived messages from server
     *
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask fetchNewMessagesFromServer() {
        // Stays null when a server fetch is already running. The running fetch still reports to
        // newMessagesArrivedCallback.
        PhotoSdkTask task = null;
        if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_messages_from_server")) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getNewMessagesFromServer already in progress");
        } else {
            Bundle extras = new Bundle();
            extras.putString("unique_action_key", "unique_action_get_messages_from_server");
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    // Order matters: initialisation, then connectivity, then push registration,
                    // all before any sync call.
                    ensureInitialised();
                    ensureOnline();
                    // check if the app is registered for push messages
                    if (!BluePostBoxSDK.getInstance().existsRegistrationCompleted()) {
                        com.ibm.de.ish.photo.sdk.utils.LoggingUtil.error(tag, ".getNewMessagesFromServer NOT ALLOWED - NOT YET REGISTERED.");
                        throw com.ibm.de.ish.photo.sdk.error.PhotoSdkException.getMessagesFromServerNotAllowedException();
                    }
                    // The sync returns a message count, which the receiver reduces to a yes/no
                    // flag.
                    return SyncManager.getInstance().syncMessages();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    // The callback registered now is used, not one passed with the request.
                    // Without one, the sync has happened but its outcome is discarded.
                    if (newMessagesArrivedCallback == null) return;
                    if (result != null && result.getError() != null) {
                        newMessagesArrivedCallback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        // True only for a positive count. Examples: 3 gives true, 0 gives false,
                        // and a null body gives false.
                        response.setBody(result.getBody() != null && ((Integer) result.getBody()).intValue() > 0);
                        newMessagesArrivedCallback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Get the number of unread messages for submissions
     *
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getUnreadMessagesCountWithoutInfos(final CountCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Null is returned while a count of this kind is running.
        PhotoSdkTask task = null;
        // Uses a different key from getUnreadMessagesCount, so both counts can run at the same
        // time.
        if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_unread_messages_count_without_infos")) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getUnreadMessagesCount already in progress");
        } else {
            Bundle extras = new Bundle();
            extras.putString("unique_action_key", "unique_action_get_unread_messages_count_without_infos");
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    ensureInitialised();
                    // Counts unread submission messages only, leaving info messages out.
                    return MessageDao.getInstance().countUnreadSubmissionMessages();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback == null) return;
                    if (result != null && result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        response.setBody(((Integer) result.getBody()).intValue());
                        callback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Get messages for the given submission (non-info messages)
     *
     * @param submissionItemId String
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getLetterMessages(final String submissionItemId, final MessagesCallback callback) throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Null is returned when letter messages for the same submission are already being fetched.
        PhotoSdkTask task = null;
        // Keyed per submission id, so fetches for different submissions run in parallel.
        if (PhotoSdkTasksManager.isTaskInProgress(StrUtils.getString("unique_action_get_letter_messages_", submissionItemId))) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getLetterMessagesByContextIdentifier already in progress");
        } else {
            Bundle extras = new Bundle();
            // The same key as checked above, so the in-progress check can find this task.
            extras.putString("unique_action_key", StrUtils.getString("unique_action_get_letter_messages_", submissionItemId));
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    ensureInitialised();
                    return MessageDao.getInstance().getLetterMessagesByContextIdentifier(submissionItemId);
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback == null) return;
                    if (result != null && result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        response.setBody((List<BoMessage>) result.getBody());
                        callback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * Get the number of unread info messages
     *
     * @return cancelable PhotoSdkTask - mind to store
     */
    public PhotoSdkTask getUnreadInfoMessagesCount(final CountCallback callback)  throws com.ibm.de.ish.photo.sdk.error.PhotoSdkException {
        // Null is returned while an info-count task is running, and the callback is not called.
        PhotoSdkTask task = null;
        // Has its own fixed key, so it does not block or get blocked by the other count methods.
        if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_unread_info_messages_count")) {
            com.ibm.de.ish.photo.sdk.utils.LoggingUtil.debug(tag, ".getUnreadInfoMessagesCount already in progress");
        } else {
            Bundle extras = new Bundle();
            extras.putString("unique_action_key", "unique_action_get_unread_info_messages_count");
            task = new PhotoSdkTask(extras, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    ensureInitialised();
                    return MessageDao.getInstance().countUnreadInfoMessages();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback == null) return;
                    if (result != null && result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        com.ibm.de.ish.photo.sdk.callbacks.Response response = new com.ibm.de.ish.photo.sdk.callbacks.Response();
                        // The int from the background step arrives boxed and is unboxed for the
                        // response.
                        response.setBody(((Integer) result.getBody()).intValue());
                        callback.onSuccess(response);
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }
}
