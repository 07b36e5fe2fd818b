/*
 * Defines a single-method binder contract, call, that carries an action string and a callback
 * binder between processes. Stub receives: onTransact checks the interface token, reads the string
 * and the callback binder in that order and invokes call. Proxy sends: it writes the same fields,
 * makes a blocking transaction with code 1 and rethrows any exception reported in the reply.
 * asInterface returns the local object in the same process and a Proxy otherwise. A static
 * default, set at most once, handles calls when transact returns false.
 */
package com.huawei.smarthome.plugin.communicate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPluginRemoteControlInterface extends IInterface {
    void call(String action, IRemoteControlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPluginRemoteControlInterface {
        /**
         * Must match on both sides; it is the only code, besides INTERFACE_TRANSACTION, that
         * onTransact handles itself.
         */
        static final int TRANSACTION_call = 1;
        private static final String DESCRIPTOR = "com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself within the same process, and otherwise
         * a new Proxy.
         */
        public static IPluginRemoteControlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IPluginRemoteControlInterface)) {
                return new Proxy(binder);
            }
            return (IPluginRemoteControlInterface) localInterface;
        }

        public static boolean setDefaultImpl(IPluginRemoteControlInterface iPluginRemoteControlInterface) {
            // Once a default is set, any later call throws, whatever the argument; a first call
            // with null returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iPluginRemoteControlInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iPluginRemoteControlInterface;
                return true;
            }
        }

        public static IPluginRemoteControlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_call) {
                // Answers a descriptor query with DESCRIPTOR so that a peer can check which
                // interface this binder implements.
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token written by the sender is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            call(data.readString(), IRemoteControlCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPluginRemoteControlInterface {
            /**
             * Static, so one default is shared by all proxies of this interface.
             */
            public static IPluginRemoteControlInterface sDefaultImpl;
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
                    // Blocks until the remote call returns; only when transact returns false and a
                    // default exists does the call go to that default instead.
                    if (!this.mRemote.transact(Stub.TRANSACTION_call, request, response, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().call(action, callback);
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
     * A do-nothing implementation whose asBinder returns null.
     */
    class Default implements IPluginRemoteControlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void call(String action, IRemoteControlCallback callback) throws RemoteException {
        }
    }
}
