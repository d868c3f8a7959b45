/*
 * Binder interface for a backup service: the Stub receives transactions, checks the interface
 * token, unmarshals arguments, calls backup, restore, getStatus or getErrorMessage, and writes a
 * reply that starts with the no-exception marker. Codes 1 to 4 map to those four methods in that
 * order; other codes go to the Binder superclass.
 */
package com.ixderia.binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ExtendedBackup extends IInterface {

    abstract class Stub extends Binder implements ExtendedBackup {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself for callers in the same process.
            this.attachInterface(this, "com.ixderia.binder.ExtendedBackupBinder");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    // Answers the interface query with the descriptor string that every call below
                    // enforces.
                    reply.writeString("com.ixderia.binder.ExtendedBackupBinder");
                    return true;
                }
                case 1: {
                    // Rejects a parcel whose leading interface token is not this descriptor by
                    // throwing SecurityException.
                    data.enforceInterface("com.ixderia.binder.ExtendedBackupBinder");
                    String arg0 = data.readString();
                    Bundle arg1;
                    // An int flag precedes the optional Bundle: 0 means null, anything else means
                    // a marshalled Bundle follows.
                    if (0 != data.readInt()) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    int _result = this.backup(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The Bundle is written back after the result with the same flag scheme, so
                    // the caller receives any changes backup made to it; the reply layout is
                    // exception marker, int result, flag, Bundle.
                    if (arg1 != null) {
                        reply.writeInt(1);
                        arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.ixderia.binder.ExtendedBackupBinder");
                    String _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.ixderia.binder.ExtendedBackupBinder");
                    String _result = this.getErrorMessage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.ixderia.binder.ExtendedBackupBinder");
                    String arg0 = data.readString();
                    Bundle arg1;
                    if (0 != data.readInt()) {
                        arg1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        arg1 = null;
                    }
                    int _result = this.restore(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    if (arg1 != null) {
                        reply.writeInt(1);
                        arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes fall to Binder's default handling, which serves the system's own codes
            // and returns false otherwise.
            return super.onTransact(code, data, reply, flags);
        }
    }

    int backup(String token, Bundle params) throws RemoteException;

    int restore(String token, Bundle params) throws RemoteException;

    String getStatus() throws RemoteException;

    String getErrorMessage() throws RemoteException;
}
