/*
 * Turns each result carrying an expired-token code into an error stream, so the retryWhen stage in
 * Retry can react to it; any other result passes through unchanged.
 */
package com.branoro.map.sdk.rest.result;

import android.support.annotation.NonNull;

import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class CheckReLoginFunction<T extends Result> implements Function<T, ObservableSource<T>> {
    @Override
    public ObservableSource<T> apply(@NonNull T result) {
        AccessTokenExpiredException error = MapErrorHandler.parseResult(result);
        return error != null ? Observable.<T>error(error) : Observable.just(result);
    }
}
