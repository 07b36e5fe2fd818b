/*
 * Main camera screen. It builds the preview surface and control buttons, then gives the surface
 * and a handler to a StreamSelf object stored in Configs; most later work arrives as numbered
 * handler messages. A one-second Timer posts message 19, which advances the record clock and polls
 * battery and connection state to enable or dim the controls. Clicks take photos, toggle recording
 * (surface frames are fed to an MjpegView that writes an mp4), open zoom and mirror popups, and
 * toggle a child lock saved to config.ini. onResume starts the timer and stream, onPause may store
 * a connection record, and onStop stops the timer, any recording and the stream.
 */
package com.tornelio.plugin;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MinoMex.BaikeTextView;
import com.MinoMex.LoginImpl;
import com.MinoMex.LoginImpl2;
import com.MinoMex.RxActivityTool;
import com.MinoMex.WifiUtil;
import com.MinoMex.mjpegviews.mjpegviewer.MjpegView;
import com.MinoMex.popDialog.SetZoopPopuWindow;
import com.MinoMex.popDialog.setLifeOrRightPopuWindow;
import com.MinoMex.popDialog.stopPrivacyDialogFragment;
import com.tornelio.libbb.BebirdTubeEx;
import com.tornelio.libbb.StreamSelf;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.dataConfig.driveBundleInfo;
import com.tornelio.plugin.questionSuper.util.HawkUtil;
import com.comm.ColorTheme;
import com.comm.DateTimeHelper;
import com.comm.FileHelper;
import com.comm.IniHelper;
import com.comm.LocationUtil;
import com.comm.LogHelper;
import com.comm.Md5Helper;
import com.comm.screenHelper;
import com.config.ConnectActionBean;
import com.config.PathConfig;
import com.sydevo.SurfaceView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActivityBase implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * View references are static so that the static helpers run from MyHandler (setTime,
     * startCheckStust, childLockAction, setConnectButtonsEnable) can reach them without an
     * activity instance; onCreate assigns each of them again.
     */
    private static LinearLayout light_or_dark;
    private static LinearLayout bu_image_libs;
    private static LinearLayout bu_zoop;
    private static LinearLayout lv_exit_app;
    private static LinearLayout lv_zoom_on;
    private static LinearLayout bu_lock;
    private static LinearLayout main_menu_panl;
    private static LinearLayout lab_rec;
    private static LinearLayout iv_Main_TakeVideo;
    private static LinearLayout iv_Main_TakePhoto;
    private static LinearLayout bu_question;
    private static LinearLayout bu_product_teaching;
    private static ImageView back_img;
    private static ImageView im_Charging;


    private static LinearLayout lv_lock;
    private static ImageView img_lock;
    private static TextView bu_staut;
    private static TextView txt_Main_RecordTime;
    private static BaikeTextView tv_zoop;
    private static TextView tv_zoom_on;
    private static LinearLayout lv_extent;


    private static LinearLayout ly_life_or_right;
    private static BaikeTextView tv_left_or_right;
    private static LinearLayout main_background;
    private static LinearLayout tv_about_drive;
    private static LinearLayout lv_drive_video;
    private static LinearLayout lv_logo;
    private static TextView tv_local_bu;
    private static ImageView im_lightAndBlack;
    private static TextView tx_drive;


    private static BaikeTextView tv_appName;
    private static TextView tv_Battery;

    /**
     * Preview surface that StreamSelf draws into; the recorder also reads frames from it through
     * getBitmap and setCallBackBitmap.
     */
    private static SurfaceView mSurfaceView;

    /**
     * The one repeating task currently scheduled on showTimer; startShowTimer replaces it and
     * onStop cancels it.
     */
    private static ShowTimerTask showTimerTask;
    /**
     * Set on every onResume; saveUserDataToDblite measures the session length from it.
     */
    private static Date startDate;
    private static String videoPath;
    /**
     * A single Timer shared by all instances; only its tasks are cancelled, so the same Timer is
     * reused by each startShowTimer call.
     */
    private static Timer showTimer = new Timer();
    LoginImpl loginImpl;
    /**
     * Recorder view that receives a bitmap for each frame while a recording is running.
     */
    public static MjpegView mjpegview;
    private ColorTheme newTheme = new ColorTheme(this);
    private int screenHeight;
    private int screenWidth;

    /**
     * The theme and mobile info are loaded before super.onCreate and setContentView, so the theme
     * is in place before the layout is inflated. The handler is created before initConfig, the
     * StreamSelf and the popups, all of which are given it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Configs.initMobileInfo();
        newTheme.loadTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // The light status bar flag needs API 23; in the light style it gives the status bar dark
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Configs.isStyleLight) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        driveBundleInfo.initBundel(getIntent());

        mHandler = new MyHandler(this);
        Configs.initConfig(this, mHandler);

        // Registering the activity means RxActivityTool.finishAllActivity in closeSystem also
        // finishes this screen.
        RxActivityTool.addActivity(this);

        im_lightAndBlack = findViewById(R.id.im_lightAndBlack);
        bu_image_libs = findViewById(R.id.bu_image_libs);
        bu_image_libs.setOnClickListener(this);

        lv_exit_app = findViewById(R.id.lv_exit_app);
        lv_exit_app.setOnClickListener(this);
        txt_Main_RecordTime = findViewById(R.id.txt_Main_RecordTime);

        bu_product_teaching = findViewById(R.id.bu_product_teaching);
        bu_product_teaching.setOnClickListener(this);

        iv_Main_TakePhoto = findViewById(R.id.iv_Main_TakePhoto);
        iv_Main_TakePhoto.setOnClickListener(this);
        iv_Main_TakeVideo = findViewById(R.id.iv_Main_TakeVideo);
        iv_Main_TakeVideo.setOnClickListener(this);

        ly_life_or_right = findViewById(R.id.ly_life_or_right);
        ly_life_or_right.setOnClickListener(this);

        tv_about_drive = findViewById(R.id.tv_about_drive);
        lv_drive_video = findViewById(R.id.lv_drive_video);
        back_img = findViewById(R.id.back_img);

        lv_lock = findViewById(R.id.lv_lock);
        tv_local_bu = findViewById(R.id.tv_local_bu);
        im_Charging = findViewById(R.id.im_Charging);

        tv_left_or_right = findViewById(R.id.tv_left_or_right);
        tv_zoop = findViewById(R.id.tv_zoop);
        tv_zoom_on = findViewById(R.id.tv_zoom_on);
        lv_extent = findViewById(R.id.lv_extent);

        bu_lock = findViewById(R.id.bu_lock);
        bu_lock.setOnClickListener(this);
        bu_zoop = findViewById(R.id.bu_zoop);
        bu_zoop.setOnClickListener(this);
        bu_staut = findViewById(R.id.bu_staut);
        bu_staut.setOnClickListener(this);
        bu_question = findViewById(R.id.bu_question);
        bu_question.setOnClickListener(this);

        tv_Battery = findViewById(R.id.tv_Battery);
        light_or_dark = findViewById(R.id.light_or_dark);
        main_menu_panl = findViewById(R.id.main_menu_panl);
        tv_appName = findViewById(R.id.tv_appName);
        lab_rec = findViewById(R.id.lab_rec);
        lv_logo = findViewById(R.id.lv_logo);
        main_background = findViewById(R.id.main_background);

        // These local views are only used below to swap in night drawables.
        LinearLayout img_life_or_right = findViewById(R.id.img_life_or_right);
        RelativeLayout img_zoop = findViewById(R.id.img_zoop);
        RelativeLayout img_Main_TakePhoto = findViewById(R.id.img_Main_TakePhoto);
        RelativeLayout img_Main_TakeVideo = findViewById(R.id.img_Main_TakeVideo);

        ImageView img_left_or_right = findViewById(R.id.img_left_or_right);
        ImageView img_zoop_up = findViewById(R.id.img_zoop_up);
        img_lock = findViewById(R.id.img_lock);

        ImageView img_image_libs = findViewById(R.id.img_image_libs);
        ImageView img_product_ico = findViewById(R.id.img_product_ico);
        ImageView img_question = findViewById(R.id.img_question);

        mjpegview = findViewById(R.id.mjpegview);

        lv_zoom_on = findViewById(R.id.lv_zoom_on);
        lv_zoom_on.setOnClickListener(this);

        tx_drive = findViewById(R.id.tx_drive);

        light_or_dark.setOnClickListener(this);

        // Keeps the display awake while the preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, screenWidth + "*" + screenHeight);

        // Cleared here; exitApp and closeSystem set it to true when the app is closing.
        Configs.isAppExit = false;
        // A lock kept in config.ini (read by initConfig above) is shown again.
        if (Configs.lockSwch) {
            // Passing false applies the locked look and state.
            childLockAction(false);
        }

        mSurfaceView = findViewById(R.id.mSurfaceView);
        // The recording marker stays hidden until message 16 shows it.
        lab_rec.setVisibility(View.INVISIBLE);
        // Dark style swaps box backgrounds and icons for night drawables and removes the surface
        // background; light style shows the placeholder camera background on the surface instead.
        if (!Configs.isStyleLight) {
            newTheme.mobileTheme(Configs.mContext);
            mSurfaceView.setBackground(null);
            findViewById(R.id.lv_bak_1).setBackground(getDrawable(R.drawable.ic_view_box_night));
            main_menu_panl.setBackground(getDrawable(R.drawable.ic_view_box_night));
            bu_lock.setBackground(getDrawable(R.drawable.ic_view_box_night));
            bu_image_libs.setBackground(getDrawable(R.drawable.ic_view_box_night));
            bu_question.setBackground(getDrawable(R.drawable.ic_view_box_night));
            bu_product_teaching.setBackground(getDrawable(R.drawable.ic_view_box_night));

            img_left_or_right.setImageDrawable(getDrawable(R.drawable.life_right_zhishi_night));
            img_zoop_up.setImageDrawable(getDrawable(R.drawable.life_right_zhishi_night));
            img_image_libs.setImageDrawable(getDrawable(R.drawable.image_ico_normal_night));
            img_product_ico.setImageDrawable(getDrawable(R.drawable.product_ico_normal_night));
            img_question.setImageDrawable(getDrawable(R.drawable.question_ico_normal_night));
        } else {
            mSurfaceView.setBackground(getDrawable(R.drawable.cmrea_back));
        }

        // The stream gets the surface to draw on and the handler through which it can post
        // messages back to this screen.
        Configs.mStreamSelf = new StreamSelf(Configs.mContext, mSurfaceView, mHandler);
        // With an empty server status or "1" the privacy dialog is shown with the handler;
        // otherwise message 86 is posted. sendEmptyMessageAtTime takes an absolute uptime, and 200
        // ms since boot has already passed, so 86 is handled as soon as the queue reaches it.
        if (Configs.getServerStatus().isEmpty() || Configs.getServerStatus().equals("1")) {
            stopPrivacyDialogFragment stopPrivacy = stopPrivacyDialogFragment.newInstance(mHandler);
            stopPrivacy.show(getSupportFragmentManager(), "");
        } else {
            mHandler.sendEmptyMessageAtTime(86, 200);
        }


    }



    /**
     * Static so the static helpers and the timer task can post to it; the handler holds the
     * activity only weakly.
     */
    private static MyHandler mHandler;

    /**
     * Starts the once-a-second status poll; called when message 86 is handled.
     */
    private static void startGetStreamSelf() {
        startShowTimer();

    }

    /**
     * Stores one connection record per session, and only when the session lasted at least 60
     * seconds. For example, resuming and pausing 45 seconds later gives diff 45 and nothing is
     * saved, while 90 seconds gives diff 90 and a record. A record also needs a non-empty DriveMac
     * and either a serial number or an SSID. Any exception is caught and dropped, so a failed save
     * never interrupts onPause.
     */
    private static void saveUserDataToDblite() {
        try {

            Date endDate = new Date();
            // connection duration in seconds
            long diff = (endDate.getTime() - startDate.getTime()) / 1000;

            // Sessions shorter than a minute are not recorded.
            if (diff < 60) {
                return;
            }

            if (!TextUtils.isEmpty(Configs.DriveMac)) {
                // Hashing the MAC together with the current milliseconds gives saves made at
                // different milliseconds different IDs.
                String ID = Md5Helper.getSign(Configs.DriveMac + System.currentTimeMillis());

                String InTime = DateTimeHelper.getSysDate("yyyy-MM-dd HH:mm:ss", startDate);
                String OutTime = DateTimeHelper.getSysDate("yyyy-MM-dd HH:mm:ss", endDate);



                Location gps = new LocationUtil(Configs.mContext).getLocation();
                String longitude = "";
                String latitude = "";
                if (gps != null) {
                    longitude = String.valueOf(gps.getLongitude());
                    latitude = String.valueOf(gps.getLatitude());
                }
                // The record's Wi-Fi name is always the fixed text "plugin"; the serial number, or
                // else the SSID, goes in the Wi-Fi MAC field.
                String WifiName = "plugin";
                String WifiMac = "";
                String driveSerialNO = Configs.driveInfo.getSerialNO();
                if (driveSerialNO != null) {
                    WifiMac = driveSerialNO;
                } else {
                    String SSID = Configs.wifiConfigs.getWifiName();
                    if (SSID != null) {
                        WifiMac = SSID;
                    } else {
                        // With neither a serial number nor an SSID, no record is saved.
                        return;
                    }
                }
                // The device name is stored as an MD5 hash of the MAC, not as the MAC itself.
                String DriveName = Md5Helper.getSign(Configs.DriveMac);
                ConnectActionBean connectAction = new ConnectActionBean(ID, String.valueOf(diff), InTime, OutTime, longitude, WifiName, WifiMac, DriveName);
                connectAction.save();
            }
        } catch (Exception e) {

        }
    }

    /**
     * One LoginImpl is created per activity and reused on later calls. isLogin runs only when the
     * phone is not on the product's Wi-Fi, while login2 runs in both cases.
     */
    private void login() {
        if (loginImpl == null) {
            loginImpl = new LoginImpl(this);
            loginImpl.setNeedAutoConnect(true);
        }

        if (!WifiUtil.getIsConnectProduct(this)) {
            loginImpl.isLogin(true, false, false);
        }

        login2();
    }

    /**
     * A code is requested only when LoginImpl2 reports a non-empty MAC; the value returned by
     * getToken2 is not used here.
     */
    private void login2() {
        HawkUtil.getToken2();
        LoginImpl2 loginImpl2 = new LoginImpl2(this, false);
        String mac = LoginImpl2.getMac();
        if (!TextUtils.isEmpty(mac)) {
            loginImpl2.getCode("mac", mac, null);
        }
    }

    /**
     * The session record is written before the superclass pauses, while startDate still holds this
     * session's start.
     */
    @Override
    protected void onPause() {

        LogHelper.i(TAG, "onPause");
        saveUserDataToDblite();
        super.onPause();
    }

    /**
     * Forces portrait on each resume, then restarts the status timer and the stream. startDate is
     * reset, so the next session is measured from this resume.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        startShowTimer();
        initStrm();

        startDate = new Date();
    }

    /**
     * The timer task is cancelled first so no further status polls run. Recording is ended before
     * the stream stops, which closes the recorder and clears the clock before the frame source
     * goes away.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        if (showTimerTask != null) {
            showTimerTask.cancel();
        }
        stopRecod();
        Configs.mStreamSelf.stopStream();
        super.onStop();

    }

    /**
     * Does nothing unless a recording is running, so onStop and exitApp can both call it.
     * takeRecord turns recording off, then the recorder, frame callback and clock are torn down.
     */
    private void stopRecod() {
        if (Configs.mStreamSelf.getRecd()) {
            Configs.mStreamSelf.takeRecord();
            stoRecorderAndStopTime();
        }
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mKeyTime;

    /**
     * Called on resume and after messages 89 and 83 to start the stream again.
     */
    private void initStrm() {
        // Passing true starts the stream only when one of its native handles exists.
        setButtonsEnable(true);
    }

    /**
     * The back key is consumed and never passed to the superclass, so only exitApp's double-press
     * rule can close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 2000 ms exits. Example: a press at t=10000 stores the time and shows
     * the toast; a press at 11500 is 1500 ms later and exits; a press at 12500 instead shows the
     * toast again and restarts the window.
     */
    private void exitApp() {
        if ((System.currentTimeMillis() - mKeyTime) > 2000) {
            mKeyTime = System.currentTimeMillis();
            Toast.makeText(Configs.mContext, R.string.exit_app, Toast.LENGTH_SHORT).show();
        } else {
            // Recording is stopped and the stream destroyed before message 84 closes every
            // activity; its time, uptime 15000, has passed on a running phone, so it runs at once.
            stopRecod();
            // Destroying the stream and setting isAppExit here happen before message 84 runs
            // closeSystem.
            Configs.mStreamSelf.destroy();
            Configs.isAppExit = true;
            mHandler.sendEmptyMessageAtTime(84, 15000);
        }
    }

    /**
     * Handled through message 84. It destroys the stream, flags the exit, stops the plugin server
     * and finishes every activity registered with RxActivityTool.
     */
    public void closeSystem() {
        Configs.mStreamSelf.destroy();
        Configs.isAppExit = true;
        Configs.stopPluginRemoteServer();
        RxActivityTool.finishAllActivity();
    }


    /**
     * The cast requires the surface's parent to be a LinearLayout. The screen height that
     * getScreenHeight returns is not used.
     */
    private void setLv_childHeight(SurfaceView mSurfaceView) {
        LinearLayout.LayoutParams videoLayout = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        screenHelper.getScreenHeight(MainActivity.this);
        // The preview fills its parent in both directions.
        videoLayout.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Together with the height above, the preview takes all of its parent's space.
        videoLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mSurfaceView.setLayoutParams(videoLayout);
    }

    /**
     * Each click is dispatched by view id. Most targets become unclickable while the child lock is
     * on or the device is disconnected (see childLockAction and setConnectButtonsEnable).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bu_question: {
                RxActivityTool.skipActivity(Configs.mContext, question_activity_new.class);
            }
            break;
            case R.id.bu_product_teaching: {
                RxActivityTool.skipActivity(Configs.mContext, porduct_teching_activity_new.class);
            }
            break;
            case R.id.bu_image_libs: {
                LogHelper.i(TAG, "goto ImagePage_activity");
                RxActivityTool.skipActivity(Configs.mContext, ImagePage_activity.class);
            }
            break;
            case R.id.bu_lock: {
                // lockSwch true means locked, and childLockAction(true) unlocks; false locks. The
                // lock button itself is never made unclickable by childLockAction, so it can
                // always undo the lock.
                if (Configs.lockSwch) {
                    childLockAction(true);
                } else {
                    childLockAction(false);
                }

            }
            break;
            case R.id.bu_zoop: {
                // The popup gets mHandler; handleMessage treats any message number above 100 as a
                // zoom value.
                SetZoopPopuWindow setZoopPopuWindow = new SetZoopPopuWindow();
                setZoopPopuWindow.setZoopPopuhand(mHandler);
                setZoopPopuWindow.show(getSupportFragmentManager(), "setZoopPopuWindow");
            }
            break;
            case R.id.bu_staut: {
                // A new device scan starts only when none is running; otherwise a toast reports
                // that scanning is in progress.
                if (!BebirdTubeEx.isScaning()) {
                    Configs.mStreamSelf.getOtherDriveStart();
                } else {
                    RxActivityTool.toast(Configs.mContext, "Scanning...");
                }

            }

            break;
            case R.id.lv_exit_app: {
                exitApp();
            }

            break;
            case R.id.iv_Main_TakePhoto: {
                Configs.mStreamSelf.takePhoto();
            }
            break;
            case R.id.iv_Main_TakeVideo: {
                // takeRecord toggles recording, so the state is read back afterwards to know which
                // way it went; a start refused for storage (message 18) stops nothing.
                boolean recd = Configs.mStreamSelf.getRecd();
                // Without a preview frame no recording is started, so no file, timer or
                // recording marker is created.
                if (!recd && mSurfaceView.getBitmap() == null) {
                    // Returning here leaves the recording state untouched.
                    return;
                }
                // After this call, getIsRecording shows whether a recording actually began.
                Configs.mStreamSelf.takeRecord();
                if (Configs.mStreamSelf.getIsRecording()) {
                    // The file name is the local time as 14 digits, from year to second, plus
                    // .mp4; the same stamp names the cover photo saved below.
                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String currentTimeStamp = timeStampFormat.format(new Date(System.currentTimeMillis()));
                    String name = currentTimeStamp + ".mp4";
                    File file = new File(Environment.getExternalStorageDirectory(), "/MoView/Videos/" + name);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }


                    // Message 16 clears the clock text, restarts the counter at zero and shows the
                    // recording marker.
                    mHandler.sendEmptyMessage(16);

                    // The recorder is hidden and seeded with the current frame, and the same frame
                    // is saved as a photo under the same timestamp before capturing starts.
                    mjpegview.setVisibility(View.INVISIBLE);
                    mjpegview.setBitmap(mSurfaceView.getBitmap());
                    PathConfig.savePhoto(currentTimeStamp, mSurfaceView.getBitmap());
                    mjpegview.startCapturing(file);

                    // feed each new preview frame to the recorder
                    mSurfaceView.setCallBackBitmap(new SurfaceView.CallBackBitmap() {
                        // Each new preview frame goes to the recorder; the callback is removed in
                        // stoRecorderAndStopTime.
                        @Override
                        public void callBackBitmap(Bitmap bitmap) {
                            mjpegview.setBitmap(bitmap, false);
                        }
                    });
                } else if (recd) {
                    // Recording was on before the toggle and is now off, so the recorder is shut
                    // down.
                    stoRecorderAndStopTime();
                }
            }
            break;
            case R.id.light_or_dark: {
                RxActivityTool.skipActivity(Configs.mContext, settings_activity.class);
            }
            break;

            case R.id.ly_life_or_right: {
                setLifeOrRightPopuWindow setLifeOrRightPopuWindow = new setLifeOrRightPopuWindow();
                setLifeOrRightPopuWindow.setZoopPopuhand(mHandler);
                setLifeOrRightPopuWindow.show(getSupportFragmentManager(), "lifeOrRight");
            }
            break;

            case R.id.lv_zoom_on: {
                setLv_childHeight(mSurfaceView);

            }
            break;
            case 1000001: {
                Configs.mStreamSelf.SetCameraEffect((byte) 5);
                Configs.mStreamSelf.SetCameraBrightness((byte) 5);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Stops the recorder, drops its frame, detaches the frame callback so no more frames are
     * delivered, resets the clock's second, and posts message 17, which hides the marker and shows
     * a saved toast.
     */
    private void stoRecorderAndStopTime() {
        mjpegview.stopRecorder();
        mjpegview.setBitmap(null);
        mSurfaceView.setCallBackBitmap(null);
        clearTime();
        mHandler.sendEmptyMessage(17);
    }

    /**
     * childLock true unlocks and false locks; both branches save beep_lock in config.ini. Every
     * control listed at the end gets clickable equal to the argument. Unlocking does not restore
     * the menu panel's alpha; setConnectButtonsEnable(true) does that on the next connected poll.
     */
    private static void childLockAction(boolean childLock) {
        if (childLock) {
            lv_lock.setVisibility(View.GONE);
            tv_local_bu.setVisibility(View.GONE);
            Configs.lockSwch = false;
            IniHelper.setConfig(Configs.sdcard_cache_path + "config.ini", "beep_lock", "0", "settings");

            ly_life_or_right.setAlpha(1.0f);
            bu_zoop.setAlpha(1.0f);
            bu_image_libs.setAlpha(1.0f);
            iv_Main_TakePhoto.setAlpha(1.0f);
            iv_Main_TakeVideo.setAlpha(1.0f);
            lv_zoom_on.setVisibility(View.VISIBLE);

            img_lock.setImageDrawable(Configs.mContext.getDrawable(R.drawable.lock_normal));



            bu_question.setAlpha(1.0f);
            bu_product_teaching.setAlpha(1.0f);

        } else {
            bu_image_libs.setAlpha(0.3f);
            main_menu_panl.setAlpha(0.3f);

            bu_question.setAlpha(0.3f);
            bu_product_teaching.setAlpha(0.3f);

            img_lock.setImageDrawable(Configs.mContext.getDrawable(R.drawable.lock_pick));
            lv_lock.setVisibility(View.VISIBLE);
            tv_local_bu.setVisibility(View.VISIBLE);
            Configs.lockSwch = true;

            lv_zoom_on.setVisibility(View.INVISIBLE);

            // Locking writes beep_lock 1 to the config file; unlocking writes it back to 0.
            IniHelper.setConfig(Configs.sdcard_cache_path + "config.ini", "beep_lock", "1", "settings");
        }
        // The lock button is not in this list, so it stays usable while the other controls are
        // disabled.
        ly_life_or_right.setClickable(childLock);
        bu_zoop.setClickable(childLock);
        bu_image_libs.setClickable(childLock);
        lv_extent.setClickable(childLock);
        iv_Main_TakePhoto.setClickable(childLock);
        iv_Main_TakeVideo.setClickable(childLock);
        bu_product_teaching.setClickable(childLock);
        bu_question.setClickable(childLock);

    }


    /**
     * true starts the stream only when a native handle exists; false stops it.
     */
    private static void setButtonsEnable(boolean enabled) {
        if (enabled) {
            if ((Configs.mStreamSelf.mNativeLibs != null) || (Configs.mStreamSelf.mBebirdTube != null)) {
                Configs.mStreamSelf.startStream();
            }
        } else {
            Configs.mStreamSelf.stopStream();
        }

    }

    /**
     * Returns at once while locked, so the once-a-second poll cannot re-enable locked controls.
     * Disabling dims only three views but makes every listed control unclickable.
     */
    private static void setConnectButtonsEnable(boolean enabled) {

        if (Configs.lockSwch) return;



        if (enabled) {
            ly_life_or_right.setAlpha(1.0f);
            bu_zoop.setAlpha(1.0f);
            bu_image_libs.setAlpha(1.0f);
            lv_extent.setAlpha(1.0f);
            main_menu_panl.setAlpha(1.0f);
            bu_lock.setAlpha(1.0f);
        } else {
            bu_image_libs.setAlpha(0.3f);
            bu_lock.setAlpha(0.3f);
            main_menu_panl.setAlpha(0.3f);
        }
        bu_lock.setClickable(enabled);
        ly_life_or_right.setClickable(enabled);
        bu_zoop.setClickable(enabled);
        bu_image_libs.setClickable(enabled);
        lv_extent.setClickable(enabled);

        iv_Main_TakePhoto.setClickable(enabled);
        iv_Main_TakeVideo.setClickable(enabled);
    }


    /**
     * Last percentage shown on the voltage path. It starts at 100, so the first discharging
     * reading below 100 is shown.
     */
    private static int recBattery = 100;
    /**
     * Last accepted reading on the percentage path; 0 means none has been accepted yet.
     */
    private static int recBatteryVol;
    /**
     * Shared counter, used both for consecutive jump readings and for consecutive zero readings.
     */
    private static int countBatteryVal;

    /**
     * Percentage that chooses the battery icon. It is reset to 0 on every poll, and message 83
     * reads it as a sign that the device reported a battery value.
     */
    private static int showBatteryVal;

    /**
     * Polls the stream's battery value: -2 changes nothing, -1 shows the disconnected state, and
     * any other value shows the connected state. The value packs a charge level in its high 16
     * bits and a reading in its low 16 bits. For example, 0x00020050 gives level 2 and reading 80.
     * Readings above 3000 are millivolts and go through the voltage path; readings from 1 to 100
     * are already percentages.
     */
    private static void startCheckStust() {
        int newElectric = Configs.mStreamSelf.getBatteryVoltage();
        showBatteryVal = 0;
        if (newElectric == -2) {
        } else if (newElectric == -1) {
            bu_staut.setText(R.string.bu_staut);
            tv_about_drive.setVisibility(View.VISIBLE);
            lv_zoom_on.setVisibility(View.INVISIBLE);
            lv_drive_video.setVisibility(View.GONE);
            lv_logo.setVisibility(View.VISIBLE);
            tv_Battery.setText("");
            setConnectButtonsEnable(false);
        } else {
            bu_staut.setText(R.string.stuat_connected);
            if (Configs.mStreamSelf.getRecd()) {
                bu_staut.setText(R.string.recording);
            }

            tv_about_drive.setVisibility(View.GONE);
            lv_zoom_on.setVisibility(Configs.lockSwch ? View.INVISIBLE : View.VISIBLE);
            lv_drive_video.setVisibility(View.VISIBLE);
            setConnectButtonsEnable(true);
            // high 16 bits: charge state, low 16 bits: voltage (mV) or percentage
            short level = (short) (newElectric >> 16);
            // Masking keeps only the low 16 bits, so the zero check below tests the reading and
            // not the level.
            newElectric = newElectric & 0xFFFF;
            if (newElectric > 3000 && Configs.mStreamSelf.mNativeLibs != null) {
                // Maps millivolts to percent: 4100 gives (4100-3500)/6 = 100, and 3800 gives 50.
                showBatteryVal = (newElectric - 3500) / 6;
                if (level != 1) {
                    LogHelper.i(TAG, "Charging Battery vol:" + newElectric);

                    if (showBatteryVal >= 99) {
                        LogHelper.i(TAG, "Charged, Battery full:" + newElectric);

                    } else if ((level == 2) || (level == 3)) {
                        // Levels 2 and 3 show the value together with the charging icon; a level
                        // other than 1, 2 or 3 updates only the icon.
                        recBattery = showBatteryVal;
                        tv_Battery.setText(recBattery + "%");
                        im_Charging.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On level 1 the shown value only moves down, so short upward swings in
                    // voltage are hidden.
                    if (recBattery > showBatteryVal) {
                        recBattery = showBatteryVal;
                        tv_Battery.setText(recBattery + "%");
                        im_Charging.setVisibility(View.GONE);
                    }
                }
            } else if ((newElectric > 0) && (newElectric < 101)) {

                // A rise of more than 1 while on level 1, or a drop of more than 1 while on level
                // 2, is ignored. Only the fourth reading in a row is accepted, and it is shown on
                // the following poll. Example: last accepted 50, readings of 55 make the count 1,
                // 2, 3, then 4 stores 55, and the next 55 is displayed.
                if ((recBatteryVol != 0) && ((newElectric - recBatteryVol) > 1) && (level == 1)) {
                    countBatteryVal++;
                    if (countBatteryVal > 3) {
                        countBatteryVal = 0;
                        recBatteryVol = newElectric;
                    }
                    return;
                } else if (((recBatteryVol != 0) && (recBatteryVol - newElectric) > 1) && (level == 2)) {
                    countBatteryVal++;
                    if (countBatteryVal > 3) {
                        countBatteryVal = 0;
                        recBatteryVol = newElectric;
                    }
                    return;
                }

                // Levels 1 to 3 display the reading. When more than one device IP is known, the
                // drive label shows the value from getBirdTubeSat against that count.
                if ((level == 2) || (level == 1) || (level == 3)) {
                    recBatteryVol = newElectric;
                    showBatteryVal = newElectric;
                    tv_Battery.setText(newElectric + "%");
                    if (BebirdTubeEx.getBirdUdpIpList().size() > 1)
                        tx_drive.setText(BebirdTubeEx.getBirdTubeSat() + "/" + BebirdTubeEx.getBirdUdpIpList().size());
                }

                if (level == 2) {
                    im_Charging.setVisibility(View.VISIBLE);
                    LogHelper.i(TAG, "Charging now, " + newElectric + "Battery vol:" + newElectric);
                } else {
                    im_Charging.setVisibility(View.INVISIBLE);
                }

            }

            // A zero reading counts instead of updating the display; after more than 10 zero polls
            // in a row (about 11 seconds at one poll per second), the screen shows disconnected
            // text and hides the battery icon.
            if (newElectric == 0) {
                countBatteryVal++;
                LogHelper.i(TAG, "电量为0次数:" + countBatteryVal);
                if (countBatteryVal > 10) {
                    bu_staut.setText(R.string.bu_staut);
                    tv_Battery.setText("");
                    im_lightAndBlack.setVisibility(View.INVISIBLE);
                }
                return;
            } else {
                countBatteryVal = 0;
                im_lightAndBlack.setVisibility(View.VISIBLE);
            }

            // Icon bands: 85 and above use set 5, 79 to 84 set 4, 51 to 78 set 3, 39 to 50 set 2,
            // 23 to 38 set 1, 3 to 22 set 0, and 1 or 2 set 6. At 0 the icon is left as it was.
            // Only the light style ignores values above 100.
            if (Configs.isStyleLight) {
                if (showBatteryVal > 100) {
                    return;
                } else if (showBatteryVal > 84) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 5/light.png"));
                } else if (showBatteryVal > 78) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 4/light.png"));
                } else if (showBatteryVal > 50) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 3/light.png"));
                } else if (showBatteryVal > 38) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 2/light.png"));
                } else if (showBatteryVal > 22) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 1/light.png"));
                } else if (showBatteryVal > 2) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 0/light.png"));
                } else if (showBatteryVal > 0) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 6/light.png"));
                }
            } else {
                if (showBatteryVal > 84) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 5/dark.png"));
                } else if (showBatteryVal > 78) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 4/dark.png"));
                } else if (showBatteryVal > 50) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 3/dark.png"));
                } else if (showBatteryVal > 38) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 2/dark.png"));
                } else if (showBatteryVal > 22) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 1/dark.png"));
                } else if (showBatteryVal > 2) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 0/dark.png"));
                } else if (showBatteryVal > 0) {
                    im_lightAndBlack.setImageBitmap(FileHelper.getImageFromAssetsFile(Configs.mContext, "battery 6/dark.png"));
                }
            }
        }
    }

    /**
     * Maps zoom message values to levels 0 to 10; any value not listed gives 0. For example, 220
     * shows "4X", and R.string.tv_zoomval is used as a format pattern with the level as its one
     * argument.
     */
    private void setZoomText(int value) {
        int zoomLevel;
        switch (value) {
            case 0:
                zoomLevel = 0;
                break;
            case 110:
                zoomLevel = 1;
                break;
            case 140:
                zoomLevel = 2;
                break;
            case 180:
                zoomLevel = 3;
                break;
            case 220:
                zoomLevel = 4;
                break;
            case 260:
                zoomLevel = 5;
                break;
            case 300:
                zoomLevel = 6;
                break;
            case 340:
                zoomLevel = 7;
                break;
            case 380:
                zoomLevel = 8;
                break;
            case 420:
                zoomLevel = 9;
                break;
            case 460:
                zoomLevel = 10;
                break;
            default:
                zoomLevel = 0;
                break;
        }
        tv_zoom_on.setText(String.format("%dX", zoomLevel));
        tv_zoop.setText(String.format(getString(R.string.tv_zoomval), zoomLevel));
    }


    /**
     * Seconds counted since message 16 last called initTime.
     */
    private static int recTime = 0;
    /**
     * Wall-clock second seen on the previous tick; a change means one more second has passed.
     */
    private static int second;

    /**
     * Runs on every timer tick through message 19 and always polls the device status first. The
     * counter advances only when the wall-clock second has changed since the last tick. Example:
     * recTime 3725 shows 01:02:05.
     */
    private static void setTime() {
        startCheckStust();

        Time t = new Time();
        t.setToNow();
        int sec = t.second;
        if (second != sec) {
            second = sec;
            recTime++;
            int h = recTime / 3600;
            int m = recTime % 3600 / 60;
            int s = recTime % 60;
            txt_Main_RecordTime.setText(String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s));
        }
    }

    /**
     * Restarts the count at zero and records the current second, so the first tick in the same
     * second adds nothing.
     */
    private static void initTime() {
        recTime = 0;
        Time t = new Time();
        t.setToNow();
        second = t.second;
    }

    /**
     * Resets only the stored second; recTime keeps its value until the next initTime.
     */
    private static void clearTime() {
        second = 0;
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so a new task is created each time and the
     * previous one is cancelled, which leaves one active task. The first tick comes after 2000 ms,
     * then one every 1000 ms.
     */
    private static void startShowTimer() {
        if (showTimer != null) {
            if (showTimerTask != null) {
                showTimerTask.cancel();
            }
        }
        showTimerTask = new ShowTimerTask();
        showTimer.schedule(showTimerTask, 2000, 1000);
    }

    private static class ShowTimerTask extends TimerTask {

        /**
         * Runs on the Timer's own thread and only posts message 19, so the view work in setTime
         * happens on the handler's thread.
         */
        @Override
        public void run() {
            mHandler.sendEmptyMessage(19);
        }
    }

    /**
     * True after message 81 and false after 82; passed to the surface to set the left or right
     * view.
     */
    boolean boo_life_or_right;

    /**
     * Created in onCreate on the main thread, so messages are handled there. The activity is held
     * through a WeakReference, and every message is dropped once the activity is gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 19:
                    setTime();
                    break;
                // Message 22 toggles recording on the stream without creating a recorder file or
                // starting the clock.
                case 22:
                    Configs.mStreamSelf.takeRecord();
                    break;
                case 17:

                    lab_rec.setVisibility(View.INVISIBLE);
                    Toast.makeText(Configs.mContext, Configs.mContext.getResources().getString(R.string.saveedVidoe), Toast.LENGTH_SHORT).show();


                    break;
                case 21:
                    Configs.mStreamSelf.takePhoto();
                    break;
                // Message 20 is accepted and ignored.
                case 20:
                    break;
                case 84:
                    activity.closeSystem();
                    break;
                case 23:
                    Toast.makeText(Configs.mContext, Configs.mContext.getResources().getString(R.string.careaFileSecss), Toast.LENGTH_SHORT).show();
                    break;
                case 18: {
                    Toast.makeText(Configs.mContext, R.string.SD_card_full, Toast.LENGTH_LONG).show();
                }
                break;
                case 16:

                    txt_Main_RecordTime.setText("");
                    initTime();
                    lab_rec.setVisibility(View.VISIBLE);

                    break;
                // Reached either directly from onCreate or through the privacy dialog, which is
                // given this handler. It checks permissions, starts the status timer and logs in.
                case 86: {
                    Configs.checkPermissioin(activity);
                    MainActivity.startGetStreamSelf();

                    activity.login();

                }
                break;
                case 89: {

                    // The title becomes the app name followed by the device number, then the
                    // stream is started again.
                    tv_appName.setText(activity.getString(R.string.app_name) + Configs.driveInfo.getDriveNO());
                    activity.initStrm();

                }
                break;
                case 81: {

                    tv_left_or_right.setText(Configs.mContext.getResources().getString(R.string.tv_left));
                    activity.boo_life_or_right = true;
                    mSurfaceView.setRightAndLeft(activity.boo_life_or_right);
                }
                break;
                case 82: {
                    tv_left_or_right.setText(Configs.mContext.getResources().getString(R.string.tv_right));
                    activity.boo_life_or_right = false;
                    mSurfaceView.setRightAndLeft(activity.boo_life_or_right);
                }
                break;

                case 83: {
                    // The stream restarts only when the last poll set a battery value above 0.
                    if (showBatteryVal > 0) {
                        Configs.mStreamSelf.stopStream();
                        activity.initStrm();
                    }
                }
                break;
            }
            // values above 100 carry a zoom scale
            if (msg.what > 100) {
                // No case in the switch is above 89, so a zoom value reaches only this block. It
                // sets the surface's minimum zoom scale and the zoom labels; for example, 140 sets
                // the scale to 140 and shows 2X.
                mSurfaceView.setMinZoomScale(msg.what);
                activity.setZoomText(msg.what);
            }

        }
    }

}
