/*
 * Hands one JsonResult to onCallback, optionally racing it against a timeout thread. An object
 * built on the main thread posts delivery back to that thread; otherwise onCallback runs on
 * whichever thread calls Callback. SetTimeout starts a sleeper that feeds a timeout result into
 * Callback, and stat, checked under Callback's lock, decides whether later deliveries pass.
 * ReCallback reopens delivery when isReCall is set.
 */
package com.comm;

import android.os.Handler;
import android.os.Looper;

//数据回调函数类
public class DataHandler extends HttpResult {

    private Handler _handler;
    public int flag = 0;
    public Object eventobj;
    private Thread timethd;  //等待超时检测线程；
    public int timeout = 10000;
    public boolean isReCall = false;
    public int stat = 0;//回调状态，0：未回调；1：已回调；-1；已超时

    public DataHandler() {
        init();
    }

    public DataHandler(int flag) {
        init();
        this.flag = flag;
    }

    private void init() {
        try {
            // A handler exists only when construction happens on the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                _handler = new Handler();
            }
        } catch (Exception ex) {
        }
    }

    //等待超时检测
    public void SetTimeout(int value) {
        try {
            // Zero reuses the current timeout, 10000 ms by default; any value under 1000 ms,
            // including negatives, starts no timer.
            if (value == 0) {
                value = timeout;
            }
            if (value >= 1000) {
                // An earlier timer is interrupted so that only the newest can fire; its sleep
                // throws and the empty catch ends it quietly.
                if (timethd != null) {
                    timethd.interrupt();
                }
                timeout = value;
                timethd = new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(timeout);

                            JsonResult jr = new JsonResult();
                            jr.status = 0;
                            jr.summary = "request data is timeout";
                            Callback(jr);
                            LogHelper.i("DataHandler", jr.summary);
                            // Set after Callback returns. Callback interrupts this same thread,
                            // but no sleep follows, so the log line and the -1 still run.
                            stat = -1;
                        } catch (Exception ex) {

                        }
                    }
                };
                timethd.start();
            }
        } catch (Exception ex) {

        }
    }

    //回调方法
    public synchronized void Callback(final JsonResult jr) {
        // Only the first delivery while stat is 0 gets through; the timer's and a reply's calls
        // take turns. stat becomes 1 only when a timer was running; without a timer, later calls
        // are still delivered.
        if (stat == 0) {
            if (timethd != null) {
                timethd.interrupt();
                timethd = null;
                stat = 1;
            }
            if (_handler != null) {
                _handler.post(new Runnable() {
                    public void run() {
                        onCallback(jr);
                    }
                });
            } else {
                onCallback(jr);
            }

        }
    }

    /**
     * Forces stat back to 0 so Callback delivers again, even after a reply or a timeout.
     */
    public void ReCallback(JsonResult jr) {
        if (isReCall) {
            stat = 0;
            Callback(jr);
        }
    }
}
