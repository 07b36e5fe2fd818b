/*
 * Static helpers that read assets and plain files, write or append text and create folders,
 * encoding and decoding text as UTF-8. Each caught IOException is logged and turned into a return
 * value (null, "" or false), so callers check results instead of catching.
 */
package com.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static file helpers on plain paths and on the plug-in's assets; text is read and written as
 * UTF-8, and failures are logged and reported by the return value instead of thrown.
 */
public class FileHelper {

    //从assets中读取图片，失败时返回null
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        // The stream closes after decoding, and data that is not an image gives null from
        // decodeStream rather than an exception.
        try (InputStream is = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return null;
        }
    }

    //读取assets中的文本文件
    public static String getAssets(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            return readStream(is);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return "";
        }
    }

    public static boolean existsFile(String path) {
        // False for a missing path and for a directory; only a regular file counts.
        return new File(path).isFile();
    }

    /**
     * Returns the whole file as text, or "" when it can't be read.
     */
    public static String readFile(String path) {
        try (InputStream is = new FileInputStream(path)) {
            return readStream(is);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return "";
        }
    }

    //覆盖写入
    public static boolean writeFile(String path, String content) {
        return write(path, content, false);
    }

    //追加写入
    public static boolean appendFile(String path, String content) {
        return write(path, content, true);
    }

    public static boolean mkdir(String path) {
        File dir = new File(path);
        // True when the folder exists already or was created along with missing parents; false
        // when the path is a file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    private static boolean write(String path, String content, boolean append) {
        // With append false an existing file is truncated, and with true it is written at its end.
        // A missing file is created, but missing folders make this return false.
        try (FileOutputStream fos = new FileOutputStream(path, append)) {
            fos.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
            return false;
        }
    }

    /**
     * Collects the raw bytes and decodes once, so a multi-byte UTF-8 character split across two
     * 4096-byte reads still decodes correctly.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int read;
        while ((read = is.read(buff)) != -1) {
            bos.write(buff, 0, read);
        }
        return bos.toString("UTF-8");
    }
}
