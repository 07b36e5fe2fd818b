/*
 * Runs the live view of one camera, which is either a native camera (NativeLibs) or a UDP camera
 * (BebirdTube); when both exist, the native one is preferred. The constructor starts a background
 * scan on port 58090. The scan either creates a native camera, when the remote battery query does
 * not return -1, or connects to the first UDP device found on port 58080. startStream runs two
 * pool tasks: a frame loop that draws to the SurfaceView and serves photo and record requests, and
 * an angle loop that rotates the view. stopStream ends both loops by bumping streamId. Handler
 * message codes report events to the UI.
 */
package com.tornelio.libbb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.tornelio.plugin.dataConfig.Configs;
import com.config.Media;
import com.config.PathConfig;
import com.sydevo.SurfaceView;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StreamSelf {
    protected static final String TAG = "StreamSelf";
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 5;
    private static final int KEEP_ALIVE_TIME = 10;
    /**
     * The work queue is unbounded, so the pool never grows past its 3 core threads. Each started
     * stream holds two of those threads until it stops, and any further tasks wait in the queue.
     */
    protected static final ThreadPoolExecutor EXECUTER = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public NativeLibs mNativeLibs = null;
    public BebirdTube mBebirdTube = null;
    static boolean updConnected = false;
    /**
     * Reassigned by scans running on pool threads.
     */
    private Map<InetAddress, String> mBebirdList = new HashMap<InetAddress, String>();
    /**
     * Makes startStream run once. Only stopStream clears it.
     */
    private boolean isRunning = false;
    // Each stopStream starts a new stream id, so the frame and angle loops of an earlier start end.
    private volatile int streamId = 0;
    /**
     * Set by takePhoto. The frame loop saves the next frame that arrives and then clears it.
     */
    private boolean isNeedTakePhoto = false;
    /**
     * A record request. The frame loop turns it into isRecording on the next frame.
     */
    private boolean isNeedRecord = false;
    private boolean isRecording = false;
    private boolean isNewFrame = false;
    /**
     * Cached result. On the UDP path getBatteryVoltage returns the value stored by its previous
     * call.
     */
    private int voltage = 0;
    private int noBitmap = 0;
    private byte[] recordData = null;
    private Bitmap recordBmp = null;
    private Media mMedia;
    private SurfaceView mSurfaceView;
    private Handler mHandler;
    private static String videoPath;
    private Context ctx;

    public StreamSelf(Context context, SurfaceView sv, final Handler handler) {

        mSurfaceView = sv;
        this.ctx = context;
        mHandler = handler;
        mMedia = new Media(context);

        EXECUTER.execute(new Runnable() {

            @Override
            public void run() {

                // Scans about every 2 s. The loop stops when a device answers, when a native
                // camera is created, or when the app exits.
                while (mBebirdList.size() < 1) {
                    mBebirdList = BebirdTube.StartScan(58090, false);
                    // The native camera is tried only when the UDP scan found nothing.
                    if (mBebirdList.size() == 0 && NativeLibs.libBBCmdGetRemoteBattery() != -1)
                        mNativeLibs = new NativeLibs();
                    Log.i("ScanCam", "Scaning");
                    // With a native camera there is no UDP connection to set up.
                    if (mNativeLibs != null)
                        return;
                    if (Configs.isAppExit) {
                        return;
                    }
                    msleep(2000);
                }
                if (Configs.isAppExit) // closed while the last scan or its pause ran
                    return;
                Configs.formatDriveInfomation(mBebirdList);

                Iterator<InetAddress> keySetIterator = mBebirdList.keySet().iterator();

                // Connects only to the first key; the break skips any other devices.
                while (keySetIterator.hasNext()) {

                    InetAddress key = keySetIterator.next();
                    Log.i(TAG, "ConnectTo:" + "udp://" + key.getHostAddress() + ":" + 58080);
                    mBebirdTube = BebirdTube.getInstance("udp://" + key.getHostAddress() + ":" + 58080);
                    Configs.udpConnectIp = key.getHostAddress();
                    updConnected = true;
                    break;
                }
                // 200 is an absolute uptime that has already passed, so message 89 is delivered as
                // soon as the queue reaches it.
                handler.sendEmptyMessageAtTime(89, 200);
            }
        });

        // Waits up to 3 × 500 ms = 1.5 s for either camera. After that it returns even if neither
        // exists, so both camera fields may still be null.
        int count = 3;
        while (mNativeLibs == null && mBebirdTube == null && count-- > 0) {
            msleep(500);
        }
    }
    

    /**
     * 获取各设备的连接ip地址，实现在设备之间进行切换设置 */
    public void getOtherDriveStart() {
        // A one-element array, because the anonymous Runnable can capture only effectively final
        // locals yet must change the counter.
        final int[] countConnect = { 0 };
        BebirdTubeEx.setScaning(true);
        EXECUTER.execute(new Runnable() {
            @Override
            public void run() {
                // Runs five scans with 200 ms between them. Each scan lasts at least its 500 ms
                // receive timeout, so this takes about 3.5 s or more.
                while (countConnect[0] < 5) {
                    mBebirdList = BebirdTubeEx.otherDriveScan(58090);
                    Log.i(TAG, "allDriveList:" + mBebirdList.size());
                    countConnect[0]++;
                    msleep(200);
                }
                if (mBebirdList.size() < 2) {
                    Log.i(TAG, "目前只有单设备！");
                    BebirdTubeEx.setScaning(false);
                    return;
                }
                // Moves Configs.udpConnectIp to the next device, and the connection below is
                // opened to that address.
                BebirdTubeEx.setBirdTube();
                Log.i(TAG, "ConnectTo:" + "udp://" + Configs.udpConnectIp + ":" + 58080);
                BebirdTube.getInstance("udp://" + Configs.udpConnectIp + ":" + 58080);
                mHandler.sendEmptyMessageDelayed(83, 1000);
            }
        });
    }

    
    public void upgradeSoftBeirdTube(String path) {
        mBebirdTube.StartOTA(path);
    }

    public void refreshDevice(final boolean isAll) {

        EXECUTER.execute(new Runnable() {

            @Override
            public void run() {
                mBebirdList = BebirdTube.StartScan(58090, isAll);
                // A native camera is created only if the scan returned null, none exists yet, and
                // the battery query answers.
                if (mBebirdList == null && mNativeLibs == null && NativeLibs.libBBCmdGetRemoteBattery() != -1)
                    mNativeLibs = new NativeLibs();
            }
        });

    }
    
    public void SetCameraEffect(byte mode) {
    	if (this.mBebirdTube != null )
    		mBebirdTube.SetCameraEffect(mode);
    }
    
    public void SetCameraBrightness(byte level) {
    	if (this.mBebirdTube != null )
    		mBebirdTube.SetCameraBrightness(level);
    }

    public void stopStream() {
        isRecording = false;
        isNeedRecord = false;
        isRunning = false;// 停止获取一帧并显示的循环
        // Ends the frame and angle loops of the current stream, which compare their captured id
        // with this field.
        streamId++;
        if (mNativeLibs != null) {
            NativeLibs.libBBAVIRecStop();
        }
    }

    public void destroy() {
        stopStream();
        mMedia.release();
        if (mBebirdTube != null)
            mBebirdTube.Cancel();
    }

    public void startStream() {
        // A second call is ignored until stopStream clears isRunning.
        if (isRunning)
            return;
        isRunning = true;
        // Both tasks capture this id and run only while it still matches streamId.
        final int id = streamId;
        EXECUTER.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (StreamSelf.this) { // the previous frame loop stops its video first
                    // If stopStream ran before this task got the lock, the task quits without
                    // starting the camera.
                    if (id != streamId)
                        return;
                    if (mNativeLibs == null && NativeLibs.libBBCmdGetRemoteBattery() != -1)
                        mNativeLibs = new NativeLibs();
                    if (mNativeLibs != null)
                        mNativeLibs.startPreview();
                    else if (mBebirdTube != null) {
                        // UDP cameras turn on angle reporting before video starts and turn it off
                        // after video stops.
                        mBebirdTube.ToggleAngle((byte) 1);
                        mBebirdTube.StartVideo();
                    }
                    // Blocks until stopStream ends this stream id, then stops the preview or video below.
                    doExecuteMJPEG(id);
                    if (mNativeLibs != null)
                        mNativeLibs.stopPreview();
                    else if (mBebirdTube != null) {
                        mBebirdTube.StopVideo();
                        mBebirdTube.ToggleAngle((byte) 0);
                    }
                }
            }
        });
        EXECUTER.execute(new Runnable() {

            @Override
            public void run() {

                float[] degree = new float[2];

                while (id == streamId) {
                    if (mNativeLibs != null) {
                        degree[0] = mNativeLibs.getFrameDegree();
                        // Converts radians to degrees. Values at or below zero become 0.
                        degree[0] = degree[0] > 0 ? degree[0] * 57.29578f : 0;
                    }
                    else if (mBebirdTube != null) {
                        short[] angle = mBebirdTube.GetAngle();
                        // Uses entry 9 only when the array has at least 12 entries and the value
                        // is a valid whole degree from 0 to 359; any other reading counts as 0.
                        if (angle != null && angle.length >= 12 && angle[9] <= 359 && angle[9] >= 0)
                            degree[0] = angle[9];
                        else
                            degree[0] = 0;
                    }

                    // Shortest angular distance. For example, a previous 355 and a new 3 give |355
                    // − 3| = 352, which becomes 360 − 352 = 8.
                    float dv = Math.abs(degree[1] - degree[0]);
                    if (dv > 180)
                        dv = 360 - dv;
                    // Rotates only for a positive angle that changed by more than 2 degrees. A
                    // reading of 0 is never applied, so the view keeps its last rotation.
                    if (degree[0] > 0 && dv > 2) {
                        mSurfaceView.setRotate(degree[0]);
                        degree[1] = degree[0];
                    }
                    msleep(20);
                }
            }
        });
    }

    public void takePhoto() {
        // The shutter sound plays even when there is too little space to save; in that case
        // message 18 is sent.
        mMedia.playShutter();
        if (PathConfig.getSdcardAvilibleSize() > 100)
            isNeedTakePhoto = true;
        else
            mHandler.sendEmptyMessage(18);
    }

    public boolean getIsRecording() {
        return isNeedRecord;
    }

    public boolean getRecd() {
        return isRecording;
    }

    public void takeRecord() {

        // A call while recording stops the recording. Otherwise the call only requests recording,
        // and the frame loop starts it.
        if (isRecording) {
            isRecording = false;
            isNeedRecord = false;
            return;
        }

        if (PathConfig.getSdcardAvilibleSize() > 300)
            isNeedRecord = true;
        else
            mHandler.sendEmptyMessage(18);
    }

    /* 获取电池电压 */
    public int getBatteryVoltage() {
        // The native path queries the battery twice, once to check it and once to read the value.
        if (mNativeLibs != null && NativeLibs.libBBCmdGetRemoteBattery() != -1) {
            int x = NativeLibs.libBBCmdGetRemoteBattery();
            if (x == -1)
                return x;
            // The low 16 bits are read as a signed short. Bit 16 then adds 0x20000 instead of
            // 0x10000. For example, 0x00010F00 gives 3840 + 0x20000 = 134912.
            voltage = (short) (x & 0xffff);
            voltage += (x >> 16 & 0x1) > 0 ? 0x20000 : 0x10000;
            return voltage;
        } else if (mBebirdTube != null) {
            EXECUTER.execute(new Runnable() {

                @Override
                public void run() {
                    // This runs after the method has returned, so the caller gets the previous
                    // reading, 0 on the first call. A result of -2 cancels the tube.
                    voltage = mBebirdTube.GetBatteryVoltage();
                    if (voltage == -2) {
                        System.out.println("销毁时调用");
                        mBebirdTube.Cancel();
                    }
                }
            });
            return voltage;
        } else {
            return -1;
        }
    }

    /* 设置录像数据 */
    private void setRecordData(byte[] data, Bitmap bmp) {
        if (!isNewFrame) {
            isNewFrame = true;
            recordData = data;
            recordBmp = bmp;
        }
    }

    /**
     * Interrupts are swallowed, so a sleep can end early without notice.
     */
    private void msleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    private void doExecuteMJPEG(int id) {
        Bitmap bitmap = null;
        while (id == streamId) {
            if (mNativeLibs != null)
                bitmap = mNativeLibs.getOneFrameBuffer();
            else if (mBebirdTube != null) {
                // If this read fails, bitmap still holds the previous frame, which is then drawn
                // again.
                try {
                    bitmap = mBebirdTube.Get1Frame();
                } catch (IOException ex) {
                    mHandler.sendEmptyMessageDelayed(83, 100);
                    System.out.println("接收UDP电量数据出错");
                }
            }
            // Polls again after 5 ms until a frame arrives or the stream id changes.
            if (bitmap == null) {
                msleep(5);
                continue;
            }

            noBitmap = 0;

            mSurfaceView.SetBitmap(bitmap);

            if (isNeedTakePhoto) {

                if (PathConfig.savePhoto(ctx, bitmap) != null) // "saved" only for a written photo
                    mHandler.sendEmptyMessageAtTime(23, 100);
                // Cleared even when the save fails, so a failed photo is not retried.
                isNeedTakePhoto = false;
            }

            if (isNeedRecord) {
                isNeedRecord = false;
                isRecording = true;
            }

        }

        // Only the last frame is recycled, after the loop has ended.
        if (bitmap != null)
            bitmap.recycle();
    }

}
