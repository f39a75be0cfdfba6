package com.branoro.web;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.branoro.type.PayChannelType;

/**
 * Wallet pay channel and pay results for web pages.
 * Written as plain Java in place of the AIDL output: the Stub only answers in-process (the web service and its
 * clients share the app process), so asInterface returns the local object and no Parcel proxy exists.
 */
public interface IWallet extends IInterface {

    abstract class Stub extends Binder implements IWallet {

        private static final String DESCRIPTOR = "com.branoro.web.IWallet";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWallet asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IWallet) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void setPayChannel(PayChannelType payChannelType) throws RemoteException;

    PayChannelType getPayChannel() throws RemoteException;

    String getPayEcardUrl() throws RemoteException;

    void postPayEvent(String payResult) throws RemoteException;

}
