/*
 * Shows an app update screen whose check button only runs a timed progress sweep and then shows a
 * fixed message; no lookup or download happens here. A press cancels the current Timer, resets
 * progress and schedules a new tick task. Each tick posts message 1 to a static handler, which
 * advances the ring by 10 until it reaches 100 and then stops the timer. The handler holds the
 * activity weakly, and the ring, handler and progress value are static, so ticks reach the newest
 * instance.
 */
package com.tornelio.plugin;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MinoMex.CircleLoadingView;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class update_software_activity extends PluginFragmentActivity implements View.OnClickListener {
    private LinearLayout lv_update_software_dack, lv_update_ico;

    private static CircleLoadingView circular;
    private TextView tv_updateInfo, checkUpgread;

    private static ShowTimerTask showTimerTask;
    private static MyHandler myHandler;
    /**
     * Non-null until a sweep completes. The handler then sets it to null, after which the check
     * button no longer starts a sweep.
     */
    private Timer showTimer = new Timer();
    private static int prgess = 0;

    private ColorTheme newTheme = new ColorTheme(update_software_activity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(update_software_activity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Configs.isStyleLight) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_update_software_info);
        checkUpgread = findViewById(R.id.tv_bu_checkUpGrade);
        lv_update_software_dack = findViewById(R.id.lv_update_software_dack);
        circular = findViewById(R.id.circular);
        tv_updateInfo = findViewById(R.id.tv_updateInfo);
        lv_update_ico = findViewById(R.id.lv_update_ico);
        if (!Configs.isStyleLight) {
            ((ImageView) findViewById(R.id.back_img)).setImageDrawable(getDrawable(R.drawable.back_img_night));
        }

        lv_update_software_dack.setOnClickListener(this);
        checkUpgread.setOnClickListener(this);

        // Replaces the static handler so that pending and future ticks update this instance.
        myHandler = new MyHandler(this);
    }


    private void startShowTimer() {

        if (showTimer != null && showTimerTask != null)
            showTimerTask.cancel();

        showTimerTask = new ShowTimerTask();
        // The first tick comes at 500 ms and then one every 200 ms. Tick ten reaches 100 at 2.3 s
        // and tick eleven, at 2.5 s, ends the sweep.
        showTimer.schedule(showTimerTask, 500, 200);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lv_update_software_dack:
                finish();
                break;
            case R.id.tv_bu_checkUpGrade:
                // A press during a sweep restarts it from 0.
                if (showTimer != null) {

                    // The old Timer is cancelled, so its thread ends.
                    showTimer.cancel();
                    tv_updateInfo.setText(R.string.tv_chenking_updata);
                    prgess = 0;

                    showTimer = new Timer();
                    startShowTimer();
                }
                break;
        }
    }

    private static class ShowTimerTask extends TimerTask {
        @Override
        public void run() {

            myHandler.sendEmptyMessage(1);
        }
    }

    private static class MyHandler extends Handler {

        private final WeakReference<update_software_activity> mActivity;

        public MyHandler(update_software_activity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            update_software_activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 1) {
                if (prgess < 100) {
                    prgess += 10;
                    activity.lv_update_ico.setVisibility(View.INVISIBLE);
                    circular.setProgress(prgess);
                } else if (activity.showTimer != null) { // ticks queued before the cancel still arrive

                    // Stopping here is what makes showTimer null, which turns off the button's
                    // restart branch in onClick.
                    activity.showTimer.cancel();
                    activity.showTimer = null;
                    activity.tv_updateInfo.setText(R.string.tv_updateInfo);
                }
            }
        }
    }
}
