/*
 * Base observer that turns each Result into a success or failure callback. onNext accepts codes 1
 * and 200 and maps the token-expiry and secret-key-expiry codes to their own exceptions. It sends
 * every other code to onError as a MapRequestException. onError shows a toast through
 * MapErrorHandler unless showToast says no, then always calls onFailed. The upstream Disposable is
 * kept so the observer can be cancelled, and the observer counts as disposed until onSubscribe
 * runs.
 */
package com.branoro.map.sdk.rest.result;

import android.support.annotation.CallSuper;
import android.util.Log;

import com.branoro.map.sdk.rest.error.AccessTokenExpiredException;
import com.branoro.map.sdk.rest.error.MapRequestException;
import com.branoro.map.sdk.rest.error.SecretKeyExpiredException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class MapObserver<T extends Result> implements Observer<T>, Disposable {
    private static final String TAG = MapObserver.class.getSimpleName();
    private Disposable mDisposable;

    @CallSuper
    @Override
    public void onSubscribe(Disposable d) {
        Log.d(TAG, "MapObserver on subscribe");
        mDisposable = d;
    }

    @Override
    public final void onNext(T t) {
        // Results that arrive after dispose, or before onSubscribe has stored a disposable, are
        // dropped silently.
        if (!isDisposed()) {
            switch (t.getCode()) {
                case 1:
                case 200:
                    try {
                        onSuccess(t);
                    } catch (Exception e) {
                        onError(e);
                    }
                    break;
                case 60004:
                case 30004:
                    onError(new AccessTokenExpiredException(t.getCode(), t.getMsg()));
                    break;
                case 70008:
                    onError(new SecretKeyExpiredException(t.getCode(), t.getMsg()));
                    break;
                default:
                    onError(new MapRequestException(t.getCode(), t.getMsg()));
                    break;
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (showToast(e)) {
            MapErrorHandler.showError(e);
        }
        onFailed(e);
    }

    @Override
    public void onComplete() {

    }

    /**
     * Subclasses can override this to suppress toasts; by default only AccessTokenExpiredException
     * is kept silent.
     */
    public boolean showToast(Throwable e) {
        return !(e instanceof AccessTokenExpiredException);
    }

    @CallSuper
    @Override
    public void dispose() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return mDisposable == null || mDisposable.isDisposed();
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable e);
}
