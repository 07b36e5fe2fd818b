package com.comm;

/**
 * Base of the result callbacks: subclasses override onCallback to handle a delivered result;
 * without an override the result is only logged.
 */
public class HttpResult {

    /**
     * jr must not be null. Its fields are read directly.
     */
    public void onCallback(JsonResult jr) {
        LogHelper.i("HttpResult", "status=" + jr.status + " data=" + jr.data + " " + jr.summary);
    }
}
