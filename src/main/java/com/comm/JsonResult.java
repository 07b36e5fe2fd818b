/*
 * Mutable result passed to callbacks; the no-argument constructor gives a failure with data 0 and
 * an empty summary.
 */
package com.comm;

//回调结果：status 1 成功，0 失败；data 为附带的结果值
public class JsonResult {
    public int status;
    public int data;
    public String summary = "";

    public JsonResult() {
        this(0, 0);
    }

    public JsonResult(int status, int data) {
        this.status = status;
        this.data = data;
    }
}
