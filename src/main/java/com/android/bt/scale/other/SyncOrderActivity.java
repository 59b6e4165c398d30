/*
 * Waiting screen for an order sync. A spinning image starts when the view is set up. A single
 * "sync order end" broadcast shows the done text, stops the animation and closes the screen after
 * two seconds. The receiver is registered in onResume and removed in onPause, and there is no
 * progress or failure action.
 */
package com.android.bt.scale.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;

public class SyncOrderActivity extends BaseActivity {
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
        return R.layout.activity_sync_order;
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
        // This is the only action listened for, so the screen stays until it arrives or the user
        // leaves.
        intentFilter.addAction("DevicesService.ACTION_SYNC_ORDER_END");
        return intentFilter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("DevicesService.ACTION_SYNC_ORDER_END".equals(action)) {
                progress.setText("完成");
                img_waiting.clearAnimation();
                // The 2000 ms delay leaves the done text visible before the screen closes.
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
        // Uses the same animation resource as the OTA update screen.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.ota_animation);
        img_waiting.startAnimation(operatingAnim);
    }
}
