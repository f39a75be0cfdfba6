package com.branoro.common.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * What the common SDK asks of the application that hosts it (ConnectApplication implements it):
 * the activity on top and going back to an activity of the stack.
 */
public interface ICommonContext {

    @NonNull
    Activity getCurrentActivity();

    void goBackToActivity(@NonNull Class<?> clazz);
}
