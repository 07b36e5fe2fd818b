package com.comm;

import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Xml;

import com.MinoMex.LoginImpl;
import com.tornelio.plugin.dataConfig.Configs;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Firmware check, started by construction: fetches <base>firmware.xml from each address of
 * Configs.UpdataApkUrl in turn until one answers,
 * <firmware><version>1.0.60</version><size>bytes</size><url>absolute url</url></firmware>,
 * fills Configs.firmwareNewVersion, firmwareNewSize (readable, e.g. "1.20 MB") and downloadUrl,
 * then sends 3 to the handler when it is newer than the camera's firmware, else 6. 4 is sent as
 * each fetch starts.
 */
public class getxmlHandder {

    private static final String TAG = "getxmlHandder";
    private Handler mHandler;
    private Context mContext;

    public getxmlHandder(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
        // The fetch runs on its own thread because Android rejects network calls on the main
        // thread. Results reach the caller only as handler messages.
        new Thread() {
            public void run() {
                for (String base : Configs.UpdataApkUrl) {
                    // 4 goes out before every address is tried, so the handler can get it several
                    // times before the final 3 or 6.
                    mHandler.sendEmptyMessage(4);
                    try {
                        readFirmware(base.trim() + "firmware.xml");
                        mHandler.sendEmptyMessage(isNewer() ? 3 : 6);
                        // The first address that yields a version and a url ends the search, and
                        // later addresses are never tried.
                        return;
                    } catch (Exception e) {
                        LogHelper.e(TAG, base + " " + e);
                    }
                }
                // Reached only when every address failed. An empty UpdataApkUrl sends 6 with no 4
                // before it.
                mHandler.sendEmptyMessage(6);
            }
        }.start();
    }

    private void readFirmware(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Five seconds each for connecting and reading, so a dead address fails and the next one
        // is tried instead of hanging.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        String version = "", size = "", downloadUrl = "";
        try (InputStream is = conn.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("version".equals(parser.getName())) {
                    version = parser.nextText().trim();
                } else if ("size".equals(parser.getName())) {
                    size = parser.nextText().trim();
                } else if ("url".equals(parser.getName())) {
                    downloadUrl = parser.nextText().trim();
                }
            }
        } finally {
            conn.disconnect();
        }
        // A document without a version or url counts as a failed address, and Configs keeps its
        // old values.
        if (version.isEmpty() || downloadUrl.isEmpty()) {
            throw new Exception("no firmware in " + url);
        }
        // size must be whole bytes. Anything else throws NumberFormatException before any Configs
        // field is set, and that address counts as failed.
        Configs.firmwareNewSize = size.isEmpty() ? "" : Formatter.formatFileSize(mContext, Long.parseLong(size));
        Configs.downloadUrl = downloadUrl;
        Configs.firmwareNewVersion = version;
    }

    /**
     * Compared the way update_hare_activity compares before downloading: number by number. No
     * camera version (or one that is not numbers between dots) counts as not newer.
     */
    private boolean isNewer() {
        String local = Configs.driveInfo.getHardwareSoftwareVersion();
        try {
            // A positive compareVersion(local, new) is read as "newer".
            return local != null && LoginImpl.compareVersion(local, Configs.firmwareNewVersion) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
