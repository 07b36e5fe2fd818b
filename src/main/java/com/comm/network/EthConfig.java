/*
 * Reads and changes the wired eth0 interface's addressing by combining Android secure settings,
 * system properties and shell commands run through SysSetting. getNetInfo merges DHCP properties,
 * ini values and stored static settings into a NetIpInfo. setNetStaticIp and the five-argument
 * setStaticIp persist the static mode and addresses in settings, while the six-argument
 * setStaticIp applies addresses to the live interface only. Both setStaticIp overloads share
 * saveStaticThd, a background thread that polls SysSetting.isDoingCmd and reports progress to the
 * caller's DataHandler, and each new call interrupts the previous thread. restartNet and
 * setEthernetEnable bring the interface down or up by command.
 */
package com.comm.network;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.comm.DataHandler;
import com.comm.IniHelper;
import com.comm.JsonResult;
import com.comm.LogHelper;
import com.comm.SysSetting;

import java.util.HashMap;

//以太网静态ip地址设置
public class EthConfig {
	private String TAG = "ETHIpConfig";
	private ContentResolver contentResolver;
	
    private final String ETHERNET_ON = "ethernet_on";//为1时，开启有线网；为0时，关闭有线网。
    /**
     * Holds "manual" or "dhcp"; isStatic treats any value other than "manual", or no value, as
     * DHCP.
     */
    private final String ETHERNET_MODE = "ethernet_mode";

    private final String ETHERNET_STATIC_IP    = "ethernet_ip";
    private final String ETHERNET_STATIC_GATEWAY = "ethernet_iproute";
    /**
     * The five-argument setStaticIp stores the prefix length 24 under this key, and
     * getNetInfo(true) reads the same key into netmask.
     */
    private final String ETHERNET_STATIC_NETMASK = "ethernet_prefixlength";
    private final String ETHERNET_STATIC_DNS1   = "ethernet_dns1";
    private final String ETHERNET_STATIC_DNS2   = "ethernet_dns2";

	public EthConfig(Context context) {
		super();
		contentResolver = context.getContentResolver();
	}
	
	public NetIpInfo getNetInfo(boolean oManual) {
		NetIpInfo info = new NetIpInfo();
		try {			
			info.isDhcp = !isStatic();
			HashMap<String, String> hashprop = SysSetting.getPropInfos("dhcp.eth0.ipaddress,dhcp.eth0.mask,dhcp.eth0.gateway,dhcp.eth0.dns1,dhcp.eth0.dns2");			
			if(hashprop!=null)
			{
				if(hashprop.containsKey("dhcp.eth0.ipaddress"))
					info.ip = hashprop.get("dhcp.eth0.ipaddress");
				if(hashprop.containsKey("dhcp.eth0.mask"))
					info.netmask = hashprop.get("dhcp.eth0.mask");
				if(hashprop.containsKey("dhcp.eth0.gateway"))
					info.gateway = hashprop.get("dhcp.eth0.gateway");
				if(hashprop.containsKey("dhcp.eth0.dns1"))
					info.dns = hashprop.get("dhcp.eth0.dns1");
				if(hashprop.containsKey("dhcp.eth0.dns2"))
					info.dns1 = hashprop.get("dhcp.eth0.dns2");
			}
			if(oManual)
			{
				String str_ip = IniHelper.getConfig("NetIp", "Network");
				String str_gateway = IniHelper.getConfig("NetGateway", "Network");
				String str_dns = IniHelper.getConfig("NetDns", "Network");
				String str_dns1 = IniHelper.getConfig("NetDns1", "Network");
				info.ip = checkEmptyNetIp(ETHERNET_STATIC_IP, str_ip.isEmpty()?info.ip:str_ip);
				info.gateway = checkEmptyNetIp(ETHERNET_STATIC_GATEWAY, str_gateway.isEmpty()?info.gateway:str_gateway);
				info.netmask = checkEmptyNetIp(ETHERNET_STATIC_NETMASK, info.netmask);
				info.dns = checkEmptyNetIp(ETHERNET_STATIC_DNS1, str_dns.isEmpty()?info.dns:str_dns);
				info.dns1 = checkEmptyNetIp(ETHERNET_STATIC_DNS2, str_dns1.isEmpty()?info.dns1:str_dns1);
			}
		} catch (Exception e) {
			// An exception part-way leaves the fields already filled and still goes on to the
			// cleanup below.
			e.printStackTrace();
		}
		
		if(info.ip==null || info.ip.equals("0.0.0.0"))
			info.ip = "";
		if(info.gateway==null || info.gateway.equals("0.0.0.0"))
			info.gateway = "";
		if(info.netmask==null || info.netmask.equals("0.0.0.0"))
			info.netmask = "";
		if(info.dns==null || info.dns.equals("0.0.0.0"))
			info.dns = "";
		if(info.dns1==null || info.dns1.equals("0.0.0.0"))
			info.dns1 = "";
		return info;
	}
	
	private String checkEmptyNetIp(String key,String value)
	{
		String ip = Settings.Secure.getString(contentResolver, key);
		if(ip==null || ip.equals("0.0.0.0"))
			ip = "";
		return ip.isEmpty()? value:ip;
	}
	
	//设置ip模式
	public void setNetStaticIp(boolean bStatic) 		
	{		
		int useStaticIp;
		// Writes two settings: secure ethernet_mode as "manual" or "dhcp", and system
		// ethernet_use_static_ip as 1 or 0. The interface itself is not touched here.
		String ipsetting = String.format("settings put secure %s %s", ETHERNET_MODE, bStatic?"manual":"dhcp");
		SysSetting.AdbCommand(ipsetting, null);
		useStaticIp = bStatic?1:0;
		ipsetting = String.format("settings put system ethernet_use_static_ip %d", useStaticIp);
		SysSetting.AdbCommand(ipsetting, null);
	} 
	
	//判断是否为手动设置
	public boolean isStatic() {		
    	try {
    		// A missing setting makes modeStr null; the resulting NullPointerException is caught
    		// and false is returned, so absence counts as DHCP.
    		String modeStr = Settings.Secure.getString(contentResolver, ETHERNET_MODE);
			return modeStr.equals("manual");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//重启网络
	public void restartNet() 		
	{
		// The down command runs on the calling thread and the up command follows on a new thread
		// after 400 ms, so restartNet returns before the interface is back.
		SysSetting.AdbCommand(" netcfg eth0 down", null);
		  //延时后在子线程中重新开启网卡
        new Thread(){
			public void run() {
				try {
					Thread.sleep(400);
					SysSetting.AdbCommand(" netcfg eth0 up", null);
					Log.i(TAG, "eth0 restart");
				} catch (Exception e) {
					LogHelper.printStackTrace(e);
				}
			}
		}.start();
	}
	
	
	private Thread saveStaticThd;
	//设置ip地址
	public void setStaticIp(final String staticIp ,
			final String staticNetmask,
			final String staticGateway,
			final String staticDns1,
			final String staticDns2,
			final DataHandler callback)
	{	
		// Each address is pasted into shell text, so any argument with characters other than hex
		// digits, dots and colons rejects the whole call with JsonResult(0, 0) before anything
		// runs.
		if(!isAddressArg(staticIp) || !isAddressArg(staticNetmask) || !isAddressArg(staticGateway)
				|| !isAddressArg(staticDns1) || !isAddressArg(staticDns2))
		{
			if(callback!=null)
				callback.Callback(new JsonResult(0, 0));
			return;
		}
		StringBuilder addIp = new StringBuilder();
		// Applies the addresses to the running interface and the DNS properties only; no setting
		// is stored, so isStatic and the stored values read by getNetInfo stay unchanged.
		addIp.append(String.format("ifconfig eth0  %s netmask  %s up\n", staticIp, staticNetmask));
		addIp.append(String.format("route add default gw %s dev eth0\n", staticGateway));
		addIp.append(String.format("setprop net.eth0.dns1 %s\n", staticDns1));
		addIp.append(String.format("setprop net.eth0.dns2 %s\n", staticDns2));
		SysSetting.RuntimeCommand(addIp.toString());			
			
		// Only the latest call's thread keeps reporting: interrupting an older one while it sleeps
		// throws InterruptedException, which sends JsonResult(0, 0) to that older callback.
		if(saveStaticThd!=null)
		{
			saveStaticThd.interrupt();
		}
		if(callback!=null)
			callback.isReCall = true;
		saveStaticThd = new Thread(){
			public void run() {
				try {
					// Reports JsonResult(1, 0) once per second while SysSetting.isDoingCmd stays
					// true, then JsonResult(1, 1) once it is false.
					while (SysSetting.isDoingCmd) {
						if(callback!=null)
							callback.Callback(new JsonResult(1, 0));
						Thread.sleep(1000);
					}		
					if(callback!=null)
						callback.Callback(new JsonResult(1, 1));
				} catch (Exception e) {
					if(callback!=null)
						callback.Callback(new JsonResult(0, 0));
				}
			}
		};
		saveStaticThd.start();
	}
	
	
	/**
	 * Persists a static configuration and restarts eth0 in one shell script: mode manual,
	 * ethernet_use_static_ip 1, the given addresses, then netcfg down, a one-second sleep and
	 * netcfg up. Unlike the six-argument overload it takes no netmask.
	 */
	public void setStaticIp(final String staticIp ,
			final String staticGateway,
			final String staticDns1,
			final String staticDns2,
			final DataHandler callback)
	{	
		if(!isAddressArg(staticIp) || !isAddressArg(staticGateway)
				|| !isAddressArg(staticDns1) || !isAddressArg(staticDns2))
		{
			if(callback!=null)
				callback.Callback(new JsonResult(0, 0));
			return;
		}
		StringBuilder addIp = new StringBuilder();
		addIp.append(String.format("settings put secure %s %s\n", ETHERNET_MODE, "manual"));
		addIp.append("settings put system ethernet_use_static_ip 1\n");
		// Empty or null fields are skipped and keep their stored value.
		if(staticIp != null && !staticIp.isEmpty())
			addIp.append(String.format("settings put secure %s %s\n", ETHERNET_STATIC_IP, staticIp));
		if(staticGateway != null && !staticGateway.isEmpty())
			addIp.append(String.format("settings put secure %s %s\n", ETHERNET_STATIC_GATEWAY, staticGateway));
		addIp.append(String.format("settings put secure %s %d\n", ETHERNET_STATIC_NETMASK, 24));
		if(staticDns1 != null && !staticDns1.isEmpty())
			addIp.append(String.format("settings put secure %s %s\n", ETHERNET_STATIC_DNS1, staticDns1));
		if(staticDns2 != null && !staticDns2.isEmpty())
			addIp.append(String.format("settings put secure %s %s\n", ETHERNET_STATIC_DNS2, staticDns2));
		addIp.append("netcfg eth0 down\n");
		addIp.append("sleep 1\n");	
		addIp.append("netcfg eth0 up\n");
		SysSetting.RuntimeCommand(addIp.toString());
		
		// Shares saveStaticThd with the other overload, so a call to either one interrupts a
		// progress thread started by the other.
		if(saveStaticThd!=null)
		{
			saveStaticThd.interrupt();
		}
		if(callback!=null)
			callback.isReCall = true;
		saveStaticThd = new Thread(){
			public void run() {
				try {
					while (SysSetting.isDoingCmd) {
						if(callback!=null)
							callback.Callback(new JsonResult(1, 0));
						Thread.sleep(1000);
					}		
					if(callback!=null)
						callback.Callback(new JsonResult(1, 1));
				} catch (Exception e) {
					if(callback!=null)
						callback.Callback(new JsonResult(0, 0));
				}
			}
		};
		saveStaticThd.start();
	}
	
	
	//地址参数只允许数字、十六进制字母、点和冒号
	private static boolean isAddressArg(String value)
	{
		return value == null || value.matches("[0-9A-Fa-f.:]*");
	}
	
    public boolean isEthernetEnable(){
    	
    	String value = Settings.Secure.getString(contentResolver, ETHERNET_ON);//读取系统的setting字段，返回值是字符“0”或“1”
    	boolean isEnable = value.equals("1");
    	Log.i(TAG, "isEthernetEnable:" + isEnable);
        return isEnable;
    }

    /**
     * Runs busybox ifconfig directly; the ethernet_on setting read by isEthernetEnable is not
     * written here.
     */
    public void setEthernetEnable(boolean bEnable){
    	Log.i(TAG, "setEthernetEnable:" + bEnable);
    	if(bEnable)
    		SysSetting.AdbCommand("busybox ifconfig eth0 up", null);
    	else
    		SysSetting.AdbCommand("busybox ifconfig eth0 down", null);
    }
}
