package com.branoro.m;

import android.util.Log;

// Class and native method names are bound to the native library and must stay as they are.
public class S {
    public native String a();
    public native String a1();
    private static S instance = null;
    private static OE listener;

    private static final Object lock = new Object();

    /**
     * Creates the single instance lazily under lock, so concurrent first calls share one object.
     */
    public static S getInstance(){
        synchronized (lock){
            if (instance == null){
                instance = new S();
            }
        }
        return instance;
    }

    public static void setListener(OE oe){
        listener = oe;
    }

    /**
     * Always logs, and notifies the listener only when one has been set.
     */
    public static void reportSignatureError(){
        Log.i("midea_safe", "发现签名错误");
        if (listener != null) {
             listener.oe();
        }
    }
}
