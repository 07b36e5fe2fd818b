/*
 * Shows the newest bitmap stretched over the view, and can record the bitmaps it receives into an
 * H.264 MP4 with jcodec. setBitmap stores each frame and, while capturing, copies its pixels into
 * a bounded queue. A separate encode thread drains the queue and repeats or skips frames so the
 * video's timing follows their arrival times. startCapturing first stops any running recording,
 * and stopRecorder blocks until the encode thread has drained the queue and closed the file.
 */
package com.MinoMex.mjpegviews.mjpegviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Shows the newest frame handed to it and, between startCapturing and stopRecorder, writes the
 * frames into an H.264 MP4 on a background thread.
 */
public class MjpegView extends View {
    private static final String TAG = "MjpegView";
    // 录像帧率；帧按到达时间补帧或跳帧，视频时长与实际一致
    private static final int FPS = 15;
    /**
     * setBitmap redraws with postInvalidate, so it may be called off the UI thread; volatile makes
     * the newest bitmap visible to onDraw.
     */
    private volatile Bitmap mBitmap;
    private final Rect dstRect = new Rect();
    // 编码跟不上时最多缓存 15 帧，满了丢新帧
    private final LinkedBlockingQueue<Frame> frameQueue = new LinkedBlockingQueue<>(15);
    /**
     * The encode loop reads this flag; clearing it lets the loop finish the queued frames and end.
     */
    private volatile boolean isCapturing = false;
    private Thread encodeThread;
    /**
     * The size of the current recording, taken from its first usable frame; 0 means it has not
     * been chosen yet.
     */
    private int videoWidth, videoHeight;

    private static class Frame {
        int[] pixels;
        int width, height;
        long time;
    }

    public MjpegView(Context context) {
        super(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    /**
     * isShow false keeps the view as it is (it is hidden while recording); null clears the frame.
     */
    public void setBitmap(Bitmap bitmap, boolean isShow) {
        mBitmap = bitmap;
        if (bitmap != null && isCapturing) {
            addFrame(bitmap);
        }
        if (isShow) {
            postInvalidate();
        }
    }

    /**
     * The current frame is the video's first; later frames go in as they are handed over.
     */
    public void startCapturing(final File file) {
        stopRecorder();
        // Drops frames left from an earlier recording and resets the size, so the new file takes
        // its size from its own first frame.
        frameQueue.clear();
        videoWidth = 0;
        if (mBitmap != null) {
            addFrame(mBitmap);
        }
        isCapturing = true;
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encode(file);
            }
        });
        encodeThread.start();
    }

    /**
     * Waits until the encoder has written the queued frames and closed the file.
     */
    public void stopRecorder() {
        // Clearing the flag first lets the encoder write the remaining frames and exit. join waits
        // for that, and an interrupt during the wait is restored on the current thread.
        isCapturing = false;
        if (encodeThread != null) {
            try {
                encodeThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            encodeThread = null;
        }
    }

    private void addFrame(Bitmap bitmap) {
        if (videoWidth == 0) {
            // H.264 要求宽高为偶数
            videoWidth = bitmap.getWidth() & ~1;
            videoHeight = bitmap.getHeight() & ~1;
        }
        // A bitmap 1 pixel wide or high rounds to 0 and is not queued. The size stays unchosen, so
        // the next bitmap tries again.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // A frame of another size is scaled to the recording's size, so every queued pixel array
        // has the same length.
        if ((bitmap.getWidth() & ~1) != videoWidth || (bitmap.getHeight() & ~1) != videoHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, videoWidth, videoHeight, true);
        }
        Frame frame = new Frame();
        frame.width = videoWidth;
        frame.height = videoHeight;
        frame.pixels = new int[videoWidth * videoHeight];
        // The pixels are copied into the frame now, so later changes to the bitmap do not reach
        // the queued frame.
        bitmap.getPixels(frame.pixels, 0, videoWidth, 0, 0, videoWidth, videoHeight);
        frame.time = System.currentTimeMillis();
        frameQueue.offer(frame);
    }

    private void encode(File file) {
        SeekableByteChannel out = null;
        SequenceEncoder encoder = null;
        long startTime = 0;
        long count = 0;
        try {
            // Keeps polling while recording and, after stop, until the queue is empty. The 100 ms
            // timeout lets an idle loop notice the cleared flag.
            while (isCapturing || !frameQueue.isEmpty()) {
                Frame frame = frameQueue.poll(100, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                // The file is opened on the first frame, so a recording that gets no frame writes
                // no file. That frame's time becomes time zero.
                if (encoder == null) {
                    out = NIOUtils.writableChannel(file);
                    encoder = SequenceEncoder.createWithFps(out, Rational.R(FPS, 1));
                    startTime = frame.time;
                }
                // The frame's slot at 15 fps: a frame 1000 ms after the first gets index 15, and
                // one 50 ms after gets index 0.
                long index = (frame.time - startTime) * FPS / 1000;
                // A frame whose slot is already written is skipped. For example, frames at 0 and
                // 50 ms both fall in slot 0, so the second is dropped.
                if (count > index) {
                    continue;
                }
                Picture picture = Picture.create(frame.width, frame.height, ColorSpace.RGB);
                byte[] data = picture.getPlaneData(0);
                for (int i = 0; i < frame.pixels.length; i++) {
                    int rgb = frame.pixels[i];
                    // Alpha is dropped, and each 0..255 channel is stored shifted by -128, so 255
                    // becomes 127 and 0 becomes -128.
                    data[3 * i] = (byte) (((rgb >> 16) & 0xff) - 128);
                    data[3 * i + 1] = (byte) (((rgb >> 8) & 0xff) - 128);
                    data[3 * i + 2] = (byte) ((rgb & 0xff) - 128);
                }
                // Fills every slot up to the index, repeating the picture over gaps. With count 3
                // and index 6 it is encoded four times.
                while (count <= index) {
                    encoder.encodeNativeFrame(picture);
                    count++;
                }
            }
            // finish completes the MP4. The channel is closed in finally even when encoding
            // throws.
            if (encoder != null) {
                encoder.finish();
            }
        } catch (Exception e) {
            // Any error ends the loop, so the rest of this recording is not written.
            Log.e(TAG, "encode: " + e.getMessage());
        } finally {
            NIOUtils.closeQuietly(out);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the field once, so the bitmap that passed the null and recycled checks is the one
        // drawn.
        Bitmap bitmap = mBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            dstRect.set(0, 0, getWidth(), getHeight());
            // A null source rect draws the whole bitmap stretched to the view, ignoring its aspect
            // ratio.
            canvas.drawBitmap(bitmap, null, dstRect, null);
        }
    }
}
