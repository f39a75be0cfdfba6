package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Attachment download for web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IAttachment extends IInterface {

    abstract class Stub extends Binder implements IAttachment {

        private static final String DESCRIPTOR = "com.branoro.web.IAttachment";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAttachment asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IAttachment) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void downloadFile1(String url) throws RemoteException;

}
