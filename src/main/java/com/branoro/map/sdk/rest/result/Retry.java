/*
 * Builds the re-login flow: each result is checked for an expired token, and the resulting error
 * triggers retryWhen, which resubscribes upstream after an automatic login, up to maxRetryCount
 * times.
 */
package com.branoro.map.sdk.rest.result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class Retry<T extends Result> implements ObservableTransformer<T, T> {
    private static final int DEFAULT_MAX_RETRY = 1;
    private int maxRetryCount;

    public Retry() {
        this(DEFAULT_MAX_RETRY);
    }

    public Retry(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.flatMap(new CheckReLoginFunction<T>())
                .retryWhen(new RequestReLoginFunction(maxRetryCount));
    }
}
