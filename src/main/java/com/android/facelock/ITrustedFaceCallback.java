/*
 * Binder interface for reporting face recognition results across processes. A receiver extends
 * Stub and implements frameProcessed and processingComplete, while a sender gets a Proxy from
 * asInterface. The Proxy writes the interface token and arguments into a Parcel and sends one-way
 * transactions; Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the implementation.
 */
package com.android.facelock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback for feedback about faces being recognized.
 */
public interface ITrustedFaceCallback extends IInterface {
    abstract class Stub extends Binder implements ITrustedFaceCallback {
        /**
         * Interface token written by Proxy and checked by enforceInterface; both sides must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.android.facelock.ITrustedFaceCallback";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must match on both sides.
         */
        static final int TRANSACTION_frameProcessed = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_processingComplete = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process, which skips
         * parceling, and otherwise wraps the remote binder in a Proxy; null gives null.
         */
        public static ITrustedFaceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITrustedFaceCallback) {
                return (ITrustedFaceCallback) iin;
            }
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_frameProcessed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
                    // true. Reads must follow the write order, int then float.
                    boolean authenticated = (data.readInt() != 0);
                    float recognitionScore = data.readFloat();
                    frameProcessed(authenticated, recognitionScore);
                    return true;
                }
                case TRANSACTION_processingComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    processingComplete();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITrustedFaceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void frameProcessed(boolean authenticated, float recognitionScore)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(authenticated ? 1 : 0);
                    _data.writeFloat(recognitionScore);
                    // FLAG_ONEWAY returns without waiting for the receiver, so there is no reply
                    // parcel and no exception from the receiver comes back to the caller.
                    mRemote.transact(Stub.TRANSACTION_frameProcessed, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // Parcels come from a pool, so each one is recycled after the send, even when
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void processingComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_processingComplete, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Reports the evaluation of a single frame.
     *
     * @param authenticated whether the face is recognized or not
     * @param recognitionScore the recognition score of the frame
     */
    void frameProcessed(boolean authenticated, float recognitionScore) throws RemoteException;

    /**
     * Signals that this session is done processing.
     */
    void processingComplete() throws RemoteException;
}
