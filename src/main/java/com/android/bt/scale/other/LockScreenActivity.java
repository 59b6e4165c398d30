/*
 * Shows a payment QR code and its amount, and closes when a payment result is broadcast. The
 * extras "url" and "prices" are read in init and drawn in onResume. The result receiver is
 * registered in onResume and removed in onPause, so it listens only while the screen is in front.
 * Leaving through back, the back arrow or cancel broadcasts a cancel-payment action restricted to
 * this app.
 */
package com.android.bt.scale.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;

/**
 * 支付二维码显示页面
 **/
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_rqcode;
    private TextView tv_dailog_money;
    private String url;
    /**
     * Amount in hundredths of the currency unit; it is divided by 100 for display.
     */
    private long prices;

    @Override
    protected void init() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            // A missing "prices" becomes 0, and a missing url stays null, which leaves the QR
            // image empty.
            prices = bundle.getLong("prices", 0);
        }
        initView();
    }

    private void initView() {
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        Button btn_cancal = (Button) findViewById(R.id.btn_cancal);
        img_rqcode = (ImageView) findViewById(R.id.img_rqcode);
        tv_dailog_money = (TextView) findViewById(R.id.tv_dailog_money);
        btn_back.setOnClickListener(this);
        btn_cancal.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (url != null) {
            // The code is drawn at 200×200 pixels and rebuilt on each resume from the same url.
            Bitmap qrcodeBitmap = ScaleUtil.createQRImage(url, 200, 200);
            img_rqcode.setImageBitmap(qrcodeBitmap);
        }
        // For example, prices 123456 is divided to 1234.56, rounded to two decimals, then
        // formatted with the pattern "###,###.##" between the currency sign and unit.
        tv_dailog_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(prices, 100.0, 2), "###,###.##") + "元");
        // Paired with the unregister in onPause; registering again without that would add a second
        // registration.
        registerReceiver(mReceiver, makeGattIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back broadcasts the cancel, not auto-repeats. Returning super
        // keeps the normal back handling that closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回
            Intent intent_back = new Intent("DevicesService.ACTION_CANCAL_ONLINE_PAY");
            // setPackage limits delivery to receivers inside this app.
            intent_back.setPackage(getPackageName());
            sendBroadcast(intent_back);
        }
        return super.onKeyDown(keyCode, event);
    }

    private IntentFilter makeGattIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_ONLINE_PAY_SUCCEED");
        intentFilter.addAction("DevicesService.ACTION_SERVICE_CANCEL_PAY");
        return intentFilter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A success and a service-side cancel are handled the same way: the screen just
            // closes.
            if (action.equals("DevicesService.ACTION_ONLINE_PAY_SUCCEED")) {
                finish();
            } else if (action.equals("DevicesService.ACTION_SERVICE_CANCEL_PAY")) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
            // The back arrow and cancel button share one path; unlike the back key, finish must be
            // called explicitly here.
            case R.id.btn_cancal:
                //返回
                Intent intent_back = new Intent("DevicesService.ACTION_CANCAL_ONLINE_PAY");
                intent_back.setPackage(getPackageName());
                sendBroadcast(intent_back);
                finish();
                break;
        }
    }
}
