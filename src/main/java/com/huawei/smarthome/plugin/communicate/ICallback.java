package com.huawei.smarthome.plugin.communicate;

/**
 * Result of a request to the host (HostRemoteControlManager): a code, a message and the data,
 * which may be null.
 */
public interface ICallback {
    void onSuccess(int code, String message, String data);

    /**
     * The code and message on failure are the host's own.
     */
    void onFailure(int code, String message, String data);
}
