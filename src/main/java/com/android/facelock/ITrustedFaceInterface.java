/*
 * Declares a three-call binder interface together with its hand-written marshalling. Stub is the
 * service-side Binder: it unpacks incoming transactions and dispatches them to the abstract
 * methods. Proxy is the client-side wrapper: it packs each call into a Parcel and sends it through
 * the remote IBinder. asInterface picks the side a caller gets, returning the local object when
 * the binder lives in this process and a Proxy otherwise. Every transaction starts with the
 * interface token, which the Stub checks before reading anything. The two callback calls then
 * carry one strong binder, and start carries nothing.
 */
package com.android.facelock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface TrustedFaceService returns from onBind.
 */
public interface ITrustedFaceInterface extends IInterface {
    /**
     * Codes and parcel field order are read positionally, so Stub and Proxy must keep them
     * identical.
     */
    abstract class Stub extends Binder implements ITrustedFaceInterface {
        /**
         * The same string is the token written at the head of each transaction and the key that
         * attachInterface and queryLocalInterface match on, so Stub and Proxy must agree on it.
         */
        private static final String DESCRIPTOR = "com.android.facelock.ITrustedFaceInterface";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION because lower codes belong to system
         * transactions such as INTERFACE_TRANSACTION, handled in onTransact.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns this
            // instead of null; that is what lets asInterface skip the Proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITrustedFaceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A caller in the same process gets the local object back.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITrustedFaceInterface) {
                return (ITrustedFaceInterface) iin;
            }
            // A remote binder, or a local one registered under another descriptor, gets a Proxy,
            // and its calls go through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without reading the data parcel.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    // enforceInterface throws SecurityException when the token the caller wrote
                    // does not match, so a parcel meant for another interface is rejected before
                    // any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    // Writes the no-exception marker that the Proxy's readException expects to
                    // find first in the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel becomes a null callback through asInterface, so
                    // implementations receive null when the caller passed null.
                    registerCallback(
                            ITrustedFaceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(
                            ITrustedFaceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder, which handles the remaining system
            // transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrustedFaceInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void start() throws RemoteException {
                // start sends only the interface token; transact skips the binder field for this
                // code, so the null argument is never read.
                transact(Stub.TRANSACTION_start, null);
            }

            @Override
            public void registerCallback(ITrustedFaceCallback callback) throws RemoteException {
                transact(Stub.TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(ITrustedFaceCallback callback)
                    throws RemoteException {
                transact(Stub.TRANSACTION_unregisterCallback, callback);
            }

            /**
             * Every call waits for the reply, which rethrows an exception from the service side.
             */
            private void transact(int code, ITrustedFaceCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the callback calls carry a binder; writing one for start would add a
                    // field the Stub never reads.
                    if (code != Stub.TRANSACTION_start) {
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Flags 0 make the call synchronous, so the reply is filled in before
                    // readException looks at it.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the Stub side wrote into the reply; after
                    // writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and go back in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Lets the service hand one more frame to face processing.
     */
    void start() throws RemoteException;

    /**
     * Implementations can receive null here, because onTransact passes whatever asInterface makes
     * of the binder read from the parcel.
     */
    void registerCallback(ITrustedFaceCallback callback) throws RemoteException;

    void unregisterCallback(ITrustedFaceCallback callback) throws RemoteException;
}
