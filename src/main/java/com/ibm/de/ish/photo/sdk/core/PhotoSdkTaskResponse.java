/*
 * Carries a task's outcome: body holds the executor's result and error the converted exception; at
 * most one is set, and with no executor both remain null.
 */
package com.ibm.de.ish.photo.sdk.core;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;

/**
 * Task response object
 */
public class PhotoSdkTaskResponse {
    private Object body = null;
    private PhotoSdkException error = null;

    public Object getBody() {
        return body;
    }

    public PhotoSdkException getError() {
        return error;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setError(PhotoSdkException error) {
        this.error = error;
    }

}
