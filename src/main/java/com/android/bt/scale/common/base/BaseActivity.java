/*
 * Common base for activities. It sets the subclass's layout, tints the status bar, registers with
 * ActivityManager and creates a loading dialog, then calls the init hook. On destroy it dismisses
 * the dialog, unregisters the activity and calls doDestroy.
 */
package com.android.bt.scale.common.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ActivityManager;
import com.android.bt.scale.widget.LoadingDialog;
import com.android.bt.scale.widget.uitls.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the loading dialog are ready before init runs, so subclasses can look up
        // views and call showLoading there.
        setContentView(getLayoutId());
        StatusBarUtils.compat(this, R.color.orange);
        //ActivityManager管理Activity的工具类
        ActivityManager.getAppManager().addActivity(this);
        loadingDialog = new LoadingDialog(this);

        init();
    }

    protected abstract void init();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ActivityManager.getAppManager().finishActivity(this);
        doDestroy();
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void setLoadingDialogMessage(String message) {
        loadingDialog.setMessage(message);
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    protected abstract void doDestroy();


    /**
     * Returns the activity itself, for subclasses that need a Context.
     */
    public Context getContext() {
        return this;
    }


    /**
     * 设置布局
     */
    protected abstract int getLayoutId();
}
