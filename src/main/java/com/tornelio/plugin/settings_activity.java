/*
 * Runs the device settings screen. Each row opens a dialog, starts another screen, or posts a
 * message to MyHandler, and the dialogs that receive myHandler report back through the same
 * messages. MyHandler handles three codes: 0x57 pins a home-screen shortcut, 0x55 shows the new
 * device name and sends it to the host when the remote control service is connected, and 0x58
 * deletes the device either through the host or through the system uninstall prompt. onCreate
 * stores the activity in Configs.mContext, and the static helpers and several click branches use
 * that shared field, so they rely on this screen having been created.
 */
package com.tornelio.plugin;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.MinoMex.BaikeTextView;
import com.MinoMex.RxActivityTool;
import com.MinoMex.popDialog.EditDriveDialogFragment;
import com.MinoMex.popDialog.PlacemenDialogFragment;
import com.MinoMex.popDialog.delDriveDialogFragment;
import com.tornelio.tornelioService.PluginRemoteControlService;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.lang.ref.WeakReference;

public class settings_activity extends PluginFragmentActivity implements View.OnClickListener {
    /**
     * Created in onCreate on the main thread, so its messages run on the main looper; it is handed
     * to dialogs and returned by getHandler.
     */
    private MyHandler myHandler;
    private LinearLayout lv_setting, lv_placement, lv_machineInfo, lv_set_drive, lv_wif_page, lv_delDrive,lv_moreInformation,lv_lnk;
    private BaikeTextView tv_driveName;
    private ColorTheme newTheme=new ColorTheme(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态条颜色
        newTheme.loadTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Configs.isStyleLight) {//增加状态字体颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
        }
        myHandler=new MyHandler(this);
        // Must be set before any click, because createShortCut, deleteDrive and several onClick
        // branches use Configs.mContext rather than this.
        Configs.mContext=this;
        setContentView(R.layout.activity_settings);
        lv_setting = findViewById(R.id.lv_setting);
        lv_set_drive = findViewById(R.id.lv_set_drive);
        tv_driveName = findViewById(R.id.tv_driveName);
        lv_placement = findViewById(R.id.lv_placement);
        lv_machineInfo = findViewById(R.id.lv_machineInfo);
        lv_wif_page = findViewById(R.id.lv_wif_page);

        // Shows the name held in Configs at creation time; message 0x55 refreshes it after an
        // edit.
        tv_driveName.setText(Configs.driveName);

        lv_delDrive = findViewById(R.id.lv_delDrive);
        lv_moreInformation= findViewById(R.id.lv_moreInformation);
        lv_lnk = findViewById(R.id.lv_lnk);
        lv_setting.setOnClickListener(this);
        lv_set_drive.setOnClickListener(this);
        lv_placement.setOnClickListener(this);
        lv_machineInfo.setOnClickListener(this);
        lv_wif_page.setOnClickListener(this);
        lv_delDrive.setOnClickListener(this);
        lv_moreInformation.setOnClickListener(this);
        lv_lnk.setOnClickListener(this);

        //添加这个界面到退出系列中
        RxActivityTool.addActivity(this);

        //获取wifi信息
        Configs.setWifiInfo(this);

    }




    /**
     * 添加桌面快捷方式
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createShortCut() {
        // The toast shows before the request, even when pinning is unsupported, since addShortCut
        // checks support on its own.
        RxActivityTool.toast(Configs.mContext, getString(R.string.tost_dialg));
        addShortCut(Configs.mContext);

    }
    /**
     * Pinning goes through ShortcutManager, available from API 26. If the launcher does not
     * support pin requests, only the log line runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void addShortCut(Context context){
        // Used only in the log line below.
        String apkPath =context.getApplicationContext().getPackageResourcePath();
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        boolean isRequestPinShortcutSupported = shortcutManager.isRequestPinShortcutSupported();
        Log.i("settingsActivity", apkPath + "启动器是否支持固定快捷方式: "+isRequestPinShortcutSupported);

        if (isRequestPinShortcutSupported) {
            //点击快捷方式时跳转的Activity
            Intent shortcutInfoIntent = new Intent(context.getApplicationContext(), MainActivity.class);

            //必须设置一个action，才能正常创建快捷方式
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);

            // The id is the same literal on every call, so each request targets one shortcut id;
            // the label is whatever Configs.driveName holds at that moment.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "tzw")
                    .setIcon(Icon.createWithResource(context, R.mipmap.app_logo))
                    .setShortLabel(Configs.driveName)
                    .setIntent(shortcutInfoIntent)
                    .build();


            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated requests share one
            // PendingIntent, with its extras replaced each time.
            Intent shortcutCallBackIntent = new Intent(context, CallBackReceiver.class);
            //当添加快捷方式成功时会接收到广播
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context
                    , 0, shortcutCallBackIntent
                    , PendingIntent.FLAG_UPDATE_CURRENT);
            shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntent.getIntentSender());

        }
    }



    /**
     * Builds the legacy launcher UNINSTALL_SHORTCUT broadcast. The inner MAIN intent names the
     * activity in this package that the shortcut opens, and name is the label to remove.
     */
    private static void deleteShortCut(Context context,String name,String activityClassName){
        // 移除应用的快捷方式
        Intent shortcut = new Intent("android.intent.action.MAIN");

        ComponentName component = new ComponentName(context.getPackageName(), activityClassName);   //第二个参数为完整的Activity类名
        shortcut.setComponent(component);
        Intent shortcutint = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcutint.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcutint.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

        shortcutint.putExtra("duplicate", true);
        context.sendBroadcast(shortcutint);
    }
    /**
     * Opens the system uninstall prompt for the package name of Configs.mContext; removal only
     * happens if the user confirms there.
     */
    private static void deleteDrive() {
        Uri uri = Uri.parse("package:" +  Configs.mContext.getPackageName());
        Intent localIntent = new Intent("android.intent.action.DELETE", uri);
        Configs.mContext.startActivity(localIntent);
    }

    // static and in the manifest, so that the system can create it for the launcher's callback
    public static class CallBackReceiver extends BroadcastReceiver {

        /**
         * Only logs; the outcome of the pin request has no further effect on this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //固定方式的回调处理
            Log.i("settingsActivity", "onReceive: " + "固定快捷方式的回调");
        }
    }


    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * screen in memory. A message that arrives after the activity is collected is dropped by the
     * null check.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<settings_activity> mActivity;

        public MyHandler(settings_activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Marked for API 26 because code 0x57 reaches createShortCut.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void handleMessage(Message msg) {
            settings_activity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0x57:

                    activity.createShortCut();
                    break;
                case 0x55:
                    // After Configs.driveName changes, the label is refreshed, and the host is
                    // told the new name only while connected; offline, the change stays local.
                    activity.tv_driveName.setText(Configs.driveName);//刷新显示名字
                    if (PluginRemoteControlService.isConnected()) {
                        PluginRemoteControlService.getHostRemoteControlCall(PluginRemoteControlService.setDeviceName(Configs.driveName));
                    }

                    break;
                case 0x58:
                    // When connected, deletion is handed to the host and
                    // RxActivityTool.finishAllActivity is called, to which onCreate added this
                    // screen. Otherwise the uninstall prompt opens and this screen stays open.
                    if (PluginRemoteControlService.isConnected()) {
                        PluginRemoteControlService.getHostRemoteControlCall(PluginRemoteControlService.setDelectDevice());
                        RxActivityTool.finishAllActivity();
                    } else {
                        settings_activity.deleteDrive();
                    }
                    break;
            }

        }
    }

    /**
     * The handler of this screen, for a dialog that the system built again without newInstance.
     */
    public Handler getHandler() {
        return myHandler;
    }

    @Override
    public void onClick(View v) {
        // EditDriveDialogFragment is created without myHandler, while the placement and delete
        // dialogs receive it directly; lv_setting simply finishes the screen.
        switch (v.getId()) {
            case R.id.lv_setting:
                finish();
                break;
            case R.id.lv_set_drive:
                EditDriveDialogFragment.newInstance().show(getSupportFragmentManager(), "edit");
                break;
            case R.id.lv_placement:
                PlacemenDialogFragment.newInstance(myHandler).show(getSupportFragmentManager(), "placemen");
                break;
            case R.id.lv_machineInfo:

                // Device info opens only when a MAC is recorded; Configs.driveInfo itself must be
                // non-null here.
                if (Configs.driveInfo.getMAC()==null) {
                    Toast.makeText(Configs.mContext, getResources().getString(R.string.noFindDirveInfo), Toast.LENGTH_LONG).show();
                } else {
                    RxActivityTool.skipActivity(Configs.mContext, driveInfo_activity.class);
                }
                break;
            case R.id.lv_wif_page:
                RxActivityTool.skipActivity(Configs.mContext, wifiInfo_activity.class);
                break;
            case R.id.lv_delDrive:
                delDriveDialogFragment.newInstance(myHandler).show(getSupportFragmentManager(), "");
                break;
            case R.id.lv_moreInformation:
                RxActivityTool.skipActivity(Configs.mContext, more_activity.class);
                break;
            case R.id.lv_lnk:
                // The shortcut is created through the handler rather than directly, so it runs as
                // a posted message after this click returns.
                myHandler.sendEmptyMessage(0x57);
                break;
        }
    }
}
