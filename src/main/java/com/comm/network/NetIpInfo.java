/*
 * Plain holder of one interface's addressing; defaults describe eth0 under DHCP with netmask
 * 255.255.255.0.
 */
package com.comm.network;

public class NetIpInfo {
	public String netDeve = "eth0";
	public boolean isDhcp = true;
	public String ip = "";
	public String netmask = "255.255.255.0";
	public String gateway = "";
	public String dns = "";
	public String dns1 = "";
	
}
