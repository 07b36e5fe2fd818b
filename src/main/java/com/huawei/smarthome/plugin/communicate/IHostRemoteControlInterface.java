/*
 * Defines a binder contract with two methods, call and callV2, each taking an action string and a
 * callback binder. Stub is the receiving side: onTransact maps transaction code 1 to call and code
 * 2 to callV2, reading arguments in the order Proxy writes them. Proxy is the sending side: it
 * writes the interface token, action and callback binder into a Parcel, makes a blocking
 * transaction and rethrows any exception the remote side recorded. asInterface chooses between the
 * in-process object and a Proxy. A static default implementation, set at most once, takes over
 * when transact returns false.
 */
package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostRemoteControlInterface extends IInterface {
    void call(String action, IRemoteControlCallback callback) throws RemoteException;

    void callV2(String action, IRemoteControlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IHostRemoteControlInterface {
        /**
         * Both processes must use the same numbers, since only the code tells onTransact which
         * method to run.
         */
        static final int TRANSACTION_call = 1;
        static final int TRANSACTION_callV2 = 2;
        /**
         * Written as the interface token by Proxy and checked by enforceInterface; it is also the
         * key that queryLocalInterface looks up.
         */
        private static final String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IHostRemoteControlInterface";

        public Stub() {
            // Registers this object so that queryLocalInterface(DESCRIPTOR) on its own binder
            // returns it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHostRemoteControlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it is wrapped in a Proxy
            // that marshals every call.
            if (localInterface == null || !(localInterface instanceof IHostRemoteControlInterface)) {
                return new Proxy(binder);
            }
            return (IHostRemoteControlInterface) localInterface;
        }

        public static boolean setDefaultImpl(IHostRemoteControlInterface iHostRemoteControlInterface) {
            // Any existing default makes this throw, even for a null argument: setDefaultImpl(a)
            // returns true, then setDefaultImpl(null) throws.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iHostRemoteControlInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iHostRemoteControlInterface;
                return true;
            }
        }

        public static IHostRemoteControlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes other than 1, 2 and INTERFACE_TRANSACTION go to Binder.onTransact, which can
            // return false.
            if (code != TRANSACTION_call) {
                if (code != TRANSACTION_callV2) {
                    if (code == INTERFACE_TRANSACTION) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
                // Parcel.enforceInterface throws SecurityException when the caller's token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Reads the string, then the binder, matching Proxy's write order; a null binder
                // gives a null callback.
                callV2(data.readString(), IRemoteControlCallback.Stub.asInterface(data.readStrongBinder()));
                // Marks the reply as successful so that the caller's readException returns
                // normally.
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            call(data.readString(), IRemoteControlCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IHostRemoteControlInterface {
            /**
             * Static, so one default is shared by all proxies of this interface.
             */
            public static IHostRemoteControlInterface sDefaultImpl;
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
            public void call(String action, IRemoteControlCallback callback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(action);
                    request.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes the call block until the remote method returns; if transact
                    // returns false and no default is set, execution falls through to
                    // readException.
                    if (!this.mRemote.transact(Stub.TRANSACTION_call, request, response, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().call(action, callback);
                        return;
                    }
                    response.readException();
                } finally {
                    // In finally so both parcels go back to the pool even when transact or
                    // readException throws.
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public void callV2(String action, IRemoteControlCallback callback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(action);
                    request.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(Stub.TRANSACTION_callV2, request, response, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().callV2(action, callback);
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
     * Every method does nothing and asBinder returns null, so calls made on it have no effect.
     */
    class Default implements IHostRemoteControlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void call(String action, IRemoteControlCallback callback) throws RemoteException {
        }

        @Override
        public void callV2(String action, IRemoteControlCallback callback) throws RemoteException {
        }
    }
}
