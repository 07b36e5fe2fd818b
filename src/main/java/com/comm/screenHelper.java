/*
 * Reads the screen's height in pixels from the context's display metrics.
 */
package com.comm;

import android.content.Context;

public class screenHelper {

    //屏幕高度（像素）
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
