/*
 * Shows the privacy policy page, with a back button that closes it and a link text that opens a
 * fixed web address in WebActivity.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.other.WebActivity;

/**
 *  隐私政策
 */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener{

    /**
     *   创建页面
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, PrivacyPolicyActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void init() {
        initView();
}

    /**
     *   页面初始化
     */
    private void initView() {
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        TextView text_ym = (TextView) findViewById(R.id.text_ym);
        btn_back.setOnClickListener(this);
        // The link uses its own listener, because the activity's onClick handles only the back
        // button.
        text_ym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyActivity.this.startActivity(WebActivity.getLaunchIntent(PrivacyPolicyActivity.this,"https://www.umeng.com/page/policy"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through and does nothing.
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void doDestroy() {

    }
}
