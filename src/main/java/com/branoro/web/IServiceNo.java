package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.web.cb.IGetServiceInfoCallBack;

/**
 * Service-account lookups for web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IServiceNo extends IInterface {

    abstract class Stub extends Binder implements IServiceNo {

        private static final String DESCRIPTOR = "com.branoro.web.IServiceNo";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServiceNo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IServiceNo) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void fetchSubscribe(int sId, IGetServiceInfoCallBack callback) throws RemoteException;

}
