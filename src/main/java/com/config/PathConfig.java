/*
 * Builds and fills a storage tree under a root that is chosen once by the static sdcardItem
 * switch: Photos and Videos folders under MoView, or caller-named subfolders. Every path and save
 * method first resolves that root through the same BUILT_IN/EXTERNAL branch, creates any missing
 * directories, and then either returns an absolute path or writes image data there. Timestamped
 * names come from a yyyyMMddHHmmss formatter. Listing helpers scan folders for images or,
 * recursively, for mp4 files, and the size helpers report free and total space on the chosen root
 * in megabytes.
 */
package com.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PathConfig {
    private final static String PARENTFOLDER = "MoView";
    private final static String PHOTOS = "Photos";
    private final static String VIDEOS = "Videos";
    /**
     * These are appended to the resolved root, so a root of "/x" gives photo files under
     * "/x/MoView/Photos/".
     */
    public static final String PHOTOS_PATH = "/" + PARENTFOLDER + "/" + PHOTOS;
    public static final String VIDEOS_PATH = "/" + PARENTFOLDER + "/" + VIDEOS;


    //add permission

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Static and shared by every caller, so the choice made through setSdcardItem applies to all
     * later path and save calls in the process.
     */
    public static SdcardSelector sdcardItem;

    public enum SdcardSelector {BUILT_IN, EXTERNAL}

    static {
        sdcardItem = SdcardSelector.BUILT_IN;
    }

    /**
     * This is an instance method, but it writes the static field, so calling it on any instance
     * switches the storage root for every user of the class.
     */
    public void setSdcardItem(SdcardSelector item) {
        sdcardItem = item;
    }

    /**
     * Returns a timestamped .jpg path under the Photos folder and creates the folder but not the
     * file. Two calls within the same second give the same name, because the format stops at
     * seconds. It returns null when EXTERNAL is selected and no second path exists, or when any
     * step throws.
     */
    public static String getPhotoPath() {
        String path = null;
        String rootPath;
        try {
            if (sdcardItem == SdcardSelector.BUILT_IN) {
                rootPath = SdCardUtils.getFirstExternPath();
            } else {
                rootPath = SdCardUtils.getSecondExternPath();
                // Only the EXTERNAL branch checks for null here. The BUILT_IN result is used as it
                // comes back.
                if (rootPath == null) {
                    return null;
                }
            }
            String sdcard = rootPath + PHOTOS_PATH + "/";
            File file = new File(sdcard);
            if (!file.exists()) {
                file.mkdirs();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            long now = System.currentTimeMillis();
            Date currentDate = new Date(now);
            String StringDate = formatter.format(currentDate);
            file = new File(sdcard + StringDate + ".jpg");
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Unlike the static overloads, this resolves Folder directly under the root with no MoView
     * prefix, and it creates an empty file so the returned path already exists. For example,
     * Folder "clips" and filename "a.mp4" give root/clips/a.mp4.
     */
    public String getVideoPath(String Folder, String filename) {
        try {
            String rootPath;
            if (sdcardItem == SdcardSelector.BUILT_IN) {
                rootPath = SdCardUtils.getFirstExternPath();
            } else {
                rootPath = SdCardUtils.getSecondExternPath();
                if (rootPath == null) {
                    return null;
                }
            }
            String sdcard = rootPath + "/" + Folder + "/";

            File file = new File(sdcard);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(sdcard + filename);
            if (!file.exists()) {
                file.createNewFile();
            }

            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works the same way as getPhotoPath but with the Videos folder and an .mp4 extension. The
     * file itself is not created.
     */
    public static String getVideoPath() {
        String path = null;
        String rootPath;
        try {
            if (sdcardItem == SdcardSelector.BUILT_IN) {
                rootPath = SdCardUtils.getFirstExternPath();
            } else {
                rootPath = SdCardUtils.getSecondExternPath();
                if (rootPath == null) {
                    return null;
                }
            }
            String sdcard = rootPath + VIDEOS_PATH + "/";

            File file = new File(sdcard);
            if (!file.exists()) {
                file.mkdirs();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            long now = System.currentTimeMillis();
            Date currentDate = new Date(now);
            String StringDate = formatter.format(currentDate);
            file = new File(sdcard + StringDate + ".mp4");
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Gives the same timestamped name as getVideoPath in the same folder, with an .avi extension.
     * The file is not created.
     */
    public static String getAVIPath() {
        String rootPath;
        try {
            if (sdcardItem == SdcardSelector.BUILT_IN) {
                rootPath = SdCardUtils.getFirstExternPath();
            } else {
                rootPath = SdCardUtils.getSecondExternPath();
                if (rootPath == null) {
                    return null;
                }
            }
            String sdcard = rootPath + VIDEOS_PATH + "/";

            File file = new File(sdcard);
            if (!file.exists()) {
                file.mkdirs();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            long now = System.currentTimeMillis();
            Date currentDate = new Date(now);
            String StringDate = formatter.format(currentDate);
            file = new File(sdcard + StringDate + ".avi");

            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared root lookup for the save and size helpers. It returns null only on the EXTERNAL
     * branch when no second path is found.
     */
    public static String getRootPath() {
        String rootPath;
        if (sdcardItem == SdcardSelector.BUILT_IN) {
            rootPath = SdCardUtils.getFirstExternPath();
        } else {
            rootPath = SdCardUtils.getSecondExternPath();
            if (rootPath == null) {
                return null;
            }
        }
        return rootPath;
    }

    /**
     * Writes the raw bytes to root/path/filename and creates both the folders and the file if they
     * are missing. The try-with-resources block closes the stream even if the write throws. Any IO
     * error is printed and swallowed, so the caller gets no sign of failure.
     */
    public static void savePhoto(Context context, String path, String filename, byte[] pic) {
        try {
            String rootPath = getRootPath();
            if (rootPath != null) {
                String sdcard = rootPath + "/" + path + "/";

                File file = new File(sdcard);
                if (!file.exists()) {
                    file.mkdirs();
                }

                file = new File(sdcard, filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                String picturepath = file.getAbsolutePath();
                Log.e("path", picturepath);
                try (FileOutputStream fos = new FileOutputStream(picturepath)) {
                    fos.write(pic, 0, pic.length);
                }
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bitmap 转为文件保存
     *
     * @param context
     * @param path
     * @param filename
     * @param pic
     */
    public static void savePhotoBmp(Context context, String path, String filename, Bitmap pic) {
        // Here path is used as given rather than joined to the root. The root lookup only decides
        // whether anything is written at all.
        try {
            String rootPath = getRootPath();
            if (rootPath != null) {
                String sdcard = path;

                File file = new File(sdcard);
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(sdcard, filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                String picturepath = file.getAbsolutePath();
                Log.e("path", picturepath);
                FileOutputStream fos = new FileOutputStream(picturepath);
                // JPEG at quality 90. The compress result is not checked, so a failed encode still
                // leaves the file created above.
                pic.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                fos.close();
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bitmap as a timestamped JPEG at quality 95 in the Photos folder. It returns the
     * absolute path only when compress reports success, and null when there is no root, the encode
     * fails, or an IO error occurs.
     */
    public static String savePhoto(Context context, Bitmap bitmap) {
        try {
            String rootPath = getRootPath();
            String path = null;
            if (rootPath != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                long now = System.currentTimeMillis();
                Date currentDate = new Date(now);
                String StringDate = formatter.format(currentDate);
                String filename = StringDate + ".jpg";

                String dirPath = rootPath + PHOTOS_PATH;

                 Log.d("PathConfig", "save file:" + dirPath);

                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                     Log.d("PathConfig:", "create folder " + dirPath);
                }
                file = new File(dirPath, filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                String picturepath = file.getAbsolutePath();
                Log.e("path", picturepath);
                FileOutputStream fos = new FileOutputStream(picturepath);

                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

                // The stream is closed before the result is checked, so the file is released on
                // both the success and the encode-failure paths. An exception thrown by compress
                // skips this close.
                fos.close();
                if (written) {
                    path = picturepath;
                }
            }
            return path;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores a thumbnail-style JPEG in the Videos folder named after videoPath with ".jpg"
     * appended. For example, "clip.mp4" becomes "clip.mp4.jpg". It returns the path only when
     * compress succeeds.
     */
    public static String savePhoto(String videoPath, Bitmap bitmap) {
        try {
            String rootPath = getRootPath();
            String path = null;
            if (rootPath != null) {
                File Storagepath = new File(rootPath + VIDEOS_PATH);
                // String.valueOf on the File gives its path string, so this points to the same
                // directory as Storagepath.
                File file = new File(String.valueOf(Storagepath));
                if (!file.exists()) {
                    file.mkdirs();
                }
                String filename = videoPath + ".jpg";
                file = new File(String.valueOf(Storagepath), filename);
                if (!file.exists()) {
                    file.createNewFile();
                }

                String picturepath = file.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(picturepath);

                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.close();
                if (written) {
                    path = picturepath;
                }
            }
            return path;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取photo列表
     *
     * @param file
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static List<String> getImagesList(File file) {
        // Lists only the direct children of the folder, with no recursion. The extension check
        // lowercases the path, so ".JPG" and ".Png" also match. If file is not a readable
        // directory, listFiles returns null and an empty list comes back.
        List<String> list = new ArrayList<String>();
        File[] arrFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && (file.getAbsolutePath().toLowerCase().endsWith(".bmp")
                        || file.getAbsolutePath().toLowerCase().endsWith(".jpg")
                        || file.getAbsolutePath().toLowerCase().endsWith(".png"));
            }
        });
        if (arrFiles != null && arrFiles.length > 0) {
            for (File f : arrFiles) {
                // The indexOf lookup drops repeated absolute paths, at a linear cost per entry.
                if (list.indexOf(f.getAbsolutePath()) == -1) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
        return list;
    }

    /**
     * Static buffer that getVideosList refills and returns. Each call clears it, so a list
     * returned earlier changes under any caller still holding it.
     */
    private static List<String> videoList = new ArrayList<String>();

    /**
     * Clears the shared buffer first so results from a previous scan do not carry over, then fills
     * it through the recursive walk.
     */
    public static List<String> getVideosList(File file) {
        videoList.clear();
        getVideoList(file);
        return videoList;
    }

    @SuppressLint("DefaultLocale")
    private static void getVideoListNew(File file) {
        List<String> list = new ArrayList<String>();
        File[] arrFiles = file.listFiles();
        if (arrFiles != null && arrFiles.length > 0) {
            for (int k = 0; k < arrFiles.length; k++) {
                if (arrFiles[k].isFile()) {
                    if (arrFiles[k].getAbsolutePath().toLowerCase().endsWith(".mp4")) {
                        String path = arrFiles[k].getAbsolutePath();
                        File f = new File(path);
                        if (f.exists()) {
                            if (list.indexOf(f.getAbsolutePath()) == -1) {
                                list.add(f.getAbsolutePath());
                                videoList.add(f.toString());
                            }
                        }
                    }
                } else if (arrFiles[k].isDirectory()) {
                    if (arrFiles[k].getPath().indexOf("/.") == -1) {
                        getVideoListNew(arrFiles[k]);
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static void getVideoList(File file) {
        List<String> list = new ArrayList<String>();
        File[] arrFiles = file.listFiles();
        if (arrFiles != null && arrFiles.length > 0) {
            for (int k = 0; k < arrFiles.length; k++) {
                if (arrFiles[k].isFile()) {
                    if (arrFiles[k].getAbsolutePath().toLowerCase().endsWith(".mp4")) {
                        String path = arrFiles[k].getAbsolutePath();
                        File f = new File(path);
                        if (f.exists()) {
                            if (list.indexOf(f.getAbsolutePath()) == -1) {
                                list.add(f.getAbsolutePath());
                                videoList.add(f.toString());
                            }
                        }
                    }
                } else if (arrFiles[k].isDirectory()) {
                    // Skips any directory whose path contains "/.", which means hidden folders
                    // such as ".thumbs". Because the test looks at the whole path, a starting
                    // folder that is already inside a hidden directory would have all its
                    // subfolders skipped.
                    if (arrFiles[k].getPath().indexOf("/.") == -1) {
                        getVideoList(arrFiles[k]);
                    }
                }
            }
        }
    }


    /**
     * Free space on the resolved root in whole megabytes, truncated. For example, 1,000,000
     * available blocks of 4096 bytes give 4,096,000,000 / 1,048,576 = 3906.25, returned as 3906.
     */
    public static int getSdcardAvilibleSize() {
        String rootPath = getRootPath();
        File path = new File(rootPath);
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The long multiply avoids overflow before the division. The result is narrowed to int
        // only after it has been reduced to megabytes.
        return (int) (availableBlocks * blockSize / 1024 / 1024);
    }

    /**
     * Same calculation as the free-space helper, but uses the total block count, so it reports the
     * capacity of the whole volume.
     */
    public int getSdcardTotalSize() {
        String rootPath = getRootPath();
        File path = new File(rootPath);
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return (int) (totalBlocks * blockSize / 1024 / 1024);
    }

    /**
     * Sorts the given list in place by modification time, oldest first, and returns that same list
     * object. Files with equal timestamps compare as 0, and the sort is stable, so they keep their
     * incoming order.
     */
    public List<File> sortVideoList(List<File> videoList) {
        Collections.sort(videoList, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.lastModified() > f2.lastModified()) {
                    return 1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return videoList;
    }

    /**
     * Deletes depth-first, removing the children before their directory, because File.delete does
     * not remove a directory that still has entries. A path that does not exist is ignored.
     */
    public static void deleteFiles(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File f[] = file.listFiles();
                for (int i = 0; i < f.length; i++) {
                    deleteFiles(f[i]);
                }
            }
            file.delete();
        }
    }
}
