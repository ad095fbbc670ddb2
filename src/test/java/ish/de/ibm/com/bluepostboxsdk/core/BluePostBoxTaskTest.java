/*
 * Runs a BluePostBoxTask with three kinds of background work and checks what its data receiver
 * gets. Plain work should deliver the returned value as the body. An SDK error should keep its own
 * code. Any other exception should be mapped to the unexpected-error code.
 */
package ish.de.ibm.com.bluepostboxsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluePostBoxTaskTest {
    /**
     * The receiver stores the latest response here. The field is overwritten by each run, so every
     * call reads it straight after completion.
     */
    private BluePostBoxTaskResponse result;

    /**
     * The task runs on an executor that executes inline on the calling thread. Idling the main
     * looper then delivers the result posted back to the main thread. The task must be gone from
     * the task registry under its action name once it has finished.
     */
    private BluePostBoxTaskResponse run(String action, IBackgroundExecutor executor) {
        new BluePostBoxTask(action, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, executor, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                result = response;
            }
        }).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BluePostBoxTask.containsTask(action));
        return result;
    }

    @Test
    public void resultOrErrorOfTheBackgroundWorkReachesTheReceiver() {
        assertEquals("done", run("ok", () -> "done").getBody());

        BluePostBoxTaskResponse sdkError = run("sdk", () -> {
            throw BluePostBoxError.nullOrEmptyParameterError();
        });
        assertNull(sdkError.getBody());
        // A thrown null-or-empty-parameter error reaches the receiver with code 1016 and no body.
        assertEquals(1016, sdkError.getError().getErrorCode());

        BluePostBoxTaskResponse other = run("other", () -> {
            throw new IllegalStateException("boom");
        });
        // A non-SDK exception such as IllegalStateException is reported with ErrorManager's
        // unexpected-error code, not as a crash.
        assertEquals(ErrorManager.getUnexpectedErrorCode(), other.getError().getErrorCode());
    }
}
