package com.branoro.serviceno.rest;

import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;

/**
 * Handles a request error only while not yet disposed: it disposes first, so a repeated call is
 * ignored, shows a toast only when showToast(e) returns true, then calls onFailed(e).
 */
public abstract class SNRestObserver<T extends Result> extends MapObserver<T> {
    private static final String TAG = SNRestObserver.class.getSimpleName();

    @Override
    public void onError(Throwable e) {
        if (!isDisposed()) {
            dispose();
            if (showToast(e)) {
                SNErrorHandler.showError(e);
            }
            onFailed(e);
        }
    }
}
