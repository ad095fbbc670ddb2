package ish.de.ibm.com.bluepostboxsdk.core;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Outcome of a BluePostBoxTask: the executor's result as body, or the error it threw.
 */
public class BluePostBoxTaskResponse {
    private Object body;
    private BluePostBoxError error;

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public BluePostBoxError getError() {
        return error;
    }

    public void setError(BluePostBoxError error) {
        this.error = error;
    }
}
