package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Analytics reporting of H5 actions.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface ICountly extends IInterface {

    abstract class Stub extends Binder implements ICountly {

        private static final String DESCRIPTOR = "com.branoro.web.ICountly";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICountly asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ICountly) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void h5Action(String identification, String extras, String action, String category, String tag, String target) throws RemoteException;

    void h5ExtraAction(String extras) throws RemoteException;

}
