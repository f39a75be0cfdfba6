package com.branoro.map.sdk.rest.result;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

final class RequestReLoginFunction implements Function<Observable<? extends Throwable>, ObservableSource<Result<PwdLogin>>> {
    private int maxRetryCount;

    public RequestReLoginFunction(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public ObservableSource<Result<PwdLogin>> apply(final Observable<? extends Throwable> throwableObservable) {
        // Zipping with range(0, maxRetryCount) lets at most maxRetryCount errors through. With the
        // default of 1, the first expiry triggers one re-login, and a second error completes the
        // stream without emitting it.
        return throwableObservable.zipWith(Observable.range(0, maxRetryCount), new BiFunction<Throwable, Integer, Throwable>() {
            @Override
            public Throwable apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                return throwable;
            }
        }).flatMap(new Function<Throwable, ObservableSource<Result<PwdLogin>>>() {
            @Override
            public ObservableSource<Result<PwdLogin>> apply(@NonNull Throwable throwable) throws Exception {
                // Re-login happens only for token expiry while a secret key is stored; any other
                // error passes through and ends the retries.
                if ((throwable instanceof AccessTokenExpiredException) && !TextUtils.isEmpty(MapSDK.getSecretKey())) {
                    // Each item this emits makes retryWhen resubscribe the original request; an
                    // error from it ends the chain.
                    return ModuleBean.getInstance(MapSDK.getContext()).getAutoLoginObservable();
                }
                return Observable.error(throwable);
            }
        });
    }
}
