/*
 * Defines a Binder IPC contract with one call, OnFinish, which takes no arguments and returns
 * nothing. Stub is the receiving side: onTransact checks the interface token and dispatches the
 * call to the subclass's OnFinish. asInterface hands back the local Stub when the binder lives in
 * the same process, and otherwise wraps the binder in a proxy that sends the call as a
 * transaction. Both sides must agree on DESCRIPTOR and the transaction code.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 震动回调
 */
public interface IShakeCallBack extends IInterface {

    abstract class Stub extends Binder implements IShakeCallBack {

        /**
         * The proxy writes this token into every request and enforceInterface checks it on
         * arrival, so both sides must use exactly the same string.
         */
        private static final String DESCRIPTOR = "com.branoro.web.cb.IShakeCallBack";

        static final int TRANSACTION_OnFinish = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly, so calls skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IShakeCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A null binder gives null. A local IShakeCallBack is returned as is, and anything
            // else is wrapped in a proxy.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IShakeCallBack)) {
                return new ShakeCallBackProxy(binder);
            }

            return (IShakeCallBack) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // This is the standard descriptor query: the reply carries the interface name
                // instead of running a method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_OnFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    OnFinish();
                    // This writes the success header that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes this interface does not define fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ShakeCallBackProxy implements IShakeCallBack {

            private IBinder binder;

            ShakeCallBackProxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return binder;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void OnFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call that blocks until the remote OnFinish
                    // returns. readException then rethrows any exception the remote side reported.
                    binder.transact(TRANSACTION_OnFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void OnFinish() throws RemoteException;

}
