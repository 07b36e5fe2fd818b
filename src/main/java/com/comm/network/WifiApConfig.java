/*
 * Starts a Wi-Fi hotspot through the hidden WifiManager.setWifiApEnabled method, reached by
 * reflection, and keeps its SSID, password and state in static fields shared by every caller.
 * OpenAp records the name and password and turns any running hotspot off; CheckEnableWifiAp then
 * turns it on and caches the outcome in WifiStatusflag. createRandom supplies a password when none
 * has been given.
 */
package com.comm.network;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.comm.LogHelper;
import com.comm.NetWorkHelper;

import java.lang.reflect.Method;
import java.security.SecureRandom;

public class WifiApConfig {
	
	/**
	 * 0 after OpenAp or a failed start, and 10 after a successful one; any value above 1 makes
	 * CheckEnableWifiAp skip the start.
	 */
	public static int WifiStatusflag = 0;//wifihotspot switch status
    public static String WifiName = "hotspot_high";//wifihotspot ssid;
    public static String WifiPasswd = "";//wifihotspot password; OpenAp makes a random one while it is empty
    
	//+++++++++++++++++++++++wifi热点++++++++++++++++++++++++++++++++++++++++++++++++++++
    public static void OpenAp(String name, String passwd) {
        try {
        	WifiName = name;
        	// An empty password keeps the one already stored; only the first open with no password
        	// generates an 8-digit one, and later empty calls reuse it.
        	if(passwd==null || passwd.isEmpty())
			{
				if(WifiPasswd.isEmpty())
				{
					WifiPasswd = createRandom(true, 8);
				}
			}
        	else
        	{
        		WifiPasswd = passwd;
        	}
        	NetWorkHelper.checkWifiManager();
            WifiStatusflag = 0;
            setWifiApDisEnabled();
            CheckEnableWifiAp();
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }

    public static int CheckEnableWifiAp() {
        // Once a start has succeeded, the cached 10 is returned without touching the hotspot;
        // OpenAp resets the flag to 0 to force a new attempt.
        if (WifiStatusflag > 1) {
            return WifiStatusflag;
        }
        if (NetWorkHelper.checkWifiManager() == null) {
            return 0;
        }
        if (setWifiApEnabled()) {
            WifiStatusflag = 10;
        } else {
            WifiStatusflag = 0;
        }
        return WifiStatusflag;
    }

    /**
     * Wi-Fi开启热点
     */
    public static boolean setWifiApEnabled() {
        return setWifiApEnabled(true);
    }

    /**
     * With disablewifi set, client Wi-Fi is switched off before the hotspot call. Any reflection
     * failure, such as the method being absent, is caught and false is returned.
     */
    public static boolean setWifiApEnabled(boolean disablewifi) {
        Boolean bret = false;
        //Disable wifi first, when it is on.
        if (disablewifi && NetWorkHelper.mWifiMangaer.isWifiEnabled()) {
            NetWorkHelper.mWifiMangaer.setWifiEnabled(false);
        }

        try {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = WifiName;
            config.preSharedKey = WifiPasswd;
            config.allowedKeyManagement.set(4);// WPA2_PSK
            Method method = NetWorkHelper.mWifiMangaer.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            bret = (Boolean) method.invoke(NetWorkHelper.mWifiMangaer, config, true);
            Log.d("-------", "开启是否成功:" + bret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bret;
    }

    /**
     * wifi关闭热点
     */
    public static boolean setWifiApDisEnabled() {
    	// Passes a fresh, empty configuration with the false flag; the result is logged and
    	// returned, and false is returned on any exception.
    	WifiConfiguration config = new WifiConfiguration();
        boolean enable = false;
        try {
            Method method = NetWorkHelper.mWifiMangaer.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            enable = (Boolean) method.invoke(NetWorkHelper.mWifiMangaer, config, false);
            if (enable) {
                Log.v("TorneLio", "热点已关闭");
            } else {
                Log.v("TorneLio", "关闭热点失败");
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
            Log.v("TorneLio", "关闭热点失败");
        }
        return enable;
    }

    //生成随机密码，至少包含两个数字
    public static String createRandom(boolean numberFlag, int length) {
		String retStr = "";
		String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
		int len = strTable.length();
		SecureRandom random = new SecureRandom();
		boolean retry = true;
		do {
			retStr = "";
			int count = 0;
			for (int i = 0; i < length; i++) {
				double dblR = random.nextDouble() * len;
				int intR = (int) Math.floor(dblR);
				char c = strTable.charAt(intR);
				if (('0' <= c) && (c <= '9')) {
					count++;
				}
				retStr += strTable.charAt(intR);
			}
			if (count >= 2) {
				retry = false;
			}
		} while (retry);	
		return retStr;
	}
    
}
