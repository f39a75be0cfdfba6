/*
 * Holds prebuilt request bytes with optional inner and composed actions until setCallback is
 * called. It then runs on MIMClient's executor: it registers a PendingRequest with
 * CallbackManager, keyed by the request's sequence number and carrying the callback, both actions
 * and the result type, then sends the bytes through ChatManager. The pending entry is added before
 * the bytes go out.
 */
package com.branoro.im.sdk.manager.impl;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.CallbackManager;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.InvocationFuture;
import com.branoro.im.sdk.manager.PendingRequest;
import com.branoro.im.sdk.manager.RequestCallback;
import com.branoro.im.sdk.model.request.RequestRawBytes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class RequestInvocationFuture<T> implements InvocationFuture<T> {

    private InnerAction<T> innerAction;
    private Action<T> action;
    private RequestRawBytes request;
    private Type resultType;

    /**
     * Must be created as an anonymous subclass so the result type can be read from the generic superclass.
     */
    public RequestInvocationFuture(RequestRawBytes request) {
        this.request = request;
        // Reads T from the subclass's generic superclass. For new
        // RequestInvocationFuture<Member>(raw){}, resultType is Member. For a plain new
        // RequestInvocationFuture<Member>(raw), the superclass is Object, and the
        // ParameterizedType cast throws.
        resultType = ((ParameterizedType) getClass().getGenericSuperclass())
            .getActualTypeArguments()[0];
    }

    public InvocationFuture<T> setInnerAction(InnerAction<T> innerAction) {
        this.innerAction = innerAction;
        return this;
    }

    @Override
    public InvocationFuture<T> compose(Action<T> action) {
        this.action = action;
        return this;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        // With no executor, nothing is registered or sent, and the callback is never called.
        if (MIMClient.getInstance().getExecutor() != null) {
            MIMClient.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The action fields are read inside run, so changes made to them before the
                    // executor runs the task still take effect.
                    PendingRequest<T> pendingRequest = new PendingRequest<>(request.getSq(), callback);
                    pendingRequest.setAction(action);
                    pendingRequest.setInnerAction(innerAction);
                    pendingRequest.setResultType(resultType);
                    MIMClient.getManager(CallbackManager.class)
                            .add(pendingRequest);
                    MIMClient.getManager(ChatManager.class)
                            .sendBytes(request.getData());
                }
            });
        }

    }
}
