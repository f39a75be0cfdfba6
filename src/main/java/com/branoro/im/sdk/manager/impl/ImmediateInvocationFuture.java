/*
 * Delivers a value that is already known when setCallback is called, running synchronously on the
 * caller's thread. The order is: inner action first, then the composed action, then
 * callback.onResult. Only an exception thrown by onResult is turned into onFailed with an
 * IMException. Calling setCallback again replays the same value.
 */
package com.branoro.im.sdk.manager.impl;

import com.branoro.im.sdk.exception.IMException;
import com.branoro.im.sdk.manager.InvocationFuture;
import com.branoro.im.sdk.manager.RequestCallback;

public class ImmediateInvocationFuture<T> implements InvocationFuture<T> {

    private T value;
    private InnerAction<T> innerAction;
    private Action<T> action;

    public ImmediateInvocationFuture(T value) {
        this.value = value;
    }

    @Override
    public InvocationFuture<T> compose(Action<T> action) {
        // Holds at most one action, so a second compose call replaces the first.
        this.action = action;
        return this;
    }

    public InvocationFuture<T> setInnerAction(InnerAction<T> innerAction) {
        this.innerAction = innerAction;
        return this;
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (innerAction != null) {
            innerAction.onNext(value);
        }

        if (action != null) {
            action.onNext(value);
        }

        if (callback != null) {
            try {
                callback.onResult(value);
            } catch (Exception e) {
                callback.onFailed(new IMException(e));
            }
        }
    }
}
