/* Stand-in for OkGo's answer: the converted body, or the exception that ended the call. */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Exception exception;

    public Response(T body, Exception exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Exception getException() {
        return exception;
    }
}
