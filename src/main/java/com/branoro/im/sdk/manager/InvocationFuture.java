/*
 * Async result handle. setCallback receives the result or failure, and compose attaches an Action
 * and returns a future for chaining.
 */
package com.branoro.im.sdk.manager;

public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);

    InvocationFuture<T> compose(Action<T> action);

    interface Action<T> {
        void onNext(T t);
    }
}
