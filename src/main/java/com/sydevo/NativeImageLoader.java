package com.sydevo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local image files: a memory cache (an eighth of the heap) in front of a
 * background decoder that scales each file down to about the size asked for.
 */
public class NativeImageLoader {
    private static NativeImageLoader mInstance;
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * At most two files decode at once, and further requests wait in the queue.
     */
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        // The limit is in bytes, as sizeOf counts bytes. A 256 MB heap gives a 32 MB cache.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized NativeImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new NativeImageLoader();
        }
        return mInstance;
    }

    /**
     * Returns the cached thumbnail at once; otherwise returns null, decodes the file in the
     * background to fit mPoint (read when the decode starts; 0,0 keeps the full size) and calls
     * back on the main thread with the bitmap (null if the file can't be decoded).
     */
    public Bitmap loadNativeImage(final String path, final Point mPoint, final NativeImageCallBack mCallBack) {
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap == null) {
            // Requests are not merged, so a path asked for twice before its first decode ends is
            // decoded twice.
            mImageThreadPool.execute(() -> {
                final Bitmap thumb = decodeThumbBitmapForFile(path, mPoint.x, mPoint.y);
                if (thumb != null) {
                    // Failed decodes are not cached, so an unreadable file is tried again on every
                    // call.
                    mMemoryCache.put(path, thumb);
                }
                // The callback always comes, on the main thread, even when thumb is null.
                mHandler.post(() -> mCallBack.onImageLoader(thumb, path));
            });
        }
        return bitmap;
    }

    private static Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are read here, with no pixels allocated. For an unreadable file they
        // stay negative, so sample stays 1 and the decode below returns null.
        BitmapFactory.decodeFile(path, options);
        // 按控件大小取2的幂缩小
        int sample = 1;
        // Halves while both sides stay at least the view's size. 4000x3000 into 500x400 gives 2,
        // then 4; 8 would leave 375 < 400, so the result is 1000x750.
        while (viewWidth > 0 && viewHeight > 0 && options.outWidth / (sample * 2) >= viewWidth && options.outHeight / (sample * 2) >= viewHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
