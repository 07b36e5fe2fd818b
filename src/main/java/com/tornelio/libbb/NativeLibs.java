/*
 * Wraps the native BBCameraLibs library. Loading the class loads the library. Each instance owns
 * one native camera handle, created in the constructor and released by destroyCamera. Every
 * instance method checks for a zero handle, so calls made after destroyCamera, or after creation
 * returned 0, do nothing or return null, false or 0. The static natives take no handle: they send
 * board commands, read the remote battery and version, play back AVI files, and record AVI video
 * with audio.
 */
package com.tornelio.libbb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NativeLibs {
	static {
		System.loadLibrary("BBCameraLibs");
	}

	/**
	 * Handle returned by libBBCreateCamera. Zero means there is no camera, and every instance
	 * method checks for it.
	 */
	private long mNativePtr;
	/**
	 * Set to 1 by startPreview and back to 0 by stopPreview. destroyCamera reads it to decide
	 * whether to wait.
	 */
	private short mPreviewOn;

	public NativeLibs() {
		mNativePtr = 0L;
		mPreviewOn = 0;
		mNativePtr = libBBCreateCamera();
	}

	public void destroyCamera() {
		if (mNativePtr != 0) {
			// While the preview is on, this waits on the object's monitor until another thread
			// calls notify; an interrupt also ends the wait. Only then is the native camera
			// destroyed.
			if (mPreviewOn == 1) {
				synchronized(this) {
					try {
						this.wait();
					} catch (InterruptedException ie) {
					
					}
				}
			}
			libBBDestroyCamera(mNativePtr);
		}
		// Zeroing the handle makes every later instance call a no-op.
		mNativePtr = 0;
	}
	
	public boolean startPreview() {
		if (mNativePtr != 0) {
			// The native boolean result is ignored: true is returned whenever a handle exists.
			libBBStartPreview(mNativePtr);
			mPreviewOn = 1;
			return true;
		}
		else
			return false;
	}
	
	public void stopPreview() {
		if (mNativePtr != 0) {
			libBBStopPreview(mNativePtr);
			mPreviewOn = 0;
		}
	}
	
	public Bitmap getOneFrameBuffer() {
		if (mNativePtr != 0) {
			byte[]buffer =  libBBGetFrameBuffer(mNativePtr);
			if (buffer != null) {
				// The buffer holds encoded image bytes. If decoding fails, BitmapFactory returns
				// null, the same as when no frame is available.
				return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			}
			else
				return null;
		}
		else 
			return null;
	}
	
	/**
	 * StreamSelf multiplies this value by 57.29578, the number of degrees per radian, which
	 * suggests the native value is in radians.
	 */
	public float getFrameDegree() {
		if (mNativePtr != 0)
			return libBBGetFrameDegree(mNativePtr);
		else
			return 0;
	}
	
	private static native long libBBCreateCamera();
	private static native void libBBDestroyCamera(long ptr);
	private static native boolean libBBStartPreview(long ptr);
	private static native void libBBStopPreview(long ptr);
	private static native int libBBGetVideoFormat(long ptr);
	private static native byte[] libBBGetFrameBuffer(long ptr);
	private static native float libBBGetFrameDegree(long ptr);
	
	public native static byte[] libBBCmdGetBoardInfo();
	public native static int libBBCmdSetBoardInfo(byte[] data, int len);
	public native static int libBBCmdGetRemoteBattery();
	public native static int libBBCmdGetRemoteVersion();
	public native static int libBBCmdGetRemoteKey();
	public native static int libBBCmdSetTweezerStatus(int angle);
	public native static int libBBCmdSendUpdateFirmware(int index, int length, String path);
	
	public native static boolean libBBAVIOpen(String path);
	public native static byte[] libBBAVIGetFrameAtIndex(int index);
	public native static int libBBAVIGetTotalFrame();
	public native static byte[] libBBAVIGetFrameAtTime(double time);
	public native static double libBBAVIGetTotalTime();
	public native static byte[] libBBAVIGetVoiceAtTime(double time);
	public native static void libBBAVIClose();
	
	
	public native static boolean libBBAVIRecStart(String path);  
	public native static void libBBAVIRecAddData(byte[] buffer, int len);
	public native static void libBBAVIRecAddWav(byte[] buffer, int len);
	public native static void libBBAVIRecStop();
	public native static int libBBAVIRecGetTimestamp();
	
	public native static void libBBAVIRecSetParams(int width, int height, int fps);
	public native static void libBBAVIRecSetAudioParams(int sampleRate, int numChannels, int sampleBits);
	
}
