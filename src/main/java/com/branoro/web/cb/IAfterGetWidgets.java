package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Called when the module list has been fetched.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IAfterGetWidgets extends IInterface {

    abstract class Stub extends Binder implements IAfterGetWidgets {

        private static final String DESCRIPTOR = "com.branoro.web.cb.IAfterGetWidgets";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAfterGetWidgets asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IAfterGetWidgets) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void doAfter() throws RemoteException;

}
