/*
 * Thin static wrappers over android.util.Log that swallow any exception thrown while logging, plus
 * helpers that append timestamped messages to a file on external storage and copy logcat output
 * into another file on a background thread. printStackTrace keeps lastPrintTime between calls to
 * throttle stack traces, and e(TAG, Exception) falls back to it when the exception carries no
 * message.
 */
package com.comm;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LogHelper {

	public static void i(String TAG, String message) {
		try {
			Log.i(TAG, message);
		} catch (Exception ex) {
		}
	}

	public static void i(String TAG, String message, Exception ex) {
		try {
			Log.i(TAG, message, ex);
		} catch (Exception ex2) {
		}
	}

	public static void w(String TAG, String messge) {
		try {
			Log.w(TAG, messge);
		} catch (Exception ex) {
		}
	}

	public static void e(String TAG, String messge) {
		try {
			Log.e(TAG, messge);
		} catch (Exception ex) {
		}
	}

	/**
	 * Logs the exception's message when it has one; a null exception or a null message goes to
	 * printStackTrace instead, so that output is throttled.
	 */
	public static void e(String TAG, Exception exx) {
		try {
			String messge = null;
			if (exx != null)
				messge = exx.getMessage();
			if (messge != null) {
				Log.e(TAG, messge);
			} else {
				printStackTrace(exx);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * When true, printLog and printLogToFile add the current time to each message.
	 */
	private static boolean logTime = true;

	public static void printLog(String para) {
		String diy = "BdSpeech";
		if (logTime)
			Log.i(diy, para + "  ;time=" + DateTimeHelper.getSysDate());
		else
			Log.i(diy, para);

	}
	public static void v(String para,String info) {
		String diy = "BdSpeech";
		Log.v( diy,para +":"+ info);
	}

	public static void printStackTrace(Exception e) {
		try {
			long time = DateTimeHelper.getSysTime();
			// at most one stack trace per second
			if (time - lastPrintTime > 1000) {
				Log.e("LOG", Log.getStackTraceString(e));
				lastPrintTime = time;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Updated only when a trace is actually printed, so suppressed traces do not extend the
	 * one-second quiet window.
	 */
	private static long lastPrintTime;
	
	/**
	 * Appends the message, a CRLF and a formatted timestamp to a fixed path; any failure is
	 * silently dropped.
	 */
	public static void printLogToFile(String para) {
		try {
			if (logTime) {
				para += "\r\ntime="
						+ DateTimeHelper.getFormat("yyyy-MM-dd HH:mm:ss", null);
			}
			FileHelper.appendFile("/sdcard/Log.txt", para + "\r\n");

		} catch (Exception e) {
		}
	}
    
	public static void saveLogcat() {
		
		try {
			// Starts a logcat child process whose standard output is drained by the thread below.
			Process logcatProcess = Runtime.getRuntime().exec("logcat");
			final InputStream logcatStream = logcatProcess.getInputStream();
			new Thread(){
				@Override
				public void run() {
					int read = 0;
					byte[] buff = new byte[1024];
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream("/sdcard/writelog.txt");
						// Copies in chunks of up to 1024 bytes until logcat's output ends (read
						// returns -1), flushing each chunk so the file stays current while logcat
						// keeps running.
						while (true) {
							read = logcatStream.read(buff);
							if (-1 == read) {
								break;
							}
							fos.write(buff, 0, read);
							fos.flush();
						}
					} catch (Exception e) {
						Log.d("writelog", "read logcat process failed. message: " + e.getMessage());
					} finally {
						if (null != fos) {
							try {
								fos.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}.start(); 
		} catch (Exception e) {
			Log.d("writelog", "open logcat process failed. message: " + e.getMessage());
		}
		
	}

}
