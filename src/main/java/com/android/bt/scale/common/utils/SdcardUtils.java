/*
 * Resolves the app's storage paths when the class first loads, and init() creates two of them on
 * demand. Both folders, the hidden one under the app's internal files directory and the export one
 * on external storage, are made only when external storage reports mounted. A failed mkdirs is
 * logged and does not stop init.
 */
package com.android.bt.scale.common.utils;

import android.os.Environment;

import com.android.bt.scale.application.ScaleApplication;
import com.torberel.scale.utils.LogUtils;

import java.io.File;

public class SdcardUtils {
    private static final String TAG = "SdcardUtils";


    /**
     * Computed during class initialization by calling ScaleApplication.getInstance(), so the first
     * touch of any member of this class reads the application object.
     */
    public static final String DEF_GOOD_DIR = ScaleApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
    public static final String SOC_TOP_DIR = ScaleApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/.com.android.bt.scale";
    public static final String SOC_EXCEL_DIR = Environment.getExternalStorageDirectory() + "/yinchengtong";

    /**
     * Returns true whenever storage is mounted, even if a directory could not be made; false only
     * means no directory was attempted.
     */
    public static boolean init(){

        if(isExistSdcard()) {

            File mCLDir = new File(SOC_TOP_DIR);
            if (!mCLDir.exists()) {
                if (!mCLDir.mkdirs()) {
                    LogUtils.e(TAG, "创建目录SOC_TOP_DIR ："
                            + mCLDir.getAbsolutePath() + "失败");
                }
            }

            File excelDir = new File(SOC_EXCEL_DIR);
            if (!excelDir.exists()) {
                if (!excelDir.mkdirs()) {
                    LogUtils.e(TAG, "创建目录SOC_EXCEL_DIR ："
                            + excelDir.getAbsolutePath() + "失败");
                }
            }

            return true;
        }
        return false;
    }


    public static boolean isExistSdcard() {
        // 判断是否有SD卡:
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

}
