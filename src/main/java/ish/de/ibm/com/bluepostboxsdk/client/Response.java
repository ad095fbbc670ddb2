package ish.de.ibm.com.bluepostboxsdk.client;

/**
 * Result handed to a callback's onSuccess.
 */
public class Response<T> {
    private T body;

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
