/*
 * Stub is the receiving side and Proxy the sending side of the single call, deliverResult. Both
 * use the same DESCRIPTOR and transaction code, and both lay out the parcel the same way:
 * interface token, result code, then a flag of 1 or 0, followed by the bundle only after a 1. A
 * result therefore travels from Proxy.deliverResult through transact into Stub.onTransact, which
 * calls the subclass's deliverResult.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a result callback: deliverResult hands a result code and data to the
 * receiver, in this process or another.
 */
public interface IResultReceiver extends IInterface {

    void deliverResult(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {
        /**
         * Proxy writes this string and onTransact checks it, so both sides must keep it identical;
         * enforceInterface throws on a mismatch.
         */
        public static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        public static final int TRANSACTION_deliverResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Attaching lets queryLocalInterface find this object within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_deliverResult) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                // The flag is read first, and the bundle is unparceled only after a 1, matching
                // the order in which Proxy writes.
                Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                deliverResult(resultCode, resultData);
                return true;
            }
            // Other codes, such as the interface-descriptor query, are left to Binder.
            return super.onTransact(code, data, reply, flags);
        }

        /** Sends deliverResult to a receiver in another process, one way. */
        public static class Proxy implements IResultReceiver {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void deliverResult(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with no reply parcel: transact returns without waiting for the
                    // receiver, and nothing the receiver throws comes back.
                    remote.transact(TRANSACTION_deliverResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
