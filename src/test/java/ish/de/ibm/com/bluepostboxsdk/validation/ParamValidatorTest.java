/*
 * Checks DataValidator and ParamValidator against a callback that records each failure's error
 * code. Valid arguments should return true and record nothing. Invalid ones should return false
 * and report exactly one failure per check.
 */
package ish.de.ibm.com.bluepostboxsdk.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParamValidatorTest {
    private final List<Integer> failures = new ArrayList<>();
    /**
     * Every onFailure appends its error code, so the list size counts the reported failures.
     */
    private final BaseBluePostBoxCallback callback = new BaseBluePostBoxCallback() {
        @Override
        public void onFailure(BluePostBoxError error) {
            failures.add(error.getErrorCode());
        }
    };

    @Test
    public void emptyOrNullArgumentsAreReportedOnce() {
        assertTrue(DataValidator.checkNotEmptyStrings(callback, "old", "new"));
        assertFalse(DataValidator.checkNotEmptyStrings(callback, "old", "", null));
        assertFalse(DataValidator.checkNotNullObjects(callback, "data", null));
        assertTrue(DataValidator.checkNotNullObjects(callback, "data"));
        // The call with both "" and null reports once, and the null-object call reports once,
        // which gives 2 in total.
        assertEquals(2, failures.size());
        assertEquals(1016, (int) failures.get(0));
    }

    @Test
    public void onlyPositiveIdsPass() {
        assertTrue(ParamValidator.checkPositive(1, callback));
        assertFalse(ParamValidator.checkPositive(0, callback));
        // JUnit creates a fresh instance per test, so the list is empty at the start and index 0
        // is the rejection of 0.
        assertEquals(3002, (int) failures.get(0));
    }
}
