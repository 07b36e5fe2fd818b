/*
 * Defines the reply channel for remote-control calls: onSuccess and onFailure, each carrying an
 * int code and two strings. HostRemoteControlManager.call creates a Stub that wraps the caller's
 * ICallback; the service side receives it as a Proxy and uses it to report the result.
 * Stub.onTransact maps code 1 to onSuccess and code 2 to onFailure, reading int, string and string
 * in the order Proxy writes them. Proxy calls block, so the reporting side waits until the
 * receiving process has run its handler.
 */
package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteControlCallback extends IInterface {
    void onFailure(int code, String message, String result) throws RemoteException;

    void onSuccess(int code, String message, String result) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteControlCallback {
        /**
         * Code 2 for onFailure even though it is declared first; the numbers, not the declaration
         * order, must match on both sides.
         */
        static final int TRANSACTION_onFailure = 2;
        static final int TRANSACTION_onSuccess = 1;
        /**
         * Used as the token in every request and as the key for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IRemoteControlCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the Stub itself is returned, so onSuccess and onFailure run directly
         * on the calling thread without marshalling.
         */
        public static IRemoteControlCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IRemoteControlCallback)) {
                return new Proxy(binder);
            }
            return (IRemoteControlCallback) localInterface;
        }

        public static boolean setDefaultImpl(IRemoteControlCallback iRemoteControlCallback) {
            // A second call throws even with a null argument; a first call with null returns false
            // and sets nothing.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iRemoteControlCallback == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iRemoteControlCallback;
                return true;
            }
        }

        public static IRemoteControlCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1, 2 and INTERFACE_TRANSACTION go to Binder.onTransact.
            if (code != TRANSACTION_onSuccess) {
                if (code != TRANSACTION_onFailure) {
                    if (code == INTERFACE_TRANSACTION) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
                // Throws SecurityException when the sender's token does not match DESCRIPTOR,
                // before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // Reads code, message, then result; this order must match the writes in
                // Proxy.onFailure.
                onFailure(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onSuccess(data.readInt(), data.readString(), data.readString());
            // Written after onSuccess returns, so the sender stays blocked for the whole handler.
            reply.writeNoException();
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteControlCallback {
            /**
             * Static, so one default is shared by all callback proxies in the process.
             */
            public static IRemoteControlCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(int code, String message, String result) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    // Fields are written as code, message, result; onTransact reads them back in
                    // exactly this order.
                    request.writeInt(code);
                    request.writeString(message);
                    request.writeString(result);
                    // Flag 0 waits for the reply; with transact returning false and no default
                    // set, readException runs on the empty reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onSuccess, request, response, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess(code, message, result);
                        return;
                    }
                    // Rethrows an exception recorded by the receiving side; after writeNoException
                    // it returns normally.
                    response.readException();
                } finally {
                    // Recycled in finally so that a throwing transact still returns both parcels
                    // to the pool.
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public void onFailure(int code, String message, String result) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeInt(code);
                    request.writeString(message);
                    request.writeString(result);
                    // Same order and blocking behaviour as onSuccess, but with transaction code 2.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onFailure, request, response, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFailure(code, message, result);
                        return;
                    }
                    response.readException();
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * Both callbacks are ignored and asBinder returns null, so nothing is ever reported through
     * this object.
     */
    class Default implements IRemoteControlCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onFailure(int code, String message, String result) throws RemoteException {
        }

        @Override
        public void onSuccess(int code, String message, String result) throws RemoteException {
        }
    }
}
