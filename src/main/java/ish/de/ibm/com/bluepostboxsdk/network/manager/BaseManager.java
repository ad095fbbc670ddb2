/*
 * Base class for the network managers: it holds the success return code they compare against and a
 * Lock that the publish callbacks release.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.connection.ConnectionChecker;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.ITopicPublishListener;
import ish.de.ibm.com.bluepostboxsdk.network.Lock;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class BaseManager implements ITopicPublishListener {
    protected static final int RETURN_CODE_OK = 0;
    protected static final String TAG = BaseManager.class.getName();

    /**
     * Each manager gets its own Lock in the constructor. onPublishSuccess and onPublishFailure
     * both unlock it, so a waiter is released whatever the publish outcome.
     */
    protected Lock lock;

    protected BaseManager() {
        this.lock = new Lock();
    }

    @Override
    public void onPublishFailure(String topic) {
        LoggingUtil.debug(TAG, "onPublishFailure() for topic :" + topic);
        lock.unlock();
    }

    @Override
    public void onPublishSuccess(String topic) {
        LoggingUtil.debug(TAG, "onPublishSuccess() for topic :" + topic);
        lock.unlock();
    }

    /**
     * Calls ConnectionChecker.ensureConnected and then throws a publish error, so this method
     * never returns normally.
     */
    public void throwExceptionWhenPublishFailed() {
        ConnectionChecker.ensureConnected();
        throw BluePostBoxError.publishError();
    }
}
