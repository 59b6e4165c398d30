/*
 * Starts share intents from an Activity. The payload can be text, a bitmap inserted into the media
 * store, or a file, and the intent is either sent straight to a named app activity or shown in the
 * system chooser. isAvilible scans the installed packages to decide whether a target app exists
 * before launching. Every launch goes through startActivityForResult with request code 3, so the
 * host activity's onActivityResult receives it. From Android N on, files are shared through the
 * FileProvider authority "daltalia.bt.scale"; earlier versions use file URIs.
 */
package com.torberel.scale.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare {

    private Activity context = null;
    private static final String TAG = "AndroidShare";

    /**
     * Codes for shareType; any other value sends an intent with no type or payload set.
     */
    private static int TEXT = 0;
    private static int DRAWABLE = 1;
    private static int FILE = 2;

    public AndroidShare(Activity c) {
        context = c;
    }

    /**
     * If the first package is missing, the alternative package with the same activity class is
     * tried, and shareMsg toasts if that one is missing too. The text is also copied to the
     * clipboard, but only for TEXT shares with non-empty content.
     */
    public void shareQQFriend(String packageName, String content, int shareType, Bitmap bitmap, String file) {
        if (!isAvilible(context, "com.tencent.mobileqq")) {
            this.shareMsg("com.tencent.tim", "com.tencent.mobileqq.activity.JumpActivity", "QQ", packageName, content, shareType, bitmap, file);
        } else {
            this.shareMsg("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ", packageName, content, shareType, bitmap, file);
        }
        if (shareType == TEXT && (!ScaleUtil.isStringEmpty(content))) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        }
    }

    public void shareWeChatFriend(String packageName, String content, int shareType, Bitmap bitmap, String file) {
        this.shareMsg("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信", packageName, content, shareType, bitmap, file);
    }

    /**
     * Always shares as DRAWABLE, so a bitmap is needed; content reaches shareMsg, but only TEXT
     * shares use it.
     */
    public void shareWeChatFriendCircle(String packageName, String content, Bitmap bitmap, String file) {
        this.shareMsg("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", packageName, content, DRAWABLE, bitmap, file);
    }

    /**
     *  android通用分享界面分享文字，文件，图片等
     * @param PackageName 指定app，为空时弹出系统选择器
     * @param packageName 分享的主题
     * @param shareType type=文字或者drawable or file
     * 指定的app未安装时提示先安装
     */
    private void shareMsg(String PackageName, String ActivityName, String err, String packageName, String content, int shareType, Bitmap bitmap, String file) {
        // An empty PackageName selects the chooser path. A non-empty one that isn't installed
        // shows a toast built from err and returns without launching.
        if (!PackageName.isEmpty() && !isAvilible(context, PackageName)) {
            Toast.makeText(context, "请先安装" + err, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (shareType == TEXT) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
        } else if (shareType == DRAWABLE) {
            intent.setType("image/*");
            // insertImage writes the bitmap into the shared image store and returns its content
            // URI string, which is parsed into the stream extra.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media
                    .insertImage(context.getContentResolver(), bitmap, null, null)));
        } else if (shareType == FILE) {
            intent.setType("*/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "daltalia.bt.scale", new File(file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission(PackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            }
        }
        // The parameter named packageName is used as the subject and chooser title, not as a
        // package.
        intent.putExtra(Intent.EXTRA_SUBJECT, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!PackageName.isEmpty()) {
            intent.setComponent(new ComponentName(PackageName, ActivityName));
            context.startActivityForResult(intent, 3);
        } else {
            context.startActivityForResult(Intent.createChooser(intent, packageName), 3);
        }
    }


    /**
     * 判断应用是否安装
     *
     * @param context     context
     * @param packageName App包名
     */
    public boolean isAvilible(Context context, String packageName) {
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        //逐一比较包名，忽略大小写
        for (int i = 0; i < packageInfos.size(); i++) {
            // Comparison ignores case and walks the whole installed list on each call.
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a plain-text SEND for each activity that can handle one and keeps only those whose
     * app label equals a fixed string. It then opens a chooser with the first match as the main
     * intent and the rest as initial intents. It returns silently if nothing resolves or nothing
     * matches.
     */
    public void test() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;
                LogUtils.v(TAG, "packageName=" + activityInfo.packageName + "Name=" + activityInfo.name);
                targeted.putExtra(Intent.EXTRA_TEXT, "这是我的分享内容" + activityInfo.name);
                targeted.putExtra(Intent.EXTRA_SUBJECT, "主题");
                targeted.setPackage(activityInfo.packageName);
                targeted.setClassName(activityInfo.packageName, info.activityInfo.name);
                PackageManager pm = context.getPackageManager();
                if (info.activityInfo.applicationInfo.loadLabel(pm).toString().equals("微信"))
                    targetedShareIntents.add(targeted);
            }

            if (targetedShareIntents.isEmpty()) {
                return;
            }
            // remove(0) keeps the main intent from appearing a second time in the initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择分享");
            if (chooserIntent == null) {
                return;
            }
            // 添加其它几项
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            // An ActivityNotFoundException is swallowed, so the user sees nothing if no target can
            // open.
            try {
                context.startActivity(chooserIntent);
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (ActivityNotFoundException ex) {

            }
        }
    }

    /**
     * Same steps as systemShareFile: any MIME type, always via the chooser. Unlike shareMsg, it
     * relies only on the intent's read flag, without grantUriPermission.
     */
    public void systemShareImage(String file, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "daltalia.bt.scale", new File(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityForResult(Intent.createChooser(intent, packageName), 3);
    }


    public void systemShareFile(String file, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "daltalia.bt.scale", new File(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityForResult(Intent.createChooser(intent, packageName), 3);
    }

    /**
     * Plain text through the chooser, with packageName used as both subject and title.
     */
    public void systemShareText(String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);  //设置分享行为
        intent.setType("text/plain");                    //设置分享内容的类型
        intent.putExtra(Intent.EXTRA_TEXT, text);    //填充分享内容的实体
        intent.putExtra(Intent.EXTRA_SUBJECT, packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityForResult(Intent.createChooser(intent, packageName), 3);
    }

}
