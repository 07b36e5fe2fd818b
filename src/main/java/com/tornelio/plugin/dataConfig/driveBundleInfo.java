/*
 * Keeps a launching Intent's extras in a static Bundle and reads typed values from it by key, with
 * the String constants naming the expected extra keys. initBundel must run before the getLife
 * getters, because they read the stored bundle directly. getMapBundel instead takes an Intent
 * argument and turns its extras into a map of strings.
 */
package com.tornelio.plugin.dataConfig;

import android.content.Intent;
import android.os.Bundle;

import java.io.IOError;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class driveBundleInfo {
    public static final String accessId = "accessId";
    public static final String hasDeviceNewVersionBoolean = "hasDeviceNewVersion";
    public static final String deviceId = "deviceId";
    public static final String deviceName = "deviceName";
    public static final String deviceRoomName = "deviceRoomName";
    /**
     * The only mutable value among these fields; the others are fixed key names.
     */
    public static String deviceRoomNameVal = "";
    public static final String roomList =  "roomList";
    public static final String fromSystemUiBoolean =  "fromSystemUi";
    public static final String devMac = "devMac";// 设备MAC地址
    public static final String sdkVersion = "sdkVersion";// 插件SDK版本号
    /**
     * Shared by the getters below; null until initBundel runs, and still null afterwards when the
     * intent had no extras.
     */
    static Bundle bundle;

    public static Bundle getBundle() {
        return bundle;
    }

    public static void initBundel(Intent intent){
        bundle = intent.getExtras();
        // An intent without extras leaves bundle null, and the getters then have nothing to read.
        if(bundle==null){
            return;
        }
        try {
            System.out.println(bundle.getString(accessId));

        } catch (IOError e) {
            e.printStackTrace();
        }
    }
    public static String  getLifeStringFromBundle(String KEY_NAME){
        return   bundle.getString(KEY_NAME);
    }
    public static String[]  getLifeStringArrayFromBundle(String KEY_NAME){
        return   bundle.getStringArray(KEY_NAME);
    }
    public static boolean  getLifeBooleanFromBundle(String KEY_NAME){
        // Following Bundle's default, an absent key gives false.
        return   bundle.getBoolean(KEY_NAME);
    }


    public static Map<String, String> getMapBundel(Intent intent) {
        Map<String, String> map = new HashMap<String, String>();
        // The intent must carry extras, since the loop reads them without a null check.
        Bundle extras = intent.getExtras();
        // Copies the extras into a string map. "fromSystemUi" is always stored as "false" whatever
        // its value, and roomList as its room names, e.g. "[Living room, Kitchen]".
        for (String key : extras.keySet()) {
            if ("fromSystemUi".equals(key))
                map.put(key, "false");
            else if(roomList.equals(key))
                map.put(key, Arrays.toString(extras.getStringArray(key)));
            else
                map.put(key, extras.getString(key));
        }

        return map;
    }




}
