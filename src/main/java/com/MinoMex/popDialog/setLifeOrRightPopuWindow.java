/*
 * Two-button pop-up on SetZoopPopuWindow's base. It fills the inherited background and panel
 * fields, plays a scale-in animation and reports the choice through the inherited handler.
 */
package com.MinoMex.popDialog;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.tornelio.plugin.R;

/**
 * The left/right-ear picker: SetZoopPopuWindow's window and animations with two buttons; left
 * sends 81, right sends 82.
 */
public class setLifeOrRightPopuWindow extends SetZoopPopuWindow {

    @Override
    public void setCreateView() {
        View view = setContentView(R.layout.dialog_life_or_right);
        imageViewbg = view.findViewById(R.id.dlg_lr_bg);
        ppw_set_sounds_pal_list = view.findViewById(R.id.dlg_lr_panel);
        view.findViewById(R.id.dlg_bu_left).setOnClickListener(this);
        view.findViewById(R.id.dlg_bu_right).setOnClickListener(this);
        imageViewbg.setOnClickListener(this);
        StartPopuAnim_Method(AnimationUtils.loadAnimation(getContext(), R.anim.scale_in), true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_bu_left:
                // The time given is an uptime in milliseconds; 100 is already past, so the message
                // is delivered without delay.
                mHander.sendEmptyMessageAtTime(81, 100);
                break;
            case R.id.dlg_bu_right:
                mHander.sendEmptyMessageAtTime(82, 100);
                break;
            // A tap on the background runs disPopu before the dismiss below; the two buttons skip
            // it.
            default:
                disPopu();
                break;
        }
        this.dismiss();
    }
}
