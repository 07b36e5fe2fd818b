/*
 * Shows the device's current firmware version, checks for a newer one and downloads it, reporting
 * each step back to the screen through one Handler. On creation the screen shows the installed
 * version, then starts a version lookup and a timer whose ticks sweep the progress ring from 0 to
 * 100. The check button does one of four things. It repeats the lookup when no remote version is
 * known, starts a download when the remote one is newer, cancels a running download, or closes the
 * screen once a download has finished. Download callbacks, timer ticks and the lookup all post
 * numbered messages to the static handler, which updates the views of the activity it holds
 * weakly.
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
import com.MinoMex.LoginImpl;
import com.MinoMex.RxActivityTool;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.comm.DownloadFile;
import com.comm.getxmlHandder;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class update_hare_activity extends PluginFragmentActivity implements View.OnClickListener {

    private LinearLayout lv_update_hare_dack, lv_update_ico, lv_newVersion;

    /**
     * Static like the handler and the progress value, so the ring of the newest instance is the
     * one that download progress and timer ticks draw on.
     */
    private static CircleLoadingView circular;
    private TextView tv_nowversion, tv_nowversion2, tv_newVersion, tv_newVersionSize, tv_updateInfo, checkUpgread;

    /**
     * Static: it is the task of whichever Timer ran last. startShowTimer cancels it before
     * scheduling a new one, so only one tick stream runs.
     */
    private static ShowTimerTask showTimerTask;
    private static MyHandler myHandler;
    /**
     * Replaced by getIternetVersion before each sweep and set to null by the handler once a sweep
     * reaches 100, so it can be null between sweeps.
     */
    private Timer showTimer = new Timer();
    /**
     * Progress from 0 to 100, shared by the sweep ticks (steps of 10) and by the download, which
     * overwrites it with each reported value.
     */
    private static int prgess = 0;

    private ColorTheme newTheme = new ColorTheme(update_hare_activity.this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTheme.loadTheme(update_hare_activity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Configs.isStyleLight) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_update_hare_info);

        checkUpgread = findViewById(R.id.tv_bu_checkUpGrade);
        lv_update_hare_dack = findViewById(R.id.lv_update_hare_dack);
        circular = findViewById(R.id.circular);
        tv_updateInfo = findViewById(R.id.tv_updateInfo);

        lv_update_ico = findViewById(R.id.lv_update_ico);

        tv_nowversion = findViewById(R.id.tv_nowversion);
        tv_nowversion2 = findViewById(R.id.tv_nowversion2);
        lv_newVersion = findViewById(R.id.lv_newVersion);
        tv_newVersion = findViewById(R.id.tv_newVersion);
        tv_newVersionSize = findViewById(R.id.tv_newVersionSize);

        lv_update_hare_dack.setOnClickListener(this);
        checkUpgread.setOnClickListener(this);
        if (!Configs.isStyleLight) {
            ((ImageView) findViewById(R.id.back_img)).setImageDrawable(getDrawable(R.drawable.back_img_night));

        }
        // The handler is static, so this instance replaces any earlier one and all later timer,
        // lookup and download messages update this screen. Configs.mContext is set for the same
        // reason: the download listener reads its strings through it.
        myHandler = new MyHandler(this);
        Configs.mContext = update_hare_activity.this;
        getHareWareInfo();
        getIternetVersion();
    }
    private void getHareWareInfo() {
        tv_nowversion2.setText(Configs.driveInfo.getHardwareSoftwareVersion());
        tv_nowversion.setText(Configs.driveInfo.getHardwareSoftwareVersion());
    }

    /**
     * Set once a download succeeds. Because it is static it stays set for later instances, whose
     * check button then only closes the screen.
     */
    private static boolean updateed = false;

    private void startShowTimer() {

        if (showTimer != null && showTimerTask != null)
            showTimerTask.cancel();

        showTimerTask = new ShowTimerTask();
        // Schedules on showTimer, so a fresh, uncancelled Timer must be in place first; a
        // cancelled Timer throws IllegalStateException. The first tick comes at 500 ms and then
        // one every 100 ms, so ten ticks take the ring to 100 at 1.4 s and the eleventh, at 1.5 s,
        // ends the sweep.
        showTimer.schedule(showTimerTask, 500, 100);
    }

    private static boolean downloading = false;
    /**
     * Kept static so that a later button press can cancel the running download.
     */
    private static DownloadFile downloadFile;

    /**
     * Static, so the download continues whatever the screen is doing. The downloading flag drops
     * repeat calls until success or failure (a cancel too) clears it.
     */
    public static void DownActio(String leader_file) {
        if (downloading) return;
        downloading = true;

        DownloadFile.OnDownloadListener listener = new DownloadFile.OnDownloadListener() {

            @Override
            public void onDownloadSuccess() {
                downloading = false;


                // Message 8 switches the texts to the success state. updateed is set after it, so
                // the next press of the check button closes the screen.
                myHandler.sendEmptyMessageAtTime(8, 500);
                updateed = true;
            }

            @Override
            public void onDownloading(int progress) {

                // Message 7 carries the reported percentage in arg1; the handler copies it into
                // prgess and the ring.
                Message progressMsg = Message.obtain();
                progressMsg.what = 7;
                progressMsg.arg1 = progress;
                progressMsg.obj = Configs.mContext.getString(R.string.tv_dowloadNew);
                myHandler.sendMessage(progressMsg);
            }

            @Override
            public void onDownloadFailed() {
                downloading = false;
                // Message 9 resets the texts and the ring so the download can be started again.
                myHandler.sendEmptyMessage(9);
            }
        };


        downloadFile = new DownloadFile();
        downloadFile.downloadFile(leader_file, Configs.sdcard_cache_path, listener);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lv_update_hare_dack:
                finish();
                break;
            case R.id.tv_bu_checkUpGrade:
                // Order matters: a finished download closes the screen before the running-download
                // and version checks are reached.
                if (updateed) {
                    finish();
                    return;
                }
                // While the download runs the button reads cancel, and a press cancels it.
                if (downloading) {
                    downloadFile.cancel();
                    return;
                }

                // Without a known installed version there is nothing to compare against, so only a
                // toast is shown.
                if (Configs.driveInfo.getHardwareSoftwareVersion() == null) {
                    RxActivityTool.toast(Configs.mContext, getString(R.string.bu_staut));
                    return;
                }
                // Versions are compared number by number, so "1.1" is newer than "1.0.58" and
                // "1.10" newer than "1.9"; a version that is not numbers between dots counts as
                // not newer.
                int Internetversoin = 0;
                if (!Configs.firmwareNewVersion.isEmpty()) {
                    try {
                        Internetversoin = LoginImpl.compareVersion(Configs.driveInfo.getHardwareSoftwareVersion(), Configs.firmwareNewVersion);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // With no remote version yet, the lookup is repeated. Any comparison result other
                // than newer leaves the screen unchanged.
                if (Configs.firmwareNewVersion.isEmpty()) {
                    getIternetVersion();
                } else if (Internetversoin > 0) {

                    tv_updateInfo.setText(R.string.vt_updateing);
                    checkUpgread.setText(R.string.str_playback_cancel);
                    DownActio(Configs.downloadUrl);
                }
                break;
        }
    }

    private void getIternetVersion() {

        // The old Timer is cancelled, so its thread ends, before a new one replaces it.
        if (showTimer != null) showTimer.cancel();
        tv_updateInfo.setText(R.string.tv_chenking_updata);
        // Restarts the sweep from 0 before the lookup and the new timer start.
        prgess = 0;
        // Constructed only for its side effects: it reports back on myHandler.
        new getxmlHandder(myHandler,Configs.mContext);
        showTimer = new Timer();
        startShowTimer();
    }

    private static class ShowTimerTask extends TimerTask {
        @Override
        public void run() {

            // Posts to the static handler, so the ticks reach the newest instance even when the
            // timer was started by an earlier one.
            myHandler.sendEmptyMessage(1);
        }
    }

    private static class MyHandler extends Handler {

        /**
         * Held weakly so a queued message cannot keep a finished activity alive. Messages that
         * arrive after it has been collected are dropped.
         */
        private final WeakReference<update_hare_activity> mActivity;

        public MyHandler(update_hare_activity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            update_hare_activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // This class itself sends 1, 7, 8 and 9. Messages 3, 4 and 6 are not sent here, and
            // getxmlHandder is the only other code given this handler.
            switch (msg.what) {
                case 1:
                    // Example: starting at 0, the ticks give 10, 20 and so on up to 100. The tick
                    // after that takes the else branch, which stops the timer and shows the icon
                    // again.
                    if (prgess < 100) {
                        prgess += 10;
                        activity.lv_update_ico.setVisibility(View.INVISIBLE);
                        circular.setProgress(prgess);
                    } else if (activity.showTimer != null) { // ticks queued before the cancel still arrive

                        activity.showTimer.cancel();
                        activity.showTimer = null;

                        activity.lv_update_ico.setVisibility(View.VISIBLE);
                        circular.setProgress(0);
                    }
                    break;

                case 3:
                    // A new version was found: its number and size are shown and the button offers
                    // the download. firmwareNewSize fills the placeholder in tv_newserionSize.
                    activity.lv_newVersion.setVisibility(View.VISIBLE);
                    activity.tv_newVersion.setText(Configs.firmwareNewVersion);
                    activity.tv_updateInfo.setText(R.string.jv_get_new_version);
                    activity.checkUpgread.setText(R.string.tv_dowloadNew);
                    activity.tv_newVersionSize.setText(String.format(Configs.mContext.getString(R.string.tv_newserionSize), Configs.firmwareNewSize));
                    break;
                case 4:
                    System.out.println("getxmlHandder Downloading..");
                    break;
                case 6:
                    activity.tv_updateInfo.setText(R.string.tv_updateInfo);

                    break;
                case 7:

                    // The download percentage replaces whatever value the sweep had reached.
                    prgess = msg.arg1;

                    activity.lv_update_ico.setVisibility(View.INVISIBLE);

                    circular.setProgress(prgess);
                    break;
                case 9:
                    // the download failed or was cancelled: it can be started again
                    activity.tv_updateInfo.setText(R.string.tv_dowloadStopped);
                    // The button reads download again, so the next press goes back through the
                    // version check and starts a fresh download.
                    activity.checkUpgread.setText(R.string.tv_dowloadNew);
                    circular.setProgress(0);
                    break;
                case 8:
                    activity.tv_updateInfo.setText(R.string.tv_secsess);
                    activity.checkUpgread.setText(R.string.tv_isee);
                    break;

            }

        }
    }


}
