/*
 * Shows the user's profile and switches a single container between a read-only fragment and an
 * edit fragment. The tv_change button toggles isEdit, updates the title and its own label, and
 * swaps the fragment. The edit fragment gets a UserDataHandler, and a MSG_UP_USER_SUCCEED message
 * sent through it returns the page to read-only mode. Both fragment instances are created once in
 * init and reused on every switch.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.my.fragment.UserDataEditFragment;
import com.android.bt.scale.my.fragment.UserDataFragment;
import com.android.bt.scale.widget.uitls.ToastUtils;

/**
 *  个人信息
 */
public class UserDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while the edit fragment is shown; it sets the labels and decides which fragment the
     * next tap loads.
     */
    private boolean isEdit;
    private UserDataFragment dataFragment;
    private UserDataEditFragment dataEditFragment;
    private FragmentManager fragmentManager;
    private TextView tv_title;
    private TextView tv_change;
    /**
     * Message code handled by UserDataHandler; it is public so that code outside this class can
     * send it.
     */
    public static final int MSG_UP_USER_SUCCEED = 401;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_data;
    }

    @Override
    protected void init() {
        UserDataHandler handler = new UserDataHandler(this);
        initView();
        dataFragment = new UserDataFragment();
        dataEditFragment = new UserDataEditFragment();
        // The edit fragment gets the handler here, before it is ever shown.
        dataEditFragment.setActivityHandler(handler);
        // fragmentManager has to be set before the first replaceFragment call on the next line.
        fragmentManager = getSupportFragmentManager();
        replaceFragment(dataFragment);
    }

    /**
     *  创建页面
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, UserDataActivity.class);
    }

    /**
     *   页面初始化
     */
    private void initView() {
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_change = (TextView) findViewById(R.id.tv_change);
        btn_back.setOnClickListener(this);
        tv_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.tv_change:
                if (isEdit) {
                    isEdit = false;
                    tv_title.setText("个人信息");
                    tv_change.setText("修改");
                    replaceFragment(dataFragment);
                } else {
                    isEdit = true;
                    tv_title.setText("修改个人信息");
                    tv_change.setText("取消");
                    replaceFragment(dataEditFragment);
                }
                break;
        }
    }

    /**
     *  加载Fragment
     */
    private void replaceFragment(Fragment fragment) {
        // Replaces whatever fragment is in user_fragment; commitAllowingStateLoss lets the commit
        // go ahead even after state has been saved, though the change may then be lost if the
        // activity is restored.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.user_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void doDestroy() {

    }

    /**
     *  更新成功
     */
    private void toUpdateSucceed(){
        // Resets the same state as the cancel branch of onClick, so the next tap on tv_change
        // enters edit mode again.
        isEdit = false;
        tv_title.setText("个人信息");
        tv_change.setText("修改");
        replaceFragment(dataFragment);
    }

    static class UserDataHandler extends BaseHandler<UserDataActivity> {

        private UserDataHandler(UserDataActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if getSolid gives no activity.
            UserDataActivity activity = getSolid();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UP_USER_SUCCEED:
                    ToastUtils.showTextToast("更新用户信息成功");
                    activity.toUpdateSucceed();
                    break;
            }
        }
    }

}
