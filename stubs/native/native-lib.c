/*
 * Stand-in for the app's native library "native-lib", which is built for Android devices and
 * can't be loaded by the JVM host. It is empty: ConnectApplication's System.loadLibrary("native-lib")
 * succeeds, and none of com.branoro.m.S's native methods (the signature check) is implemented, so
 * that check stays unanswered.
 */
