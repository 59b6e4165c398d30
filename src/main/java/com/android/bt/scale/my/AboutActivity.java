/*
 * Shows the installed version and lets the user check for an update and install it. The launch
 * intent may already carry a download URL and version name. When both are set, the button
 * downloads at once; otherwise a click queries the version-check endpoint, and a newer result
 * fills those same two fields so the next click downloads. The download goes to a fixed file name
 * under SdcardUtils.SOC_EXCEL_DIR and drives the round progress bar. The file is handed to the
 * system installer only after its package name and signatures match this app. isExit, toggled by
 * onResume and onPause, suppresses failure toasts while the screen is paused.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.android.bt.scale.widget.roundprogressbar.RxTextRoundProgressBar;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True from onPause until the next onResume; the download callbacks read it so a failure toast
     * is not shown while the screen is paused.
     */
    private boolean isExit;
    private TextView versionCode;
    private Button btn_check;
    private RxTextRoundProgressBar progressBar;
    private Uri apkUri;
    /**
     * versionName and newFileUrl together mark a known update: onResume and onClick treat the
     * update as known only when both are non-null.
     */
    private String versionName;
    private String newFileUrl;
    public static final String APK_FILE_NAME = "com_wireless_scale.apk";
    public static final String APP_NAME = "银秤通";
    /**
     * Last whole percent drawn on the progress bar; starting at -1 makes the first report, even 0,
     * differ and be drawn.
     */
    private int mProceess = -1;

    /**
     * Null arguments are not stored, so init reads them back as null and the screen starts in
     * check mode instead of download mode.
     */
    public static Intent getLaunchIntent(Context context, String newFileUrl, String versionName) {
        Intent intent = new Intent(context, AboutActivity.class);
        if (newFileUrl != null) {
            intent.putExtra("newFileUrl", newFileUrl);
        }
        if (versionName != null) {
            intent.putExtra("versionName", versionName);
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }


    @Override
    protected void init() {
        versionName = getIntent().getStringExtra("versionName");
        newFileUrl = getIntent().getStringExtra("newFileUrl");
        initView();
    }

    @Override
    protected void doDestroy() {
        // Cancels requests built with tag(this), which here is only the APK download; the
        // version-check request carries no tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets the UI to the button shown and the progress bar hidden, so coming
        // back from the installer shows the button again.
        isExit = false;
        versionCode.setText(APP_NAME + " v" + ScaleUtil.getVersion(getContext()));
        btn_check.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (versionName != null && newFileUrl != null) {
            btn_check.setText("下载最新版本 v" + versionName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isExit = true;
    }

    private void initView() {
        LinearLayout layout = findViewById(R.id.btn_back);
        btn_check = findViewById(R.id.btn_check);
        versionCode = findViewById(R.id.versionCode);
        layout.setOnClickListener(this);
        btn_check.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        // A 0–100 scale matches the integer percent computed in inProgress.
        progressBar.setMax(100F);
        progressBar.setProgress(0F);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_check:
                // Hiding the button while the bar is shown keeps a second click from starting
                // another download of the same file.
                if (versionName != null && newFileUrl != null) {
                    btn_check.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    startDownload(newFileUrl);
                } else {
                    // Both callbacks below call hideLoading, so the spinner is dismissed on
                    // success and on error.
                    showLoading();
                    checkTheLastVersion();
                }
                break;
        }
    }

    /**
     * 检查最新版本
     */
    private void checkTheLastVersion() {
        String url = ScaleOkHttpConstants.CHECK_APP_VERSION_URL;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        // An empty body is treated the same as a server error.
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                // Expects an object under "RESULT" with versionName,
                                // downloadServer and apkFile; any missing key throws JSONException
                                // and ends in the server-error toast.
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("RESULT");
                                String versionNameList = jsonObject.getString("versionName");
                                // Versions are compared part by part, numerically where possible.
                                // Only a result above zero counts as newer.
                                if (ScaleUtil.compareVersion(versionNameList, ScaleUtil.getVersion(getContext())) > 0) {
                                    //有新版本可以升级
                                    btn_check.setText("下载最新版本 v" + versionNameList);
                                    versionName = versionNameList;
                                    // The URL is downloadServer and apkFile joined with no
                                    // separator added, so a server value ending in a slash plus a
                                    // bare file name gives a full path.
                                    newFileUrl = jsonObject.getString("downloadServer") + jsonObject.getString("apkFile");
                                } else {
                                    btn_check.setText("当前为最新版本");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showTextToast("服务器异常，请稍后重试");
                            }
                        } else {
                            ToastUtils.showTextToast("服务器异常，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 下载新版本
     */
    private void startDownload(String file) {
        File apkFile = new File(SdcardUtils.SOC_EXCEL_DIR + "/" + APK_FILE_NAME);
        // Removes a leftover APK so the callback writes a fresh copy rather than leaving an old
        // build in place.
        if (apkFile.exists() && apkFile.isFile()) {//如果存在了，就直接删除了文件。重新下载
            apkFile.delete();
        }
        OkHttpUtils
                .get()
                .tag(this)
                .url(file)
                .build()
                .execute(new FileCallBack(SdcardUtils.SOC_EXCEL_DIR, APK_FILE_NAME) {
                    int fProgress = 0;

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // progress is a fraction from 0 to 1, truncated to a whole percent: 0.257
                        // gives 25, so the bar redraws at most once per percent step.
                        fProgress = (int) (progress * 100);
                        if (fProgress != mProceess) {
                            mProceess = fProgress;
                            progressBar.setProgress(fProgress);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!isExit) {
                            ToastUtils.showTextToast("下载失败");
                        }
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // Same directory and name that were passed to FileCallBack, so this is the
                        // file just written.
                        File apkFile = new File(SdcardUtils.SOC_EXCEL_DIR + "/" + APK_FILE_NAME);
                        // A mismatching archive is deleted so it cannot be opened later, and the
                        // user only sees a generic failure.
                        if (!isSameSignedPackage(apkFile)) {
                            apkFile.delete();
                            if (!isExit) {
                                ToastUtils.showTextToast("下载失败");
                            }
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //7.0以上需要通过FileProvider获取
                            apkUri = FileProvider.getUriForFile(AboutActivity.this, "daltalia.bt.scale", apkFile);
                            //Granting Temporary Permissions to a URI
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            apkUri = Uri.fromFile(apkFile);
                        }
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                });
    }

    /**
     * 校验安装包与当前应用为同一包名且签名一致
     */
    private boolean isSameSignedPackage(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive with no signatures is refused here, before any comparison with the
            // installed ones.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
