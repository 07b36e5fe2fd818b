/*
 * Holds plugin-wide state in static fields and saves a few settings to config.ini under the app's
 * external cache directory through IniHelper. initConfig must run first: it stores the Context and
 * Handler, then initSystemData builds sdcard_cache_path, loads the saved settings and starts
 * PluginRemoteControlService on a new thread. The later getters and setters build their file path
 * from sdcard_cache_path and use mContext, so they depend on that setup. formatDriveInfomation
 * fills the shared driveInfo from a device's JSON reply, and setWifiInfo fills wifiConfigs from
 * the current Wi-Fi connection.
 */
package com.tornelio.plugin.dataConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.tornelio.tornelioService.PluginRemoteControlService;
import com.tornelio.libbb.StreamSelf;
import com.tornelio.plugin.R;
import com.comm.IniHelper;
import com.comm.JSONHelper;
import com.comm.LogHelper;
import com.comm.SysSetting;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Configs {
    /**
     * Both are loaded from config.ini at startup; setplacemenID changes the fields and the file
     * together.
     */
    public static String placemenID = "", placemenName = "";
    /**
     * Absolute external cache path with a trailing separator; every config.ini path is this value
     * plus "config.ini", and it is assigned only in initSystemData.
     */
    public static String sdcard_cache_path;
    /**
     * lockSwch is false only when the stored beep_lock value is empty or "0"; any other value
     * turns it on.
     */
    public static boolean swch, lockSwch, isAppExit;
    /**
     * Holds the last value read by getServerStatus; setServerStatus writes the file without
     * updating this field.
     */
    public static String stopServerSwitch;

    public static String driveName;
public static boolean  isStyleLight = true;
    public static String firmwareNewVersion = "";

    //设备信息
    public static driveInformation driveInfo = new driveInformation();
    //wifi信息
    public static wifiInfomation wifiConfigs = new wifiInfomation();
    /**
     * MAC of the last device that formatDriveInfomation recorded, reloaded from config.ini by
     * initSystemData.
     */
    public static String DriveMac = "";
    public static Resources.Theme theme;

    public static List<String> selectedPhotoList = new ArrayList<>();//存放本地的bebird路径
    private static Handler mHandler;
    public static String firmwareNewSize;
    private final static int REQUEST_CODE_ADDRESS = 100;

    /**
     * Set by initConfig and used by nearly every method here, including the background service
     * start.
     */
    public static Context mContext;
    public static StreamSelf mStreamSelf;
    private static Intent PluginRemoteControlIntent;

    public static String udpConnectIp = "";//记录bebird的IP
    public static String bebirdIP = "";

    /**
     * Comma-separated list taken from the system property "plugin.update", or from the built-in
     * default when that property is unset, split into one entry per URL.
     */
    public static String[] UpdataApkUrl = System.getProperty("plugin.update", "http://203.0.113.1:8008/,http://203.0.113.2:8008/").split(",");
    public static String downloadUrl = "";
    public static int downloadSpeed;

    private static String Tag = "Configs";

    //初始化手机信息文件
    public static void initMobileInfo() {
        //获取手机信息
        mobileInfortiom.mobileInfor = SysSetting.getDeviceInfo().toString();
        mobileInfortiom.setMobileJsonObject(mobileInfortiom.mobileInfor);

    }

    public static void initConfig(Context mContext, Handler mHandler) {

        Configs.mContext = mContext;
        Configs.mHandler = mHandler;
        initSystemData();

    }

    public static void initSystemData() {
        // The separator appended here lets every later call name the file as sdcard_cache_path +
        // "config.ini".
        sdcard_cache_path = mContext.getExternalCacheDir().getAbsolutePath() + File.separator;
        String beep = IniHelper.getConfig(sdcard_cache_path + "config.ini", "beep_lock", "settings");
        // For example, a stored "1" sets lockSwch true, while "0" or an empty value sets it false.
        if ("".equals(beep) || "0".equals(beep)) {
            lockSwch = false;
        } else {
            lockSwch = true;
        }

        driveName = IniHelper.getConfig(sdcard_cache_path + "config.ini", "driveName", "setting");
        // With no saved name, the app name from resources is used and written back through
        // setDriveName, so the next start reads it from the file.
        if (driveName.isEmpty()) {
            driveName = mContext.getResources().getString(R.string.app_name);
            setDriveName(driveName);
        }

        placemenID = IniHelper.getConfig(sdcard_cache_path + "config.ini", "placemenID", "setting");
        placemenName = IniHelper.getConfig(sdcard_cache_path + "config.ini", "placemenName", "setting");

        DriveMac = IniHelper.getConfig(sdcard_cache_path + "config.ini", "DriveMac", "setting");

        // The service starts only after the saved settings are in the static fields.
        iniPluginRemoteCntrolServer();

    }

    public static void stopPluginRemoteServer() {
        Log.i(Tag, "停止华为服务");
        mContext.stopService(new Intent(mContext, PluginRemoteControlService.class));
    }

    /**
     * 开启服务
     */
    private static void iniPluginRemoteCntrolServer() {
        // The intent is assigned on this background thread; stopPluginRemoteServer names the
        // service itself, so it does not wait for this one.
        new Thread(new Runnable() {
            public void run() {
                //启动华为插件服务
                PluginRemoteControlIntent = new Intent(mContext, PluginRemoteControlService.class);
                mContext.startService(PluginRemoteControlIntent);
            }
        }).start();
    }

    /*
     * 获取服务开关状态
     * */
    public static String getServerStatus() {
        // Reads the file on every call rather than trusting the cached field, then stores the
        // result in it.
        stopServerSwitch = IniHelper.getConfig(sdcard_cache_path + "config.ini", "stopServerSwitch", "setting");
        return stopServerSwitch;
    }

    /*
     * 设置服务开关状态
     * */
    public static void setServerStatus(String status) {
        // Only the file changes here; stopServerSwitch keeps its old value until getServerStatus
        // runs again.
        IniHelper.setConfig(sdcard_cache_path + "config.ini", "stopServerSwitch", status, "setting");
    }

    /*
     * 设置华为网关ID
     * */
    public static void setplacemenID(String id, String name) {
        // Memory and file are updated together so the values match what initSystemData loads on
        // the next start.
        placemenID = id;
        placemenName = name;
        IniHelper.setConfig(sdcard_cache_path + "config.ini", "placemenID", placemenID, "setting");
        IniHelper.setConfig(sdcard_cache_path + "config.ini", "placemenName", placemenName, "setting");
    }

    /*
     * 设置bebird名称
     * */
    public static void setDriveName(String driveNameValue) {
        driveName = driveNameValue;
        IniHelper.setConfig(sdcard_cache_path + "config.ini", "driveName", driveNameValue, "setting");
    }

    //格式化bebird信息
    public static void formatDriveInfomation(Map map) {

        // Only the first non-null value in the map's iteration order is parsed; the InetAddress
        // keys are ignored.
        JSONObject jsonBody = JSONHelper.ToJSONObject(getFirstOrNull(map));
        // getString throws JSONException at the first missing key, so fields set before it keep
        // their new values, later ones keep their old values, and the MAC is not saved to
        // config.ini.
        try {
            driveInfo.setCompanyName(jsonBody.getString("brand"));
            driveInfo.setMAC(jsonBody.getString("macid"));
            driveInfo.setSerialNO(jsonBody.getString("uuid"));
            driveInfo.setDriveNO(jsonBody.getString("model"));
            // versionNO, wifi_mode, hardwareVersion and sdkVersion get fixed strings; only the
            // other fields come from the reply.
            driveInfo.setVersionNO("1.0.57");
            driveInfo.setHardwareSoftwareVersion(jsonBody.getString("firmware"));
            driveInfo.setSoc(jsonBody.getString("soc"));
            driveInfo.setWifi_mode("Wi-Fi");
            driveInfo.setHardwareVersion("1.0");
            driveInfo.setRandom_num(jsonBody.getString("random_num"));
            driveInfo.setSdkVersion("11.0.0.349(RTDL303)");
            //已使用的bebird信息
            IniHelper.setConfig(sdcard_cache_path + "config.ini", "DriveMac", driveInfo.getMAC(), "setting");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //格式化Wifi信息
    public static void setWifiInfo(Activity mActivity) {

        // When Wi-Fi is off it is switched on and the system Wi-Fi settings screen is opened, but
        // the method carries on at once and reads the current connection without waiting.
        WifiManager wM = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wM.isWifiEnabled()) {
            wM.setWifiEnabled(true);
            mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
        WifiInfo wifiInfo = wM.getConnectionInfo();
        if (wifiInfo != null) {
            wifiInfo.getSSID();

        }
        // The SSID comes from getWIFISSID, which picks its source by API level.
        String wifiName = getWIFISSID(mActivity);

        wifiConfigs.setWifiName(wifiName);
        // calculateSignalLevel sorts the RSSI into 5 levels, 0 to 4, stored as text; setRSSI keeps
        // the raw dBm value next to it.
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        wifiConfigs.setWifiStrength(String.valueOf(level));
        wifiConfigs.setRSSI(String.valueOf(wifiInfo.getRssi()));
        String ipAddressStr = intToIp(wifiInfo.getIpAddress());
        // A zero address is replaced with the localized unknown_wifi string.
        if ("0.0.0.0".equals(ipAddressStr)) {
            ipAddressStr = mContext.getString(R.string.unknown_wifi);
        }
        wifiConfigs.setIpAddress(ipAddressStr);
        wifiConfigs.setBSSID(wifiInfo.getBSSID());

    }

    //权限管理
    public static void checkPermissioin(Activity activity) {
        //如果SDK大于22,系统权限适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Java的权限键值列表
            int permissionStorage = ContextCompat.checkSelfPermission(Configs.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // This block runs only on API 23 (M) and above; on older versions the method does
            // nothing.
            int permissionRecord = ContextCompat.checkSelfPermission(Configs.mContext, Manifest.permission.RECORD_AUDIO);
            int permissionFineLocation = ContextCompat.checkSelfPermission(Configs.mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionStorage == PackageManager.PERMISSION_GRANTED) {
                LogHelper.printLog("WRITE_EXTERNAL_STORAGE授权成功");
            }
            if (permissionRecord == PackageManager.PERMISSION_GRANTED) {
                LogHelper.printLog("RECORD_AUDIO授权成功");
            }
            if (permissionFineLocation == PackageManager.PERMISSION_GRANTED) {
                LogHelper.printLog("ACCESS_FINE_LOCATION授权成功");
            }

            // If any one of the three is missing, all three are requested together under
            // REQUEST_CODE_ADDRESS (100); the answer arrives in the activity's
            // onRequestPermissionsResult, not here.
            if (permissionStorage == PackageManager.PERMISSION_GRANTED && permissionRecord == PackageManager.PERMISSION_GRANTED && permissionFineLocation == PackageManager.PERMISSION_GRANTED) {
                LogHelper.printLog("授权成功");
            } else {
                ActivityCompat.requestPermissions(activity
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION}
                        , REQUEST_CODE_ADDRESS);
            }
        }
    }

    public static String getWIFISSID(Activity mActivity) {
        String ssid = "unknown id";

        // The range check lets in only API 27, so the inner O_MR1 test always holds there; without
        // a connected network that has extra info, "unknown id" is returned with no WifiManager
        // fallback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // On 8.1 the SSID is read from the active network info
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {

                        // Strips the surrounding quotes, so "\"HomeNet\"" becomes HomeNet.
                        return networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
            return ssid;
        }

        WifiManager mWifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = mWifiManager.getConnectionInfo();

        // Below KitKat the SSID is returned unchanged; from KitKat on, every double quote is
        // removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return info.getSSID();
        } else {
            return info.getSSID().replace("\"", "");
        }
    }
    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
    /**
     * Returns the first non-null value in the map's iteration order and never returns null: an
     * empty map, or one with only null values, makes value.toString() throw NullPointerException,
     * so callers must pass at least one non-null value.
     */
    private static String getFirstOrNull(Map<InetAddress, String> map)
    {
        String value =null;

        for (Map.Entry<InetAddress, String> entry : map.entrySet())
        {
            value = entry.getValue();
            if (value != null)
            {
                break;
            }
        }
        return value.toString();
    }
}
