package com.tornelio.plugin.dataConfig;

import org.json.JSONException;
import org.json.JSONObject;

//手机信息（SysSetting.getDeviceInfo 的文本和解析后的JSON）
public class mobileInfortiom {
    /**
     * The parameter of setMobileJsonObject shadows this field, so that method leaves mobileInfor
     * as it was.
     */
    public static String mobileInfor = "";
    public static JSONObject mobileJsonObject = new JSONObject();

    /**
     * Keeps the parsed phone details; text that is not a JSON object leaves the previous ones.
     */
    public static void setMobileJsonObject(String mobileInfor) {
        try {
            mobileJsonObject = new JSONObject(mobileInfor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
