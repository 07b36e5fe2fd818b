/*
 * Handles Wi-Fi addressing and saved networks. It reads static or DHCP addresses into NetIpInfo,
 * adds, removes and enables WifiManager network entries, and offers reflection helpers that write
 * IP assignment, address, gateway and DNS into a WifiConfiguration. wificonfigList caches the
 * saved networks: getWiFiConfiguration reloads it, getWifiConfiguration searches it and loads it
 * on first use, and AddWifiConfig reloads it after a successful add. All WifiManager calls go
 * through NetWorkHelper.mWifiMangaer.
 */
package com.comm.network;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.comm.LogHelper;
import com.comm.NetWorkHelper;
import com.comm.SysSetting;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//wifi ip地址及网络配置
@SuppressWarnings("unused")
public class WifiConfig {
	private String TAG = "WifiIpConfig";	
	private ContentResolver contentResolver;
	/**
	 * Snapshot of getConfiguredNetworks; it is null until first loaded and whenever that call
	 * returns null, and RemoveWifiConfig does not refresh it.
	 */
	private List<WifiConfiguration> wificonfigList = null;
	
	public WifiConfig(Context context) {
		super();
		contentResolver = context.getContentResolver();
	}

			
	public NetIpInfo getNetInfo() {
		NetIpInfo info = new NetIpInfo();
		try {
			// DHCP is assumed unless the system setting "wifi_use_static_ip" is non-zero; the
			// address itself is the string under "wifi_static_ip".
			info.isDhcp = 0 == Settings.System.getInt(contentResolver, "wifi_use_static_ip", 0);
			info.ip = Settings.System.getString(contentResolver, "wifi_static_ip");
			info.gateway = Settings.System.getString(contentResolver, "wifi_static_gateway");
			info.netmask = Settings.System.getString(contentResolver, "wifi_static_netmask");
			info.dns = Settings.System.getString(contentResolver, "wifi_static_dns1");
			info.dns1 = Settings.System.getString(contentResolver, "wifi_static_dns2");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Settings.System.getString gives null for absent keys. Those fields become empty strings,
		// except the first DNS, which falls back to 8.8.8.8.
		if (info.ip == null)
			info.ip = "";
		if (info.gateway == null)
			info.gateway = "";
		if (info.netmask == null)
			info.netmask = "";
		if (info.dns == null)
			info.dns = "8.8.8.8";
		if (info.dns1 == null)
			info.dns1 = "";
		return info;
	}
	
	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
    public void setIpAssignment(String assign, WifiConfiguration info)
    	        throws SecurityException, IllegalArgumentException, NoSuchFieldException,
    	        IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    	    // Below Lollipop nothing is changed. The assign string must equal a constant name of
    	    // the ipAssignment field's enum type, or Enum.valueOf throws IllegalArgumentException.
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    	    	Method method = info.getClass().getMethod("getIpConfiguration");
    	    	Object  config = method.invoke(info);
    	    	setEnumField(config, assign, "ipAssignment");
    	    }
    	}
    	 
    	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
        private void setIpAddress(InetAddress addr, int prefixLength, WifiConfiguration info)
    	        throws SecurityException, IllegalArgumentException,
    	 NoSuchFieldException, IllegalAccessException,NoSuchMethodException, ClassNotFoundException, InstantiationException, InvocationTargetException  {
    	    Object linkProperties = getField(info, "linkProperties");
    	    if(linkProperties == null)return;  
    	    Class laClass = Class.forName("android.net.LinkAddress");  
    	    Constructor laConstructor = laClass.getConstructor(new Class[]{InetAddress.class, int.class});  
    	    Object linkAddress = laConstructor.newInstance(addr, prefixLength);  
    	   
    	    ArrayList mLinkAddresses = (ArrayList)getDeclaredField(linkProperties, "mLinkAddresses");  
    	    mLinkAddresses.clear();  
    	    mLinkAddresses.add(linkAddress);  
    	}
    	 
        @SuppressWarnings({ "unused", "unchecked", "rawtypes" })
    	    private void setGateway(InetAddress gateway, WifiConfiguration info)
    	        throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException, 
    	        ClassNotFoundException, NoSuchMethodException, InstantiationException,
    	    InvocationTargetException{
    		Object linkProperties = getField(info, "linkProperties");
            if(linkProperties == null)return;  
            // Before Ice Cream Sandwich the gateway is not applied; otherwise the route list is
            // replaced by a single route built from the gateway address.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            	Class routeInfoClass = Class.forName("android.net.RouteInfo");  
            	Constructor routeInfoConstructor = routeInfoClass.getConstructor(new Class[]{InetAddress.class});  
            	Object routeInfo = routeInfoConstructor.newInstance(gateway);  
       
            	ArrayList mRoutes = (ArrayList)getDeclaredField(linkProperties, "mRoutes");  
            	mRoutes.clear();  
            	mRoutes.add(routeInfo); 
            }
    	}
    	@SuppressWarnings({ "unused", "unchecked" })
        	private void setDNS(InetAddress dns, WifiConfiguration info)
    	    throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
    	    Object linkProperties = getField(info, "linkProperties");
            if(linkProperties == null)return;  
            // Replaces every DNS server with the one given, so a second call drops the first
            // server rather than adding to it.
            ArrayList<InetAddress> mDnses = (ArrayList<InetAddress>)getDeclaredField(linkProperties, "mDnses");  
            mDnses.clear();
            mDnses.add(dns);  
    	}
    	
    	private Object getField(Object obj, String name)
    	        throws SecurityException, NoSuchFieldException,
    	            IllegalArgumentException, IllegalAccessException {
    	        // getField finds public fields, inherited ones included; getDeclaredField below
    	        // reaches non-public fields, but only those declared on the object's own runtime
    	        // class.
    	        Field f = obj.getClass().getField(name);
    	        return f.get(obj);
    	    }
    	   
    	private Object getDeclaredField(Object obj, String name)
    	        throws SecurityException, NoSuchFieldException,
    	        IllegalArgumentException, IllegalAccessException {
    	        Field f = obj.getClass().getDeclaredField(name);
    	        // setAccessible lets a non-public field be read; without it f.get throws
    	        // IllegalAccessException.
    	        f.setAccessible(true);
    	        return f.get(obj);
    	    }
    	 
    	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
    	    private void setEnumField(Object obj, String value, String name)
    	        throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
    	        Field f = obj.getClass().getField(name);
    	        // The enum type comes from the field's declared type, so value is matched against
    	        // that enum's constant names.
    	        f.set(obj, Enum.valueOf((Class)f.getType(), value));
    	}
	
	
	//添加wifi配置，返回networkId
	public int AddWifiConfig(ScanResult wifiinfo, String pwd)
	{
		int netID = 0;
		// Status -1 turns off status matching, so an existing entry is found by SSID alone; it is
		// removed and the removal saved before the new entry is added.
		WifiConfiguration wifiConfig = getWifiConfiguration(-1, wifiinfo.SSID);
		if(wifiConfig!=null)
		{
			NetWorkHelper.mWifiMangaer.removeNetwork(wifiConfig.networkId);
			NetWorkHelper.mWifiMangaer.saveConfiguration();
		}
		
	    Log.i("AddWifiConfig", wifiinfo.SSID);
	    WifiConfiguration config = new WifiConfiguration();
	    config.hiddenSSID = false;
	    // WifiManager keeps SSIDs wrapped in double quotes; getWifiConfiguration adds the same
	    // quotes when matching.
	    config.SSID = "\"" + wifiinfo.SSID + "\"";
	    config.status = WifiConfiguration.Status.ENABLED;
	    //以WEP加密的
	    if (wifiinfo.capabilities.contains("WEP"))
	    {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			
			config.wepTxKeyIndex = 0;
			// A key of 10, 26 or 58 hex digits is stored as given; any other key is text and gets
			// the quotes the PSK branch adds.
			config.wepKeys[0] = pwd.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? pwd : "\"" + pwd + "\"";
	    }
	    //以WPA加密的
	    //有密码的场景
	    else if (wifiinfo.capabilities.contains("PSK"))
	    {
	        //设置密码
	        config.preSharedKey = "\"" + pwd + "\"";	        
	    }
	    //以EAP加密的
	    else if (wifiinfo.capabilities.contains("EAP")) {
	        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
	        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	        
	        config.preSharedKey = "\"" + pwd + "\"";
	    }
	    //没有密码的场景
	    else
	    {
	        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	        // Open networks get no key management, no pre-shared key and an empty quoted WEP key.
	        config.preSharedKey = null;
	        
	        config.wepKeys[0]="\"\"";
	    	config.wepTxKeyIndex = 0;
	    }
	    // addNetwork returns -1 on failure, and that value is returned as is, with the cache
	    // untouched. On success, getWiFiConfiguration(0) is called only to reload the cache, and
	    // its result is ignored.
	    netID = NetWorkHelper.mWifiMangaer.addNetwork(config);
	    if(netID != -1)
	    {	        
			//刷新已保存的wifi配置列表
			getWiFiConfiguration(0);
			return netID;
	    }	    
	    return netID;
	}
	
	//去除已经保存的wifi配置
	public boolean RemoveWifiConfig(int netID)
	{
		boolean bret = false;		
	    try {
	    	// Any exception yields false. The saved configuration and wificonfigList are not
	    	// updated here.
	    	bret = NetWorkHelper.mWifiMangaer.removeNetwork(netID);
		} catch (Exception e) {
			LogHelper.printStackTrace(e);
		}
		return bret;
	}
	
	//连接wifi
	public boolean ConnectWifi(WifiConfiguration wifiConfig)
	{
		// Tries up to 10 times, half a second apart, while enableNetwork fails; the call after the
		// loop gives the result.
		int tries = 0;
		while(!NetWorkHelper.mWifiMangaer.enableNetwork(wifiConfig.networkId, true) && ++tries < 10)
		{
			Log.i("ConnectWifi", String.valueOf(wifiConfig.status));
			SystemClock.sleep(500);
		}
		// If enableNetwork keeps failing, the loop makes 10 calls with 9 half-second sleeps, about
		// 4.5 s, and this is the 11th call. After an earlier success, this call enables the
		// network a second time.
		return NetWorkHelper.mWifiMangaer.enableNetwork(wifiConfig.networkId, true);
	}
	
	public WifiConfiguration getWiFiConfiguration(int netId)
	{
		// Every call reloads the cache, even with a negative netId, which only reloads and returns
		// null.
		wificonfigList = NetWorkHelper.mWifiMangaer.getConfiguredNetworks();
		// null while Wi-Fi is off
		if(netId >= 0 && wificonfigList != null)
		{
			for(int i=0 ; i< wificonfigList.size(); i ++)
			{
				if(wificonfigList.get(i).networkId == netId)
				{
					return wificonfigList.get(i);
				}
			}
		}
		return null;
	}
	
	//获取ip，合并并返回
	public NetIpInfo GetNetInfo(boolean bDhcp) 
	{
		NetIpInfo info = new NetIpInfo();
		try {
			// isDhcp is taken from the argument rather than from any setting; the addresses come
			// from the dhcp.wlan0 properties.
			info.isDhcp = bDhcp;
			HashMap<String, String> hashprop = SysSetting.getPropInfos("dhcp.wlan0.ipaddress,dhcp.wlan0.mask,dhcp.wlan0.gateway,dhcp.wlan0.dns1,dhcp.wlan0.dns2");
			if(hashprop!=null)
			{
				if(hashprop.containsKey("dhcp.wlan0.ipaddress"))
					info.ip = hashprop.get("dhcp.wlan0.ipaddress");
				if(hashprop.containsKey("dhcp.wlan0.mask"))
					info.netmask = hashprop.get("dhcp.wlan0.mask");
				if(hashprop.containsKey("dhcp.wlan0.gateway"))
					info.gateway = hashprop.get("dhcp.wlan0.gateway");
				if(hashprop.containsKey("dhcp.wlan0.dns1"))
					info.dns = hashprop.get("dhcp.wlan0.dns1");
				if(hashprop.containsKey("dhcp.wlan0.dns2"))
					info.dns1 = hashprop.get("dhcp.wlan0.dns2");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(info.ip==null)
			info.ip = "";
		if(info.gateway==null)
			info.gateway= "";
		if(info.netmask==null)
			info.netmask = "";
		if(info.dns==null)
			info.dns = "8.8.8.8";
		if(info.dns1==null)
			info.dns1 = "";
		
		return info;
	} 
	
	/**
	 * Returns the first saved entry whose status equals status or whose SSID equals the quoted
	 * SSID; a negative status or a null SSID turns that test off. For example, status -1 and SSID
	 * Home match an entry stored as "Home" with quotes. With both tests off, null is returned.
	 */
	public WifiConfiguration getWifiConfiguration(int status, String SSID)
	{
		WifiConfiguration wifiConfig = null;
		// Loads the list only if it was never loaded or the last load returned null.
		if(wificonfigList==null)
			getWiFiConfiguration(0);
		if(SSID!=null)
		{
			SSID = "\"" + SSID + "\"";
		}
		if(wificonfigList!=null)
		{
			for(int i=0; i< wificonfigList.size(); i++)
			{
				WifiConfiguration config = wificonfigList.get(i);
				if(status>=0)
				{
					if(config.status == status)
					{
						wifiConfig = config;
						break;
					}
				}
				if(SSID!=null)
				{
					if(config.SSID!=null && config.SSID.equals(SSID) )
					{
						wifiConfig = config;
						break;
					}
				}
			}
		}
		return wifiConfig;
	}
	
}
