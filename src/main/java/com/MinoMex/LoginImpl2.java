/*
 * Signs in to the second server in two chained requests. getCode asks for a verification code for
 * a value and decrypts it with AESOperator, then passes the code to login, with the same value
 * sent as mac. login stores the returned token through HawkUtil.setToken2. Both requests run on
 * the activity's schedulers. Every failure goes through onFail, including an exception thrown
 * while a reply is handled; onFail logs it, toasts it if wanted and forwards it to the caller's
 * callback.
 */
package com.MinoMex;

import android.text.TextUtils;
import android.util.Log;

import com.MinoMex.api.AuthInfoApi;
import com.MinoMex.api.RequestCallBackStr;
import com.MinoMex.http2.Httpbuild2;
import com.alibaba.fastjson.JSONObject;
import com.tornelio.plugin.ActivityBase;
import com.tornelio.plugin.questionSuper.util.HawkUtil;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * LoginImpl's counterpart for the second server: code for the phone's MAC, then login, token2
 * stored. The optional callback gets the login's result.
 */
public class LoginImpl2 {
    ActivityBase activity;
    private boolean isShowTip;

    public LoginImpl2(ActivityBase activity, boolean isShowTip) {
        this.activity = activity;
        this.isShowTip = isShowTip;
    }

    /**
     * The phone's own MAC: wlan0 first, else the first up non-loopback interface that has one;
     * "" when none.
     */
    public static String getMac() {
        // A non-empty answer from WifiUtil is returned as is; the interface scan below runs only
        // when it is empty.
        String mac = WifiUtil.getNewMac();
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] macBytes = nif.getHardwareAddress();
                if (nif.isUp() && !nif.isLoopback() && macBytes != null && macBytes.length > 0) {
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two lower-case hex digits and a colon, so bytes
                        // 0x0A,0xFF give "0a:ff:". The substring below drops the trailing colon.
                        res1.append(String.format("%02x:", b));
                    }
                    return res1.substring(0, res1.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void getCode(String type, final String value, final RequestCallBackStr<JSONObject> callBack) {
        Httpbuild2.httpBuild.createApi(AuthInfoApi.class)
                .getCodeMessage(type, value)
                .compose(activity.<JSONObject>applySchedulers())
                .subscribe(new RequestCallBackStr<JSONObject>() {
                    @Override
                    public void success(JSONObject joData, String s) throws Exception {
                        String decrypt = AESOperator.getInstance().decrypt(joData.getString("verificationCode"));
                        // 去掉首尾各一个字符
                        if (TextUtils.isEmpty(decrypt) || decrypt.length() <= 2) {
                            fail("-1", "empty verificationCode");
                            return;
                        }
                        // The decrypted text "x1234y" gives the code "1234". The value the code
                        // was requested for is sent again as mac.
                        login(value, decrypt.substring(1, decrypt.length() - 1), callBack);
                    }

                    @Override
                    public void fail(String code, String message) {
                        onFail(code, message, callBack);
                    }
                });
    }

    private void login(String mac, String code, final RequestCallBackStr<JSONObject> callBack) {
        Httpbuild2.httpBuild.createApi(AuthInfoApi.class)
                .login(code, mac)
                .compose(activity.<JSONObject>applySchedulers())
                .subscribe(new RequestCallBackStr<JSONObject>() {
                    @Override
                    public void success(JSONObject joData, String s) throws Exception {
                        // The token is stored before the caller's callback runs, so the callback
                        // can already use it.
                        HawkUtil.setToken2(joData.getString("token"));
                        if (callBack != null) {
                            callBack.success(joData, s);
                        }
                    }

                    @Override
                    public void fail(String code, String message) {
                        onFail(code, message, callBack);
                    }
                });
    }

    private void onFail(String code, String message, RequestCallBackStr<JSONObject> callBack) {
        // Every failure is logged. The toast appears only when the instance was built with
        // isShowTip, and the callback may be null.
        Log.e("LoginImpl2", code + " " + message);
        if (isShowTip) {
            RxActivityTool.toast(activity, message);
        }
        if (callBack != null) {
            callBack.fail(code, message);
        }
    }
}
