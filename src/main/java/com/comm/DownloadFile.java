/*
 * Downloads a URL on a new thread into saveDir, naming the file after the last segment of the
 * URL's path. The listener is called on that background thread: first with rising percents, then
 * with success or failure. cancel sets a volatile flag that stops the copy loop between reads. A
 * cancelled download, a non-200 reply or an I/O error deletes the partial file.
 */
package com.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on its own thread into a folder, under the file name the url ends with,
 * reporting the percent done while it runs.
 */
public class DownloadFile {

    private static final String TAG = "DownloadFile";
    /**
     * Never reset, so after cancel any later download on the same instance stops before its first
     * read and reports failure.
     */
    private volatile boolean cancelled = false;

    public interface OnDownloadListener {
        void onDownloadSuccess();

        //percent 0..100, sent each time it grows
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public void downloadFile(final String url, final String saveDir, final OnDownloadListener listener) {
        new Thread() {
            public void run() {
                File file = null;
                HttpURLConnection conn = null;
                try {
                    URL u = new URL(url);
                    String path = u.getPath();
                    // Uses the path without its query, so the path /a/b/app.apk gives the name
                    // app.apk.
                    file = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));
                    conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 throws into the failure path.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
                    }
                    // This is -1 when the server sends no length, and then no progress is
                    // reported.
                    long total = conn.getContentLengthLong();
                    long sum = 0;
                    int progress = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                        int len;
                        while (!cancelled && (len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // 长度未知时不报进度
                            if (total > 0 && (int) (sum * 100 / total) > progress) {
                                progress = (int) (sum * 100 / total);
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    // Reaching here after cancel means the loop stopped early. Throwing reuses the
                    // failure path, which deletes the partial file.
                    if (cancelled) {
                        throw new IOException("cancelled " + url);
                    }
                    LogHelper.i(TAG, "saved " + file + " " + sum + " bytes");
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    LogHelper.e(TAG, e);
                    // 删除不完整的文件
                    if (file != null) {
                        file.delete();
                    }
                    listener.onDownloadFailed();
                } finally {
                    if (conn != null) {
                        // Runs after success and after failure, releasing the connection either
                        // way.
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    //停止下载: the part already written is deleted and onDownloadFailed is called
    public void cancel() {
        cancelled = true;
    }
}
