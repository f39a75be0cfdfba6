package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.serviceno.info.ServiceInfo;

/**
 * Answer of a service-account lookup.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IGetServiceInfoCallBack extends IInterface {

    abstract class Stub extends Binder implements IGetServiceInfoCallBack {

        private static final String DESCRIPTOR = "com.branoro.web.cb.IGetServiceInfoCallBack";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGetServiceInfoCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IGetServiceInfoCallBack) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void callBack(ServiceInfo info) throws RemoteException;

}
