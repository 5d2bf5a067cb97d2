/*
 * Defines a two-method binder interface with a hand-written stub and proxy for calling the OAuth
 * info service across processes. The proxy packs the interface token, a client id and a
 * transaction code into a parcel. The stub's onTransact checks the token, calls the real method,
 * and writes back a no-exception marker, a presence flag and the parcelable. The proxy reads these
 * back in the same order, so both sides must agree on the descriptor, the transaction codes and
 * the write order.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IOAuthInfoService extends IInterface {

    OAuthInfo getOAuthInfo(String clientId) throws RemoteException;

    Bundle getAccounts(String clientId) throws RemoteException;

    abstract class OAuthInfoStub extends Binder implements IOAuthInfoService {

        private static final String DESCRIPTOR = "ru.pelraro.mailapp.service.oauth.IOAuthInfoService";

        public OAuthInfoStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, so calls skip
         * marshalling; otherwise it wraps the binder in a proxy, and a null binder gives null.
         */
        public static IOAuthInfoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IOAuthInfoService) {
                return (IOAuthInfoService)iin;
            }
            return new OAuthInfoProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, so a caller can
                // verify which interface it reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getOAuthInfo: {
                    // Throws SecurityException if the incoming parcel does not start with the same
                    // descriptor token.
                    data.enforceInterface(DESCRIPTOR);
                    OAuthInfo result = this.getOAuthInfo(data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        // Presence flag: 1 means a parcelable follows and 0 means the method
                        // returned null; the proxy reads it before deciding whether to unparcel.
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = this.getAccounts(data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Codes outside this interface go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class OAuthInfoProxy implements IOAuthInfoService {
            private IBinder remote;

            OAuthInfoProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public OAuthInfo getOAuthInfo(String clientId) throws RemoteException {
                // Parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                OAuthInfo result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    // Flag 0 makes a blocking two-way call, so the reply is filled by the time
                    // transact returns.
                    remote.transact(TRANSACTION_getOAuthInfo, data, reply, 0);
                    // Rethrows an exception the stub wrote in place of the no-exception marker,
                    // before any result is read.
                    reply.readException();
                    int state = reply.readInt();
                    if (state != 0) {
                        // Reads the fields in the order OAuthInfo.writeToParcel wrote them on the
                        // service side.
                        result = OAuthInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bundle getAccounts(String clientId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    remote.transact(TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    int state = reply.readInt();
                    if (state != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * Both the stub and the proxy use these offsets from FIRST_CALL_TRANSACTION; changing one
         * side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_getOAuthInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getAccounts = (IBinder.FIRST_CALL_TRANSACTION + 1);

    }
}
