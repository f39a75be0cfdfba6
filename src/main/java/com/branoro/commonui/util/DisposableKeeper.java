package com.branoro.commonui.util;

import io.reactivex.disposables.Disposable;

/** Something that holds subscriptions and disposes of them when it ends (e.g. BaseActivity). */
public interface DisposableKeeper {
    void addDisposable(Disposable disposable);
}
