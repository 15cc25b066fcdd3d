/*
 * Stub registers itself under DESCRIPTOR, so asInterface can hand back the local object within one
 * process. Proxy only wraps a foreign IBinder and returns it from asBinder. Stub adds no
 * transactions of its own, so only Binder's built-in ones are answered.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A binder interface with no calls of its own: it only carries an object across processes.
 */
public interface IRemoteObject extends IInterface {

    abstract class Stub extends Binder implements IRemoteObject {
        public static final String DESCRIPTOR = "remote.IRemoteObject";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy for it. */
        public static IRemoteObject asInterface(IBinder binder) {
            // A null binder maps to null instead of to a proxy around nothing.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds only objects attached with DESCRIPTOR in this process;
            // anything else gets a Proxy.
            if (local instanceof IRemoteObject) {
                return (IRemoteObject) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IRemoteObject {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
