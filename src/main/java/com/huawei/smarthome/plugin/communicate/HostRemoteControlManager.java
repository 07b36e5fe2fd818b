/*
 * Keeps one process-wide manager that binds, by explicit class name in the given context's
 * package, to a service whose binder is wrapped as IHostRemoteControlInterface, and then forwards
 * action strings to it through callV2. Replies come back through an IRemoteControlCallback stub
 * and are passed on to the caller's ICallback. The callback given to bindRemoteService receives
 * connect and disconnect events from serviceConnection, while each call gets its own callback.
 * Until onServiceConnected has run, call can only report code 4000.
 */
package com.huawei.smarthome.plugin.communicate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class HostRemoteControlManager {
    /**
     * Only guards the first creation of instance; the later calls read the volatile field without
     * locking.
     */
    private static final Object lockObject = new Object();

    private static volatile HostRemoteControlManager instance;

    private static final String TAG = "RemoteControlManager";

    private static final String INTENT_SERVICE = "com.huawei.smarthome.plugin.communicate.HostRemoteControlService";

    /**
     * Status codes are passed as the code argument of ICallback; 4000 means both "not yet
     * connected" in call and "connection lost" in onServiceDisconnected.
     */
    private static final int AIDL_SERVICE_DISCONNECTED = 4000;

    private static final int AIDL_SERVICE_ONLINE = 4001;

    private static final int AIDL_SERVICE_EXCEPTION = 4002;

    private static final int AIDL_SERVICE_CONTEXT_NULL = 4004;

    private static final int AIDL_SERVICE_CONNECTED = 2000;

    /**
     * Replaced by every bindRemoteService that reaches bindService, including with null;
     * unbindRemoteService leaves it in place.
     */
    private ICallback callback;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or unbindRemoteService;
     * isBind and call both key off this field.
     */
    private IHostRemoteControlInterface iHostRemoteControlInterface;

    public static HostRemoteControlManager getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                if (instance == null) {
                    instance = new HostRemoteControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passes null, which also replaces any callback stored by an earlier bind.
     */
    public void bindRemoteService(Context context) {
        this.bindRemoteService(context, null);
    }

    public void bindRemoteService(Context context, ICallback iCallback) {
        if (context == null) {
            if (iCallback != null) {
                iCallback.onFailure(AIDL_SERVICE_CONTEXT_NULL, "Context Is Null", null);
            }
            return;
        }

        // Only a completed connection counts here, so while an earlier bind is still pending this
        // check passes and bindService runs again.
        if (this.iHostRemoteControlInterface != null) {
            if (iCallback != null) {
                iCallback.onFailure(AIDL_SERVICE_ONLINE, "Service Has Connected", null);
            }
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(context, INTENT_SERVICE);
        // Stored before bindService because onServiceConnected runs later, from the main thread,
        // and reads this field.
        this.callback = iCallback;
        // BIND_AUTO_CREATE starts the service if it is not running; the outcome arrives only
        // through serviceConnection.
        context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isBind() {
        return this.iHostRemoteControlInterface != null;
    }

    /**
     * Clears iHostRemoteControlInterface itself, since unbindService does not fire
     * onServiceDisconnected; a later bindRemoteService binds anew.
     */
    public void unbindRemoteService(Context context) {
        if (context == null) {
            return;
        }
        // Android throws IllegalArgumentException if serviceConnection is not currently bound
        // through this context.
        context.unbindService(serviceConnection);
        this.iHostRemoteControlInterface = null;
    }

    public void call(String action, ICallback iCallback) {
        // Read the field once so a concurrent disconnect cannot null it between check and use.
        IHostRemoteControlInterface hostInterface = this.iHostRemoteControlInterface;
        // With no connection, iCallback receives failure code 4000 at once and nothing is sent.
        if (hostInterface != null) {
            try {
                // The stub turns iCallback into a binder the remote side can call; when the
                // service is in another process, these methods run on a binder thread, not the
                // caller's thread.
                hostInterface.callV2(action, new IRemoteControlCallback.Stub() {
                    @Override
                    public void onSuccess(final int code, final String message, final String data) throws RemoteException {
                        if (iCallback != null) {
                            iCallback.onSuccess(code, message, data);
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String message, final String data) throws RemoteException {
                        if (iCallback != null) {
                            iCallback.onFailure(code, message, data);
                        }
                    }
                });
            } catch (RemoteException e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }

                // A dead remote process surfaces here as DeadObjectException, a subclass of
                // RemoteException, and is reported as 4002.
                if (iCallback != null) {
                    iCallback.onFailure(AIDL_SERVICE_EXCEPTION, "Service Api Exception", null);
                }
            }
        } else {
            if (iCallback != null) {
                iCallback.onFailure(AIDL_SERVICE_DISCONNECTED, "Service Disconnected", null);
            }
        }
    }

    /**
     * The same instance must be passed to bindService and unbindService for Android to match the
     * binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Gives the service object itself when it is in this process, otherwise a Proxy that
            // marshals each call.
            iHostRemoteControlInterface = IHostRemoteControlInterface.Stub.asInterface(service);
            if (callback != null) {
                callback.onSuccess(AIDL_SERVICE_CONNECTED, "Service Connected", null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service's process dies; the binding stays registered, so
            // onServiceConnected may fire again and restore the field.
            iHostRemoteControlInterface = null;

            if (callback != null) {
                callback.onFailure(AIDL_SERVICE_DISCONNECTED, "Service Disconnected", null);
            }

        }
    };
}
