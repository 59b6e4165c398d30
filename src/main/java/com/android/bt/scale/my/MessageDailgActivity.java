/*
 * Shows a single message text taken from the launching intent's "message" extra, with a back
 * button that closes the screen; MyShopMessageActivity opens it when a list item is tapped.
 */
package com.android.bt.scale.my;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;

public class MessageDailgActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_dailg;

    @Override
    protected void init() {
        // initView must run first so that tv_dailg is bound before the extra is put into it.
        initView();
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        tv_dailg.setText(message);
    }

    private void initView() {
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_dailg = findViewById(R.id.tv_dailg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_dailg;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }
}
