package com.config;

import android.os.Environment;

import com.tornelio.plugin.dataConfig.Configs;

import java.io.File;

/**
 * Storage roots: the built-in one (where MainActivity writes MoView/Videos) and a removable
 * card's, found among the app's external files folders.
 */
public class SdCardUtils {

    public static String getFirstExternPath() {
        // The primary shared storage root. This call is deprecated from API 29.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * A removable card's root, or null when there is none (or before Configs has a context).
     */
    public static String getSecondExternPath() {
        // Configs.mContext is set elsewhere, and until then no card can be looked up.
        if (Configs.mContext == null) {
            return null;
        }
        File[] dirs = Configs.mContext.getExternalFilesDirs(null);
        // 第一个是内置存储，其余是外插卡上的 <root>/Android/data/<package>/files
        for (int i = 1; i < dirs.length; i++) {
            // An entry is null when its volume is not mounted, and only a removable volume counts
            // as a card.
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
                String path = dirs[i].getAbsolutePath();
                // "/storage/X/Android/data/p/files" gives "/storage/X". A path without "/Android/"
                // is returned whole.
                int end = path.indexOf("/Android/");
                return end > 0 ? path.substring(0, end) : path;
            }
        }
        return null;
    }
}
