/*
 * Finds several cameras on the network and switches among them. otherDriveScan broadcasts a start
 * request over UDP and collects every reply into the dev_info map until 500 ms pass with no reply.
 * The other methods read that map's keys as an ordered list of IP strings: setBirdTube moves
 * Configs.udpConnectIp to the next entry, and getBirdTubeSat reports the position of the current
 * one. Callers are expected to scan before switching, because an empty or one-entry map leaves the
 * selection unchanged.
 */
package com.tornelio.libbb;

import com.tornelio.plugin.dataConfig.Configs;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BebirdTubeEx extends BebirdTube {
	/**
	 * Set to true by StreamSelf when a multi-device scan begins, and set back to false once a
	 * switch is attempted or the scan finds fewer than two devices.
	 */
	static boolean scaning;
	/**
	 * Position in getBirdUdpIpList of the device chosen by the last switch.
	 */
	static int ipIndex;

	public static boolean isScaning() {
		return BebirdTubeEx.scaning;
	}

	public static void setScaning(boolean saning) {
		BebirdTubeEx.scaning = saning;
	}

	public BebirdTubeEx(InputStream in) {
		super(in);
	}

	public static Map<InetAddress, String> otherDriveScan(int UDP_REC_SEND_PORT) {
		byte[] buf = new byte[CHUNK_MAX_LENGTH];
		DatagramSocket socket = null;
		try {
			DatagramPacket r_packet = new DatagramPacket(buf, buf.length);
			socket = new DatagramSocket();
			// The receive loop below has no exit of its own. It ends when receive throws
			// SocketTimeoutException, an IOException, after 500 ms without a reply, so the catch
			// block is the normal way out.
			socket.setSoTimeout(500);// 设置超时为500毫秒
			socket.setBroadcast(true);
			DatagramPacket s_packet = new DatagramPacket(BK_START_CONF, BK_START_CONF.length, InetAddress.getByName(getBroadcastIP()), UDP_REC_SEND_PORT);
			socket.send(s_packet);
			// 一直接收应答，直到超时抛出异常
			while (true) {
				socket.receive(r_packet);
				// With several responders, this ends up holding the address of the last one heard.
				Configs.bebirdIP = r_packet.getAddress().getHostAddress();
				// Replies are added to dev_info and the map is not cleared, so devices found by
				// earlier scans stay in the result.
				dev_info.put(r_packet.getAddress(), new String(buf, 0, r_packet.getLength(), "UTF-8"));
			}

		} catch (IOException ex) {
			// A failed send also lands here, and the map returned is then whatever it held before.
			System.out.println(ex);
			if (socket != null) {
				socket.close();
			}
		}
		return dev_info;
	}

	/**
	 * Builds the list in the map's key-set iteration order, so index positions stay consistent
	 * only while dev_info is unchanged.
	 */
	public static List getBirdUdpIpList() { // 获取所有udp连接的ip地址
		List<String> bbiidIp = new ArrayList();
		Iterator<InetAddress> idIp = dev_info.keySet().iterator();
		while (idIp.hasNext()) {
			bbiidIp.add(idIp.next().getHostAddress());
		}
		return bbiidIp;
	}

	private static void setBirdTube(String ip) { // 设置其中一个Bebird的ip地址
		Configs.udpConnectIp = ip;
		// Marks the stream as no longer connected.
		StreamSelf.updConnected = false;
	}
	/**
	 * Steps from the camera in use (Configs.udpConnectIp) to the next one cyclically: with 3
	 * devices it goes 0, 1, 2, 0. With one device or none nothing changes.
	 */
	public static void setBirdTube() { // 在多个Bebird之间轮流切换
		setScaning(false);
		if (getBirdUdpIpList().size() > 1) {
			// If the current IP is not in the list, indexOf gives -1 and the increment gives 0, so
			// the first device is picked.
			ipIndex = getBirdUdpIpList().indexOf(Configs.udpConnectIp);
			if (++ipIndex == getBirdUdpIpList().size()) {
				ipIndex = 0;
			}
			setBirdTube(getBirdUdpIpList().get(ipIndex).toString());
		}
	}

	/**
	 * If the current IP is not in the list, indexOf gives -1 and the result is "0".
	 */
	public static String getBirdTubeSat() { // 获取当前连接的设备序号
		// One-based for display: the camera in use at index 0 is shown as "1".
		return (String.valueOf(getBirdUdpIpList().indexOf(Configs.udpConnectIp) + 1));
	}
}
