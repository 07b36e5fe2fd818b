/*
 * Dialog built on BaseDialogFragment that shows ten option rows over a background image.
 * setCreateView inflates ppw_netpass_layout into the base container and binds the rows. An entry
 * animation, scale_in followed by scale_in2, runs on the list before the background appears.
 * Tapping a row posts a fixed message code to the handler given through setZoopPopuhand; tapping
 * the background starts the exit animation. Both paths end in dismiss.
 */
package com.MinoMex.popDialog;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tornelio.plugin.R;

public class SetZoopPopuWindow extends BaseDialogFragment implements View.OnClickListener {
    LinearLayout ppw_set_sounds_pal_list, bu_zoop_1, bu_zoop_2, bu_zoop_3, bu_zoop_4, bu_zoop_5;
    private LinearLayout bu_zoop_6, bu_zoop_7, bu_zoop_8, bu_zoop_9, bu_zoop_10;
    Handler mHander;
    ImageView imageViewbg;

    /**
     * Must be called before a row can be tapped, since onClick dereferences mHander without a null
     * check.
     */
    public void setZoopPopuhand(Handler mHander) {
        this.mHander = mHander;
    }


    @Override
    public void setCreateView() {
        // setContentView returns the base container, so the lookups in CreateCameraPopuWindow
        // search only the inflated layout.
        CreateCameraPopuWindow(setContentView(R.layout.ppw_netpass_layout));
    }

    public void CreateCameraPopuWindow(View view) {
        imageViewbg = view.findViewById(R.id.net_bg0);
        ppw_set_sounds_pal_list = view.findViewById(R.id.enterPass);
        bu_zoop_1 = view.findViewById(R.id.bu_zoop_1);
        bu_zoop_2 = view.findViewById(R.id.bu_zoop_2);
        bu_zoop_3 = view.findViewById(R.id.bu_zoop_3);
        bu_zoop_4 = view.findViewById(R.id.bu_zoop_4);
        bu_zoop_5 = view.findViewById(R.id.bu_zoop_5);
        bu_zoop_6 = view.findViewById(R.id.bu_zoop_6);
        bu_zoop_7 = view.findViewById(R.id.bu_zoop_7);
        bu_zoop_8 = view.findViewById(R.id.bu_zoop_8);
        bu_zoop_9 = view.findViewById(R.id.bu_zoop_9);
        bu_zoop_10 = view.findViewById(R.id.bu_zoop_10);

        bu_zoop_1.setOnClickListener(this);
        bu_zoop_2.setOnClickListener(this);
        bu_zoop_3.setOnClickListener(this);
        bu_zoop_4.setOnClickListener(this);
        bu_zoop_5.setOnClickListener(this);
        bu_zoop_6.setOnClickListener(this);
        bu_zoop_7.setOnClickListener(this);
        bu_zoop_8.setOnClickListener(this);
        bu_zoop_9.setOnClickListener(this);
        bu_zoop_10.setOnClickListener(this);
        imageViewbg.setOnClickListener(this);
        StartPopuAnim_Method(AnimationUtils.loadAnimation(getContext(), R.anim.scale_in), true);
    }

    public void disPopu() {
        StartPopuAnim_Method(AnimationUtils.loadAnimation(getContext(), R.anim.setmuisc_out), false);
    }

    /**
     * Attaches anim_in to the list, and the follow-up runs in the endAnimCallBack given to
     * AnimationCallBackUtils.setAnim. When showing, it chains scale_in2 and reveals the background
     * after that. When hiding, it makes the background invisible and dismisses.
     */
    public void StartPopuAnim_Method(final Animation anim_in, final boolean is_show) {
        AnimationCallBackUtils.setAnim(anim_in, new AnimationCallBackUtils.onAnimCallBack() {
            @Override
            public void endAnimCallBack() {

                if (is_show) {
                    Animation anim_in_show = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in2);
                    AnimationCallBackUtils.setAnim(anim_in_show, new AnimationCallBackUtils.onAnimCallBack() {
                        @Override
                        public void endAnimCallBack() {
                            imageViewbg.setVisibility(View.VISIBLE);
                        }
                    });
                    // clearAnimation drops the finished stage so the new animation replaces it on
                    // the view.
                    ppw_set_sounds_pal_list.clearAnimation();
                    ppw_set_sounds_pal_list.setAnimation(anim_in_show);
                } else {
                    imageViewbg.setVisibility(View.INVISIBLE);
                    dismiss();
                }

            }
        });
        ppw_set_sounds_pal_list.clearAnimation();
        ppw_set_sounds_pal_list.setAnimation(anim_in);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bu_zoop_1:
                // The second argument is an absolute uptime in milliseconds, not a delay. The
                // handler receives only the code: 110 for the first row, up to 460 for the tenth.
                mHander.sendEmptyMessageAtTime(110, 100);
                break;
            case R.id.bu_zoop_2:
                mHander.sendEmptyMessageAtTime(140, 100);
                break;
            case R.id.bu_zoop_3:
                mHander.sendEmptyMessageAtTime(180, 100);
                break;
            case R.id.bu_zoop_4:
                mHander.sendEmptyMessageAtTime(220, 100);
                break;
            case R.id.bu_zoop_5:
                mHander.sendEmptyMessageAtTime(260, 100);
                break;
            case R.id.bu_zoop_6:
                mHander.sendEmptyMessageAtTime(300, 100);
                break;
            case R.id.bu_zoop_7:
                mHander.sendEmptyMessageAtTime(340, 100);
                break;
            case R.id.bu_zoop_8:
                mHander.sendEmptyMessageAtTime(380, 100);
                break;
            case R.id.bu_zoop_9:
                mHander.sendEmptyMessageAtTime(420, 100);
                break;
            case R.id.bu_zoop_10:
                mHander.sendEmptyMessageAtTime(460, 100);
                break;
            default:
                // The only other view wired to this listener is imageViewbg.
                disPopu();
                break;
        }
        // Every tap dismisses at once, including the background tap whose exit animation has just
        // started.
        this.dismiss();
    }
}
