/*
 * Holds process-wide network state in static fields and offers helpers to read interface addresses
 * and to start a WiFi hotspot. checkCfgInit lazily creates the WiFi and Ethernet config objects
 * and the WifiManager once Configs.mContext is set. getMACAddress and getIPAddress walk the
 * NetworkInterface list and match interfaces by name. OpenWifiAp loads the hotspot SSID and
 * password from config.ini on a background thread, or generates and stores them, before opening
 * the AP.
 */
package com.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.tornelio.plugin.dataConfig.Configs;
import com.comm.network.EthConfig;
import com.comm.network.WifiApConfig;
import com.comm.network.WifiConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NetWorkHelper {
    public static String currentSSID;
    public static long wifiConnectFlag = 0;
    public static long wifiScanFlag = 0;
    public static List<ScanResult> wifiList;
    public static String wifiSSID;
    public static String wifiPwd;
    /**
     * Cached by checkWifiManager and null until its first call.
     */
    public static WifiManager mWifiMangaer;
    public static EthConfig ethConfig;
    public static WifiConfig wifiConfig;
    private static boolean isscaning;
    private static BroadcastReceiver mBroadcastReceiver;
    private static Thread wifiThd;
    /**
     * Does nothing until Configs.mContext is set; repeated calls reuse the objects already
     * created.
     */
    public static void checkCfgInit() {
        if(null != Configs.mContext){
            if(null == wifiConfig){
                wifiConfig = new WifiConfig(Configs.mContext);
            }
            if(null == ethConfig){
                ethConfig = new EthConfig(Configs.mContext);
            }
            checkWifiManager();
        }
    }
    /**
     * Configs.mContext must be non-null on the first call; the manager is then cached and returned
     * on every later call.
     */
    public static WifiManager checkWifiManager(){
        if(null == mWifiMangaer){
            // 获取Wifi管理器
            mWifiMangaer = (WifiManager) Configs.mContext.getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiMangaer;
    }
    /**
     * 获取MAC地址
     *
     * @return
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // A null interfaceName accepts the first interface listed, so the result then
                // depends on enumeration order.
                if (interfaceName != null && (!intf.getName().equalsIgnoreCase(interfaceName)))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                // Returns at once on the first matching interface, so later interfaces with the
                // same name are never tried.
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                // Formats each byte as two upper-case hex digits plus ':', with negative bytes
                // shown unsigned; e.g. bytes 0x0A and 0xFF give "0A:FF:", and the trailing ':' is
                // removed below.
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }
    /**
     * 获取设备的IP地址，固有IPV4 或者IPV6
     *
     * @param useIPv4
     * @return
     */
    public static String getIPAddress(boolean useIPv4,String eth) {
        // Returns the first non-loopback address of the requested family from interfaces whose
        // display name equals eth exactly, or from any interface when eth is null; "" when none is
        // found or an error occurs.
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String n = intf.getDisplayName();
                if (eth != null && (n==null || ((!n.equals(eth)))))
                    continue;
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The family is judged from the text, since only IPv6 literals contain
                        // ':'.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // e.g. "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        return "";
    }

    /**
     * Returns 0 to 9999 inclusive; it supplies the number in the generated SSID.
     */
    public static int Random() {
        Random ra =new Random();
        return ra.nextInt(10000);
    }
    /**
     * Returns 0 to 89999 inclusive.
     */
    public static int Random2() {
        Random r=new SecureRandom();
        return r.nextInt(90000);
    }

    /**
     * 开启WiFi热点
     */
    public static void OpenWifiAp(final Handler m_handler) {
        // Returns at once; the work runs on a new thread after a one-second delay, and its
        // exceptions are only logged.
        try {
            new Thread(){
                public  void run(){
                    try {
                        Thread.sleep(1000);
                        //从文件中读取wifi
                        WifiApConfig.WifiName = IniHelper.getConfig(Configs.sdcard_cache_path + "config.ini", "DefultSSid", "AP");
                        WifiApConfig.WifiPasswd = IniHelper.getConfig(Configs.sdcard_cache_path + "config.ini", "DefultApPassword", "AP");
                        // If either stored value is empty, both the SSID and the password are
                        // regenerated and written back, so an existing password is replaced too.
                        if (WifiApConfig.WifiName.isEmpty() || WifiApConfig.WifiPasswd.isEmpty()) {
                            //生成默认wifi
                            String AP = String.format("tensorLED%d", Random());
                            String APpwd = WifiApConfig.createRandom(false, 8);
                            File cfgpath = new File(Configs.sdcard_cache_path);
                            // The cache directory must exist before setConfig writes config.ini
                            // into it.
                            if (!cfgpath.exists()) {
                                FileHelper.mkdir(Configs.sdcard_cache_path);
                            }
                            IniHelper.setConfig(Configs.sdcard_cache_path + "config.ini", "DefultSSid", AP, "AP");
                            WifiApConfig.WifiName = AP;
                            IniHelper.setConfig(Configs.sdcard_cache_path + "config.ini", "DefultApPassword", APpwd, "AP");
                            WifiApConfig.WifiPasswd = APpwd;
                        }
                        //启动wifi
                        WifiApConfig.OpenAp(WifiApConfig.WifiName, WifiApConfig.WifiPasswd);
                    }catch (Exception e){
                        LogHelper.printStackTrace(e);
                    }
                }
            }.start();
        }catch (Exception ex1){
            LogHelper.printStackTrace(ex1);
        }
    }

}
