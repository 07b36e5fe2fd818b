/*
 * Passes only an animation's end event to a one-method callback; start and repeat events are
 * ignored.
 */
package com.MinoMex.popDialog;

import android.view.animation.Animation;

/**
 * Calls back once the animation has ended.
 */
public class AnimationCallBackUtils {

    public interface onAnimCallBack {
        void endAnimCallBack();
    }

    /**
     * Replaces any listener already on the animation. The callback is called without a null check,
     * so it must be non-null.
     */
    public static void setAnim(Animation animation, final onAnimCallBack callBack) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                callBack.endAnimCallBack();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
}
