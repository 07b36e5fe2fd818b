// Stand-in for the smart-home host app's remote-control service (the host program that loads the
// plug-in is not rebuilt). It answers the plug-in's JSON calls: keeps the device name and room it is
// told per deviceId, deletes the device on deleteDevice, and answers each call with onSuccess.
package com.tornelio.standins.host;

import android.os.RemoteException;

import com.huawei.smarthome.plugin.communicate.IHostRemoteControlInterface;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostServiceStandIn extends IHostRemoteControlInterface.Stub {
    /** deviceId to {"deviceName", "roomName"}; a deleted device is removed. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Every action received, in order. */
    public final List<String> calls = new ArrayList<>();

    public HostServiceStandIn(String deviceId, String deviceName, String roomName) {
        Map<String, String> device = new ConcurrentHashMap<>();
        device.put("deviceName", deviceName);
        device.put("roomName", roomName);
        devices.put(deviceId, device);
    }

    @Override
    public void call(String action, IRemoteControlCallback callback) throws RemoteException {
        callV2(action, callback);
    }

    @Override
    public synchronized void callV2(String action, IRemoteControlCallback callback) throws RemoteException {
        calls.add(action);
        try {
            JSONObject request = new JSONObject(action);
            String deviceId = request.getString("deviceId");
            String function = request.getString("functionName");
            Map<String, String> device = devices.get(deviceId);
            if (device == null) {
                callback.onFailure(404, "no device " + deviceId, null);
                return;
            }
            switch (function) {
                case "setDeviceName":
                    device.put("deviceName", request.getString("deviceName"));
                    break;
                case "setDeviceRoomName":
                    device.put("roomName", request.getString("roomName"));
                    break;
                case "deleteDevice":
                    devices.remove(deviceId);
                    break;
                case "getDeviceName":
                    break;
                default:
                    callback.onFailure(400, "unknown function " + function, null);
                    return;
            }
            callback.onSuccess(0, "success", new JSONObject(device).toString());
        } catch (JSONException e) {
            callback.onFailure(400, e.getMessage(), null);
        }
    }
}
