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
        // At most maxRetryCount re-logins; the range has one more item so that the handler does not
        // complete (and end the stream) before the repeated request answers. With the default of
        // 1, the first expiry triggers one re-login, and a second error goes on to the observer.
        return throwableObservable.zipWith(Observable.range(0, maxRetryCount + 1), new BiFunction<Throwable, Integer, Throwable>() {
            @Override
            public Throwable apply(@NonNull Throwable throwable, @NonNull Integer integer) throws Exception {
                return throwable;
            }
        }).flatMap(new Function<Throwable, ObservableSource<Result<PwdLogin>>>() {
            private int reLogins;

            @Override
            public ObservableSource<Result<PwdLogin>> apply(@NonNull Throwable throwable) throws Exception {
                // Re-login happens only for token expiry while a secret key is stored; any other
                // error passes through and ends the retries.
                if (reLogins++ < maxRetryCount && (throwable instanceof AccessTokenExpiredException) && !TextUtils.isEmpty(MapSDK.getSecretKey())) {
                    // Each item this emits makes retryWhen resubscribe the original request; an
                    // error from it ends the chain.
                    return ModuleBean.getInstance(MapSDK.getContext()).getAutoLoginObservable();
                }
                return Observable.error(throwable);
            }
        });
    }
}
