/*
 * Android service that binds to the host's remote-control manager when created and unbinds when
 * destroyed, recording in a static flag whether the bind succeeded. Static helpers build JSON
 * request strings that name a function and carry the accessId and deviceId read from
 * driveBundleInfo. getHostRemoteControlCall sends such a string through the shared static manager
 * and only logs the reply. Calls arriving on the binder returned by onBind are parsed as JSON and
 * printed.
 */
package com.tornelio.tornelioService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.dataConfig.driveBundleInfo;
import com.comm.LogHelper;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;
import com.huawei.smarthome.plugin.communicate.PluginRemoteControlBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginRemoteControlService extends Service {

    private static String TAG = "PluginRemoteControlService";

    /**
     * Static so the static helpers can reach it; it stays null until onCreate assigns it, so
     * getHostRemoteControlCall must not run before the service is created.
     */
    private static HostRemoteControlManager hostRemoteControlManage;

    private PluginRemoteControlBinder pluginRemoteControlBinder;

    /**
     * False until the bind callback reports success, and reset to false if the bind fails.
     */
    private static boolean connected;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(TAG, ":initing..");
        getHostRemoteControlManger();
    }

    public static boolean isConnected() {
        return connected;
    }

    private void getHostRemoteControlManger() {
        hostRemoteControlManage = new HostRemoteControlManager();
        HostRemoteControlManager.getInstance();
        // Binding goes through the application context held in Configs, the same context onDestroy
        // later unbinds with.
        hostRemoteControlManage.bindRemoteService(Configs.mContext, new ICallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                LogHelper.i(TAG, "BindRemoteServerSuccess");
                connected = true;
            }

            @Override
            public void onFailure(int code, String message, String data) {
                LogHelper.i(TAG,"BindRemoteServer onFailure");
                connected = false;
            }
        });

    }

    /**
     * The reply's message is logged on both success and failure, and nothing is returned to the
     * caller.
     */
    public static void getHostRemoteControlCall(String jsonValue){
        hostRemoteControlManage.call(jsonValue, new ICallback() {
            @Override
            public void onSuccess(int code, String message, String data) {
                LogHelper.i(TAG,message);
            }

            @Override
            public void onFailure(int code, String message, String data) {
                LogHelper.i(TAG,message);
            }
        });
    }

    /**
     * Produces a JSON object with the keys functionName, accessId, deviceId and deviceName. For
     * example, "Lamp" ends up as the deviceName value beside functionName "setDeviceName". Key
     * order follows HashMap iteration, so callers should not depend on it.
     */
    public static String setDeviceName(String deviceName){
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("functionName", "setDeviceName");
        dictionary.put("accessId", driveBundleInfo.getLifeStringFromBundle("accessId"));
        dictionary.put("deviceId", driveBundleInfo.getLifeStringFromBundle("deviceId"));
        dictionary.put("deviceName",deviceName);
        return new JSONObject(dictionary).toString();
    }

    /**
     * Same request shape as setDeviceName, but the room name goes under the key roomName.
     */
    public static String setDeviceRoomName(String deviceRoomName){
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("functionName", "setDeviceRoomName");
        dictionary.put("accessId", driveBundleInfo.getLifeStringFromBundle("accessId"));
        dictionary.put("deviceId", driveBundleInfo.getLifeStringFromBundle("deviceId"));
        dictionary.put("roomName",deviceRoomName);
        return new JSONObject(dictionary).toString();
    }

    /**
     * Query requests carry only the function name and the two bundle identifiers.
     */
    public static String getDeviceName(){
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("functionName", "getDeviceName");
        dictionary.put("accessId", driveBundleInfo.getLifeStringFromBundle("accessId"));
        dictionary.put("deviceId", driveBundleInfo.getLifeStringFromBundle("deviceId"));
        return new JSONObject(dictionary).toString();
    }


    public static String getDeviceFirmwareUpdateInfo(){
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("functionName", "getDeviceFirmwareUpdateInfo");
        dictionary.put("accessId", driveBundleInfo.getLifeStringFromBundle("accessId"));
        dictionary.put("deviceId", driveBundleInfo.getLifeStringFromBundle("deviceId"));
        return new JSONObject(dictionary).toString();
    }


    /**
     * The functionName sent is "deleteDevice".
     */
    public static String setDelectDevice(){
        Map<String, String> dictionary = new HashMap<>();
        dictionary.put("functionName", "deleteDevice");
        dictionary.put("accessId", driveBundleInfo.getLifeStringFromBundle("accessId"));
        dictionary.put("deviceId", driveBundleInfo.getLifeStringFromBundle("deviceId"));
        return new JSONObject(dictionary).toString();
    }

    @Override
    public void onDestroy() {
        hostRemoteControlManage.unbindRemoteService(Configs.mContext);
        super.onDestroy();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, so the parsed-JSON field is not shared across binders.
        return new MyBinder();
    }

    //创建一个binder类对象用于远程控制调用,需要继承IPluginRemoteControlInterface.Stub并实现call回调方法
    class MyBinder extends PluginRemoteControlBinder {
        /**
         * Holds the most recently parsed request for this binder.
         */
        JSONObject jsonObject;

        /**
         * The action string is parsed into jsonObject, and the callback parameter is not invoked
         * here.
         */
        @Override
        public void call(String action, IRemoteControlCallback callback) throws RemoteException {
            //解析传入的JSON字符串
            formatJson(action);

        }

        /**
         * When parsing fails, the exception is printed and the previous jsonObject is returned.
         * That previous value is null if nothing has parsed yet.
         */
        public JSONObject formatJson(String jsonValue){
            try {
                jsonObject = new JSONObject(jsonValue);
                System.out.println(jsonValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

}
