package com.comm;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Phone details, system properties and shell commands (run through "sh").
 */
public class SysSetting {

    private static final String TAG = "SysSetting";
    /**
     * True from the call of RuntimeCommand until its script has finished.
     */
    public static volatile boolean isDoingCmd = false;

    //手机信息
    public static JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            info.put("release", Build.VERSION.RELEASE);
            // sdk is stored as a number, the other fields as text.
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("display", Build.DISPLAY);
        } catch (JSONException e) {
            LogHelper.printStackTrace(e);
        }
        return info;
    }

    /**
     * Reads the named properties ("a,b,c") from one "getprop" listing; a property that is not set
     * is left out of the map, and the map is empty when getprop can't run.
     */
    public static HashMap<String, String> getPropInfos(String names) {
        HashMap<String, String> props = new HashMap<>();
        // Names are trimmed when compared, so "a, b" matches a and b.
        String[] keys = names.split(",");
        try {
            Process process = new ProcessBuilder("getprop").redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // 每行格式: [key]: [value]
            while ((line = reader.readLine()) != null) {
                // "[ro.product.model]: [X1]" gives the key ro.product.model and the value X1.
                int split = line.indexOf("]: [");
                // Lines that are not one whole [key]: [value] pair, such as a value spread over
                // lines, are skipped.
                if (!line.startsWith("[") || split < 0 || !line.endsWith("]")) {
                    continue;
                }
                String key = line.substring(1, split);
                for (String name : keys) {
                    if (name.trim().equals(key)) {
                        // A name listed twice stores the same value again.
                        props.put(key, line.substring(split + 4, line.length() - 1));
                    }
                }
            }
            // Waits only after all output is read, so the process can't stall on a full pipe.
            process.waitFor();
        } catch (Exception e) {
            LogHelper.e(TAG, e);
        }
        return props;
    }

    /**
     * Runs one command line and waits for it. The callback, when given, gets status 1 and the
     * exit code 0 on success, else status 0 and the exit code (-1 when it could not run); the
     * output is in summary.
     */
    public static void AdbCommand(String cmd, DataHandler callback) {
        StringBuilder output = new StringBuilder();
        // The calling thread is held until the command ends.
        int exit = runShell(cmd, output);
        LogHelper.i(TAG, cmd + " -> " + exit);
        if (callback != null) {
            // A command that could not run gives status 0 and data -1.
            JsonResult jr = new JsonResult(exit == 0 ? 1 : 0, exit);
            jr.summary = output.toString();
            callback.Callback(jr);
        }
    }

    /**
     * Runs a script of command lines in the background; isDoingCmd stays true until it ends.
     */
    public static void RuntimeCommand(final String cmds) {
        // Set before the thread starts, so a check right after the call already sees it. finally
        // clears it even if the script throws.
        isDoingCmd = true;
        new Thread() {
            public void run() {
                try {
                    StringBuilder output = new StringBuilder();
                    LogHelper.i(TAG, "script -> " + runShell(cmds, output) + " " + output);
                } finally {
                    isDoingCmd = false;
                }
            }
        }.start();
    }

    //脚本从标准输入交给sh，返回退出码
    private static int runShell(String script, StringBuilder output) {
        try {
            // stderr is merged, so one loop reads all output and neither pipe fills and blocks the
            // shell.
            Process process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            // The newline ends the last line, and closing stdin lets sh exit once the script is
            // done.
            os.write((script + "\n").getBytes("UTF-8"));
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            return process.waitFor();
        } catch (Exception e) {
            LogHelper.e(TAG, e);
            // -1 also covers an interrupted wait and a shell that could not start.
            return -1;
        }
    }
}
