/*
 * Defines a Binder IPC contract with one call, which passes a TeamInfo that may be null. The
 * object is sent in both directions, and changes the receiver makes travel back to the caller. The
 * proxy writes a flag and the object. The Stub reads them, runs call, and then writes the possibly
 * modified object back after the exception header. The proxy reads that object into the caller's
 * instance. Both sides must keep this order of writes and reads.
 */
package com.branoro.web.cb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branoro.im.sdk.model.TeamInfo;

public interface ITeamCreateCallback extends IInterface {
    abstract class Stub extends Binder implements ITeamCreateCallback {
        private static final String DESCRIPTOR = "com.branoro.web.cb.ITeamCreateCallback";
        /**
         * This is the only transaction code, and it must match on proxy and Stub.
         */
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A same-process implementation is returned directly, and a
         * remote one gets a proxy.
         */
        public static ITeamCreateCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITeamCreateCallback))) {
                return ((ITeamCreateCallback) iin);
            }
            return new TeamCreateCallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            TeamInfo _arg0;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int marks presence: 0 means null and no object follows, while
                    // any other value means a TeamInfo is parceled next.
                    _arg0 = null;
                    if ((0 != data.readInt())) {
                        _arg0 = TeamInfo.CREATOR.createFromParcel(data);
                    }
                    // The implementation may modify _arg0, and the reply below carries those
                    // changes back.
                    this.call(_arg0);
                    reply.writeNoException();
                    // The flag and object come after writeNoException, so the proxy must read the
                    // exception header first.
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this as an outgoing return value,
                        // not an argument.
                        _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class TeamCreateCallbackProxy implements ITeamCreateCallback {
            private android.os.IBinder binder;

            TeamCreateCallbackProxy(android.os.IBinder binder) {
                this.binder = binder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return binder;
            }

            public java.lang.String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void call(TeamInfo team) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag mirrors the Stub's read: 1 and the object when team is
                    // non-null, otherwise only 0.
                    if ((team != null)) {
                        _data.writeInt(1);
                        team.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call is synchronous, so the reply is ready when transact returns.
                    binder.transact(Stub.TRANSACTION_call, _data, _reply, 0);
                    _reply.readException();
                    // When the Stub wrote 1, the returned fields overwrite the caller's own team
                    // object in place. A null team makes the Stub write 0, so this branch is
                    // skipped.
                    if ((0 != _reply.readInt())) {
                        team.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

    /**
     * 创建回调
     */
    public void call(TeamInfo team) throws RemoteException;



}
