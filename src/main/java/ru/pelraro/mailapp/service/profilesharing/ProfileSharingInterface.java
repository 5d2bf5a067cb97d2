/*
 * Declares the single remote call of a bound profile-sharing service, with a Binder stub that
 * serves it. A client sends FIRST_CALL_TRANSACTION with the descriptor written as its interface
 * token. The stub checks that token, runs getUserProfileData on the service side and writes the
 * resulting list into the reply.
 */
package ru.pelraro.mailapp.service.profilesharing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ProfileSharingInterface extends IInterface {

    public static abstract class Stub extends Binder implements ProfileSharingInterface {

        public Stub() {
            attachInterface(this, "ru.pelraro.mailapp.service.profilesharing.IProfileSharingService");
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString("ru.pelraro.mailapp.service.profilesharing.IProfileSharingService");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION:
                {
                    // Throws SecurityException unless the caller wrote this same descriptor as its
                    // interface token, so a mismatched call is rejected before anything runs.
                    data.enforceInterface("ru.pelraro.mailapp.service.profilesharing.IProfileSharingService");

                    final List<UserProfileData> _result = this.getUserProfileData();
                    // The no-exception marker must come before the list so the reader can check
                    // for an exception first.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            // Any other transaction code gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    List<UserProfileData> getUserProfileData() throws RemoteException;
}
