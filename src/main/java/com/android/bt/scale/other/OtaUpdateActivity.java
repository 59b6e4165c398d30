/*
 * Progress screen for an OTA update driven entirely by broadcasts. initView starts a spinning
 * image, and percent broadcasts update the text. Success or failure changes the text and its
 * colour, stops the animation, and closes the screen after two seconds. The receiver is active
 * only between onResume and onPause.
 */
package com.android.bt.scale.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;

public class OtaUpdateActivity extends BaseActivity {
    private TextView progress;
    private ImageView img_waiting;

    @Override
    protected void init() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ota_update;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, makeGattIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private IntentFilter makeGattIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_SERVICE_OTA_PERCENT");
        intentFilter.addAction("DevicesService.ACTION_SERVICE_OTA_SUCCEED");
        intentFilter.addAction("DevicesService.ACTION_SERVICE_OTA_FAIL");
        return intentFilter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("DevicesService.ACTION_SERVICE_OTA_PERCENT".equals(action)) {
                // The percent arrives as a string extra under the key "prcent" and is parsed only
                // to apply the cap.
                String prcent = intent.getStringExtra("prcent");
                try {
                    // Values of 100 or more show as 99%, so the text never reads 100% before the
                    // success broadcast. A null or non-numeric extra throws NumberFormatException,
                    // which is caught and leaves the text unchanged.
                    if(Integer.parseInt(prcent)>=100){
                        prcent="99";
                    }
                    progress.setText(prcent + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("DevicesService.ACTION_SERVICE_OTA_FAIL".equals(action)) {
                progress.setText("失败");
                // Red marks failure.
                progress.setTextColor(Color.rgb(255, 0, 0));
                img_waiting.clearAnimation();
                // The Handler attaches to the main looper that runs onReceive. The 2000 ms delay
                // keeps the result readable, and finish still runs even if the screen is paused
                // first.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else if ("DevicesService.ACTION_SERVICE_OTA_SUCCEED".equals(action)) {
                progress.setText("成功");
                // Blue marks success; the close path is the same as for failure.
                progress.setTextColor(Color.rgb(0, 0, 255));
                img_waiting.clearAnimation();
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
        }
    };

    private void initView() {
        img_waiting = (ImageView) findViewById(R.id.img_waiting);
        progress = (TextView) findViewById(R.id.progress);
        // The animation from R.anim.ota_animation runs until a success or failure broadcast clears
        // it.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.ota_animation);
        img_waiting.startAnimation(operatingAnim);
    }
}
