package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.web.cb.ICallback;

/**
 * The web service's binder: hands out one service binder per interface name and keeps the event callbacks of its clients.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IBinderPool extends IInterface {

    abstract class Stub extends Binder implements IBinderPool {

        private static final String DESCRIPTOR = "com.branoro.web.IBinderPool";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IBinderPool) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    IBinder queryBinder(String binderCode) throws RemoteException;

    void registerCallback(ICallback callback) throws RemoteException;

    void unregisterCallback(ICallback callback) throws RemoteException;

}
