/*
 * One-shot TCP client: connectServer opens a fresh connection on a background thread, reads until
 * the server closes the stream, and posts everything received to the handler as one String
 * message. Host, port, handler and the current socket are static, so all instances share them.
 * sendData reconnects, waits 200 ms for the connection, then writes the data.
 */
package com.comm;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketHelper {

	private static int Port;
	private static String hostIP;

	private static Handler mhandler;
	private static Socket socket;
	private OutputStream outputStream = null;
	private InputStream inputStream;
	Thread logSocket;
	/**
	 * The what code of the message posted by readStream, which handlers match on.
	 */
	public static int msg_what = 5;

	public SocketHelper(Handler m_handler, String ip, int port) {
		Port = port;
		hostIP = ip;
		mhandler = m_handler;
	}

	public void connectServer() {
		// Closes any previous connection first, so each call replaces the shared socket.
		disSocket();
		logSocket = new Thread() {
			public void run() {
				Socket mine = socket = new Socket();
				try {
					mine.connect(new InetSocketAddress(hostIP, Port));
					inputStream = mine.getInputStream();
					outputStream = mine.getOutputStream();
					readStream(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
					// A later connectServer has closed this socket already and may have made the next one.
					if (socket == mine)
						disSocket();
				}
			}
		};
		logSocket.start();// 开启线程连接服务器并读取数据
	}

	/**
	 * Blocks until the peer closes its side, then decodes the whole reply with the platform
	 * default charset; e.g. a server writing "ok" and closing yields one message whose obj is
	 * "ok".
	 */
	public static void readStream(InputStream is) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		is.close();
		String xmldata = new String(bout.toByteArray());
		Message msg = mhandler.obtainMessage(msg_what, xmldata);
		msg.sendToTarget();
	}

	private void disSocket() {
		if (socket != null) {
			try {
				System.out.println("断开输入输出流与关闭socket");
				outputStream.close();
				inputStream.close();
				socket.close();
				socket = null;
				// Closing the socket above is what makes the reader's blocking read fail; the
				// interrupt only sets the thread's flag.
				if (!logSocket.isInterrupted())
					logSocket.interrupt();
			} catch (Exception e) {
				System.out.println("断开连接时发生错误");
			}
		}
	}

	public void sendData(final String data) {
		connectServer();
		new Thread() {
			public void run() {
				try {
					// Gives the thread started by connectServer time to connect; if it has not
					// connected by then, nothing is sent and no error is reported.
					Thread.sleep(200);
					if (outputStream != null && socket.isConnected()) {
						outputStream.write(data.getBytes());
						outputStream.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

}
