package com.sydevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live picture: a plain View that draws the newest frame in onDraw, fitted into the view and
 * centred, then zoomed (setMinZoomScale), mirrored (setRightAndLeft) and turned (setRotate) about
 * the centre. SetBitmap is called from the stream's worker thread and redraws with
 * postInvalidate.
 */
public class SurfaceView extends View {

    /**
     * The frame and settings are written from the stream thread or the UI and read in onDraw, so
     * they are volatile.
     */
    private volatile Bitmap mBitmap;
    private volatile CallBackBitmap mCallBackBitmap;
    private volatile float mRotate = 0;
    private volatile float mZoom = 1;
    private volatile boolean mMirror = false;
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    //每一帧新图像的回调（录像用）
    public interface CallBackBitmap {
        void callBackBitmap(Bitmap bitmap);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the frame and hands it to the frame callback, on the caller's thread.
     */
    public void SetBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        CallBackBitmap callBack = mCallBackBitmap;
        if (callBack != null) {
            // Runs synchronously on the caller's thread before the redraw is posted, so a slow
            // callback delays the picture.
            callBack.callBackBitmap(bitmap);
        }
        // postInvalidate, unlike invalidate, may be called from any thread.
        postInvalidate();
    }

    //最新一帧，还没有帧时为null
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setRotate(float degrees) {
        mRotate = degrees;
        postInvalidate();
    }

    /**
     * The zoom picker's value: 110 is 1X (the whole frame), larger values enlarge it in
     * proportion, up to 460 for 10X.
     */
    public void setMinZoomScale(int scale) {
        // 110 gives 1 and 220 gives 2, multiplying the fitted size.
        mZoom = scale / 110f;
        postInvalidate();
    }

    //true 时左右镜像
    public void setRightAndLeft(boolean mirror) {
        mMirror = mirror;
        postInvalidate();
    }

    //null 停止回调
    public void setCallBackBitmap(CallBackBitmap callBackBitmap) {
        mCallBackBitmap = callBackBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = mBitmap;
        // A recycled bitmap cannot be drawn, and a zero side would make the fit infinite.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // A 1280x720 frame in a 1080x1920 view gives min(0.84, 2.67) = 0.84, times the zoom.
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()) * mZoom;
        // The frame's centre is moved to the origin first, so scaling, mirroring and rotation all
        // happen about it. Reordering these steps would turn it about a corner.
        mMatrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        mMatrix.postScale(mMirror ? -fit : fit, fit);
        // The fit is not recomputed for rotation, so at 90 degrees a wide frame can reach past the
        // view.
        mMatrix.postRotate(mRotate);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, mMatrix, mPaint);
    }
}
