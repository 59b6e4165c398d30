/*
 * Keeps directory paths in static fields that other code fills in, plus the storage permissions to
 * request. init walks the five paths, skips any still null and creates each missing one with
 * mkdirs, so it must run after the paths are assigned.
 */
package com.torberel.scale.utils;

import android.Manifest;
import android.content.Context;

import java.io.File;

/**
 * Folders of the React Native module. DaltaliaScalePackage and DaltaliaScaleNative set the
 * paths for the mode and Android version; init creates the ones that are set.
 */
public class SdcardUtils {
    private static final String TAG = "SdcardUtils";

    public static final String[] STORAGE_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Default goods and their images. */
    public static String DEF_GOOD_DIR;
    public static String SOC_TOP_DIR;
    /** Exported Excel files, downloads and print images. */
    public static String SOC_EXCEL_DIR;
    /** Cached images, inside SOC_EXCEL_DIR. */
    public static String SOC_CACHE_DIR;
    public static String SOC_USER_DIR;

    public static void init(Context context) {
        // mkdirs creates missing parents, so SOC_CACHE_DIR can be made before or after
        // SOC_EXCEL_DIR.
        for (String dir : new String[]{DEF_GOOD_DIR, SOC_TOP_DIR, SOC_EXCEL_DIR, SOC_CACHE_DIR, SOC_USER_DIR}) {
            if (dir != null) {
                File file = new File(dir);
                // A path that already exists counts as done, even if it is a file; a failed mkdirs
                // is only logged and the loop goes on.
                if (!file.exists() && !file.mkdirs()) {
                    LogUtils.e(TAG, "创建目录失败：" + file.getAbsolutePath());
                }
            }
        }
    }
}
