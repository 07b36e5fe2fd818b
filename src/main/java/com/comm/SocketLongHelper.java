package com.comm;

import android.os.Handler;
import android.os.Message;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps one connection open; a failed connect or disconnect posts message 2 to the handler and
 * starts a new connection attempt, after a failed connect one second later.
 */
public class SocketLongHelper {

	private static int Port;
	private static String hostIP;

	private static Handler mhandler;
	private static Socket socket;
	private OutputStream outputStream = null;
	private InputStream inputStream;
	Thread logSocket;
	public static int mobile_socket_msg_what = 6;

	public SocketLongHelper(Handler m_handler, String ip, int port) {
		Port = port;
		hostIP = ip;
		mhandler = m_handler;
		connectServer();
	}

	public void connectServer() {
		logSocket = new Thread() {
			public void run() {
				socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(hostIP, Port));
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
					if(socket.isConnected()){
						System.out.println("socket is connected");
					}
				} catch (Exception e) {
					try {
						Thread.sleep(1000);// 连接失败，等一秒再重连
					} catch (InterruptedException ie) {
						return;// disSocket has stopped this attempt and started the next one
					}
					disSocket();
					e.printStackTrace();
				}
			}
		};
		logSocket.start();
	}

	/**
	 * Waits in read for the first byte, then reads only what is available at that moment as one
	 * reply; the end of the stream (the peer closed) throws.
	 */
	public static void readStream(InputStream is) throws Exception {
		byte result[] = null;
		int size = 0;
		// wait until data is available
		int first = is.read();
		if (first == -1)
			throw new EOFException("socket closed by peer");
		size = is.available() + 1;
		result = new byte[size];
		result[0] = (byte) first;
		is.read(result, 1, size - 1);
		Message msg = mhandler.obtainMessage(mobile_socket_msg_what, new String(result));
		msg.sendToTarget();
	}

	/**
	 * Always sends message 2 and reconnects, even when no socket existed.
	 */
	private void disSocket() {
		if (socket != null) {
			try {
				LogHelper.printLog("断开输入输出流与关闭socket");
				outputStream.close();
				inputStream.close();
				socket.close();
				socket = null;
				if (!logSocket.isInterrupted())
					logSocket.interrupt();
			} catch (Exception e) {
				LogHelper.printLog("断开连接时发生错误");
			}
		}
		mhandler.sendEmptyMessage(2);
		connectServer();
	}

	/**
	 * After writing, blocks this thread waiting for the reply, which is posted with
	 * mobile_socket_msg_what.
	 */
	public void sendData(final String data) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
					if (outputStream != null && socket.isConnected()) {
						System.out.println("发送："+data);
						outputStream.write(data.getBytes());
						outputStream.flush();
						readStream(inputStream);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the connection broke: report it and connect again
					if (e instanceof IOException)
						disSocket();
				}
			}
		}.start();

	}

}
