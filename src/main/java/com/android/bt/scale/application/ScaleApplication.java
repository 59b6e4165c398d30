/*
 * Stores the created Application in a static field for global access, then loads spreadsheet data
 * into a list and pre-initializes the UMConfigure SDK when the process starts.
 */
package com.android.bt.scale.application;

import android.app.Application;

import com.android.bt.scale.common.utils.ExcelUtil;
import com.umeng.commonsdk.UMConfigure;

public class ScaleApplication extends Application {

    private static ScaleApplication instance;

    public static ScaleApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ExcelUtil.getInstance().readExcelToList(this);//解析后存存在集合中


        //友盟预初始化
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY","yingyongbao");
    }
}
