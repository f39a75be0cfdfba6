/*
 * Generic one-method callback that receives a single result value of type T.
 */
package com.branoro.im.sdk.manager.impl;

public interface InnerAction<T> {

    void onNext(T result);
}
