/*
 * Static helpers that read the current Wi-Fi SSID and BSSID, the wlan0 hardware address, a device
 * identifier and connectivity state from Android system services. The product check runs through
 * startWithBebird: getWifiName filters the SSID through it directly, and getIsConnectProduct feeds
 * it the unfiltered name from getWifiNameDirect. Most methods check for null or catch failures and
 * fall back to an empty string, null or false instead of throwing.
 */
package com.MinoMex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tornelio.plugin.dataConfig.Configs;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class WifiUtil {

    //是否连接产品，显示
    public static final String PRODUCT_SIGN = "bebird";
    public static final String PRODUCT_SIGN_UNKOWN = "unknown";
    /**
     * Prefixes that mark a product network; matching is case-sensitive, which is why two
     * capitalisations of some names are listed.
     */
    public static final String[] PRODUCT_SIGN_S= {"bebird","spade","Spade","isee","iSEE","weiview","refilled"};



    /**
     * Returns the SSID without quotes only when it starts with a product prefix; an empty SSID,
     * one containing "unknown" (Android reports "<unknown ssid>" when the name is withheld from
     * the app), or any other network yields an empty string.
     */
    public static String getWifiName(Context context) {
        WifiManager  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
        } else {
            ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
            // Android wraps UTF-8 SSIDs in double quotes, so a reported "\"spade_01\"" becomes
            // spade_01.
            if (! TextUtils.isEmpty(ssid) && ssid.contains("\"")){
                ssid = wifiInfo.getSSID().replaceAll("\"", "");
            }
        }

        if (TextUtils.isEmpty(ssid) || ssid.contains(PRODUCT_SIGN_UNKOWN))
            return "";
        // Repeated so that the pre-KitKat branch, which does not strip quotes, also ends up
        // unquoted before the prefix check.
        ssid = ssid.replaceAll("\"", "");
        return startWithBebird(ssid)?ssid:"";
    }

    /**
     * Unlike getWifiName, returns any SSID, not just product ones, with quotes and angle brackets
     * removed, so "<unknown ssid>" comes back as "unknown ssid"; any exception yields an empty
     * string.
     */
    public static String getWifiNameDirect(Context context){
        try {
            String ssid = "" ;
            WifiManager  wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return "";
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
            } else {
                ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
                if (!TextUtils.isEmpty(ssid) && ssid.contains("\"")) {
                    ssid = wifiInfo.getSSID().replaceAll("\"", "");
                }
            }

            if (!TextUtils.isEmpty(ssid) && (ssid.contains("<") || ssid.contains(">"))) {
                ssid = ssid.replaceAll("<", "");
                ssid = ssid.replaceAll(">", "");
            }
            return ssid;
        }catch (Exception e){
            return "";
        }
    }
    public static String getConnectedBebirdName(){
        return  "";
    }

    public static boolean getIsConnectProduct(Context context){
        // An unknown SSID arrives here as "unknown ssid", which matches no prefix, so the result
        // is false.
        String ssid = getWifiNameDirect(context);
        if(startWithBebird(ssid)){
            return true ;
        }else{
            return false;
        }
    }
    public static boolean startWithBebird(String ssid)
    {
        // Null or empty gives false; otherwise any matching prefix returns true, e.g. "iSEE_42"
        // matches "iSEE" but "ISEE_42" matches none.
        if(TextUtils.isEmpty(ssid))
            return false;
        for(int i=0 ;i<PRODUCT_SIGN_S.length ;i++) {
            if (ssid.startsWith(PRODUCT_SIGN_S[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取已连接Wi-Fi的MAC地址
     */
    public static String getConnectedWifiMacAddress(Context context) {
        // Stays null unless the connected BSSID also appears in the latest scan results; any
        // exception, such as from a null BSSID, is swallowed and null is returned.
        String mac = null;
        try {
            WifiManager wifiSystemService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if(wifiSystemService!=null){
                List<ScanResult> scanResults = wifiSystemService.getScanResults();
                WifiInfo connectionInfo = wifiSystemService.getConnectionInfo();
                if(scanResults!=null&&connectionInfo!=null){
                    for(int i=0;i<scanResults.size();i++){
                        ScanResult scanResult = scanResults.get(i);
                        if(connectionInfo.getBSSID().equals(scanResult.BSSID)){
                            mac = scanResult.BSSID;
                        }
                    }
                }
            }

        } catch (Exception e) {

        }

        return mac;
    }

    public static String getNewMac() {
        try {
            List<NetworkInterface> all
                    = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the wlan0 interface is examined; if none exists the loop ends and null is
                // returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two uppercase hex digits, treating a negative byte
                    // as unsigned, so 10 gives "0A:" and -1 gives "FF:"; the trailing colon is
                    // removed below.
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.e("NewMac", "MAC地址：" + res1.toString());
                // Empty string here, versus null for a missing interface, missing address or
                // exception; a real address is returned in lowercase.
                if (res1.toString().equals("02:00:00:00:00:00")) {
                    //是这串数据就獲取不到MAC
                    return "";
                } else {
                    return res1.toString().toLowerCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取串号
    public static String getUuid(Context context) {
        String uuid = "";
        StringBuilder deviceId = new StringBuilder();
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The result is "imei" followed by ANDROID_ID; when ANDROID_ID is empty,
            // Configs.driveInfo.getSerialNO() is returned instead, and an exception leaves the
            // empty string.
            if (!TextUtils.isEmpty(id)) {
                deviceId.append("imei").append(id);
            } else {
                return Configs.driveInfo.getSerialNO();
            }
            uuid = deviceId.toString();
        } catch (Exception e) {
            Log.e("WifiUtil", e.getMessage());
        }
        return uuid;
    }


    public static boolean isInterNetAvable(Context context)
    {
        // A null context gives false; otherwise the result is true as soon as any network of any
        // type reports CONNECTED.
        if(context==null){
            return false;
        }
        boolean isAvlable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm!=null){
            NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if(allNetworkInfo!=null&&allNetworkInfo.length>0){
                for(NetworkInfo netInfo : allNetworkInfo){
                    if(netInfo.getState()== NetworkInfo.State.CONNECTED){
                        isAvlable = true;
                        break;
                    }
                }
            }
        }
        return isAvlable ;

    }

    public static boolean isWifiAvable(Context context)
    {
        boolean isAvailable = false;

        if(context!=null){
            ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reads only the Wi-Fi network's isAvailable flag, which does not require it to be
            // connected; a null context or missing Wi-Fi info gives false.
            NetworkInfo info=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(info!=null){
                isAvailable=info.isAvailable();
            }
        }

        return isAvailable ;
    }
}
