package com.MinoMex.api;

import com.alibaba.fastjson.JSONObject;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Reads the server's reply {"code","message","data"}: code "0" goes to success with data,
 * any other code, a transport error or an exception thrown by success goes to fail.
 */
public abstract class RequestCallBackStr<T> extends Subscriber<JSONObject> {

    public abstract void success(T data, String message) throws Exception;

    public abstract void fail(String code, String message);

    @Override
    public void onCompleted() {
        // 回复已在 onNext 中处理完
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        // HTTP errors report their status, such as "404". Other errors, timeouts included, report
        // "-1".
        if (e instanceof HttpException) {
            fail(String.valueOf(((HttpException) e).code()), e.getMessage());
        } else {
            fail("-1", e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(JSONObject reply) {
        // A reply without a code gives null, which is not "0", so it goes to fail.
        String code = reply.getString("code");
        String message = reply.getString("message");
        if (!"0".equals(code)) {
            // A refused reply never reaches success, even when it carries data.
            fail(code, message);
            return;
        }
        try {
            // gson 把 data 读成 Map，getJSONObject 转成 JSONObject
            success((T) reply.getJSONObject("data"), message);
        } catch (Exception e) {
            // The exception's message becomes fail's message, and it may be null.
            fail("-1", e.getMessage());
        }
    }
}
