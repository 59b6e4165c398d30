/*
 * Sends text, an image or a file to another app through an ACTION_SEND intent started from the
 * wrapped activity. The public share methods pick a target package and activity and funnel into
 * shareMsg. shareMsg checks that the package is installed, fills the intent according to the share
 * type, and starts it for a result with request code 3; an empty package name makes it show the
 * system chooser instead. isAvilible backs the installed checks, and test builds a chooser limited
 * to apps whose label matches a fixed string.
 */
package com.android.bt.scale.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torberel.scale.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare {
    private static final String TAG = "AndroidShare";
    private Activity context;
    /**
     * Share types for shareMsg: 0 is text, 1 an image, 2 a file; any other value sets no type or
     * content on the intent.
     */
    private static int TEXT = 0;
    private static int DRAWABLE = 1;
    private static int FILE = 2;

    public AndroidShare(Activity context) {
        this.context = context;
    }

    public void shareQQFriend(String title, String msg, int shareType, Bitmap shareImage, String shareFile) {
        // Uses the first package when it is installed and otherwise targets the alternative one;
        // if that is missing too, shareMsg shows the install prompt.
        if (isAvilible(context, "com.tencent.mobileqq")) {
            shareMsg("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ", title, msg, shareType, shareImage, shareFile);
        } else {
            shareMsg("com.tencent.tim", "com.tencent.mobileqq.activity.JumpActivity", "QQ", title, msg, shareType, shareImage, shareFile);
        }
    }

    public void shareWeChatFriend(String title, String msg, int shareType, Bitmap shareImage, String shareFile) {
        shareMsg("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信", title, msg, shareType, shareImage, shareFile);
    }

    public void shareWeChatFriendCircle(String title, String msg, Bitmap shareImage, String shareFile) {
        // Always shares as an image, so shareImage must be set.
        shareMsg("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", title, msg, DRAWABLE, shareImage, shareFile);
    }

    private void shareMsg(String appPackageName, String activityName, String appName, String title, String msg, int shareType, Bitmap shareImage, String shareFile) {
        // Proceeds when the package name is empty (the chooser path) or the package is installed;
        // otherwise it shows a short install prompt naming appName and returns.
        if (!(appPackageName.isEmpty() || isAvilible(context, appPackageName))) {
            Toast.makeText(context, "请先安装" + appName, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // 分享文本
        if (shareType == TEXT) {
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        } else if (shareType == DRAWABLE) { // 分享图片
            sendIntent.setType("image/*");
            // insertImage writes the bitmap into the shared image collection and returns its
            // content URI as a string, which is parsed back into a Uri for the stream extra.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), shareImage, null, null)));
        } else if (shareType == FILE) { // 分享文件
            sendIntent.setType("*/*");
            // From Android N on, plain file URIs are refused when handed to other apps, so the
            // file is wrapped in a FileProvider content URI under this authority and the receiver
            // is granted read access; older versions pass the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "daltalia.bt.scale", new File(shareFile));
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareFile)));
            }
        }

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (appPackageName.isEmpty()) {
            context.startActivityForResult(Intent.createChooser(sendIntent, title), 3);
        } else {
            // Targets the exact component, so the named activity must exist in that package.
            sendIntent.setComponent(new ComponentName(appPackageName, activityName));
            context.startActivityForResult(sendIntent, 3);
        }
    }

    /**
     * 判断是否安装了指定包名的应用
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

        // Linear, case-insensitive scan over the name of every installed package.
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public void test() {

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");//设置分享内容的类型

        PackageManager packageManager = context.getPackageManager();
//获得包管理器
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
//通过包管理器查询所有能处理该Intent的组件

        if (!resolveInfos.isEmpty()) {
            List<Intent> targetShareIntents = new ArrayList<Intent>();

            for (ResolveInfo resInfo : resolveInfos) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                ActivityInfo activityInfo = resInfo.activityInfo;

                LogUtils.v(TAG, "packageName=" + activityInfo.packageName + "Name=" + activityInfo.name);
                intent.putExtra(Intent.EXTRA_TEXT, "这是我的分享内容" + activityInfo.name);
                intent.putExtra(Intent.EXTRA_SUBJECT, "主题");
                intent.setPackage(activityInfo.packageName);
                intent.setClassName(activityInfo.packageName, resInfo.activityInfo.name);
                PackageManager pm = context.getPackageManager();
                // Keeps only components whose application label equals the given string, building
                // one explicit intent per component with its package and class set.
                String manifestName = resInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
                if (manifestName.equals("微信")) {//只保留微信
                    targetShareIntents.add(intent);
                }
            }

            if (targetShareIntents.isEmpty()) {
                return;
            }

            // The first kept intent becomes the chooser's base, and the rest are offered as extra
            // entries through EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "选择分享");
//用第一个Intent创建选择器Intent,同时将其从列表中去掉

            if (chooserIntent == null) {
                return;
            }

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[0]));
//将targetShareIntents封载进显式Intent中去

            try {
                context.startActivity(chooserIntent);

            } catch (ActivityNotFoundException ex) {
            }
        }
    }

}
