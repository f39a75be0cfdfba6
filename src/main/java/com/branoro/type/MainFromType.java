package com.branoro.type;

/**
 * Where MainActivity (or a screen it opens) was started from; passed as a Serializable extra.
 */
public enum MainFromType {
    SPLASH,
    GUIDE,
    LOGIN,
    MAIN,
    FRON_FROM_BACK,
    NOTIFICATION
}
