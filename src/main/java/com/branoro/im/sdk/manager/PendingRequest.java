/*
 * State of one outstanding request: its request type, the callback to report to, an optional
 * Action and InnerAction, the expected result Type, and a creation time in milliseconds. The
 * constructor sets only the type, callback and timestamp; the rest are set afterwards through
 * setters.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.manager.impl.InnerAction;

import java.lang.reflect.Type;

public class PendingRequest<T> {

    private long timestamp;
    private int requestType;
    private InvocationFuture.Action<T> action;
    /**
     * The callback is a raw RequestCallback, so its result type is not checked against T.
     */
    private RequestCallback callback;
    private InnerAction<T> innerAction;
    private Type type;

    public PendingRequest(int requestType, RequestCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
        // Stamped once here, so the request's age counts from object creation.
        this.timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }


    /**
     * getId returns the request type given to the constructor, not a separate identifier.
     */
    public int getId() {
        return requestType;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public InvocationFuture.Action<T> getListener() {
        return action;
    }

    public void setAction(InvocationFuture.Action<T> action) {
        this.action = action;
    }

    public InnerAction<T> getInnerAction() {
        return innerAction;
    }

    public void setInnerAction(InnerAction<T> innerAction) {
        this.innerAction = innerAction;
    }

    public Type getResultType() {
        return type;
    }

    public void setResultType(Type type) {
        this.type = type;
    }
}
