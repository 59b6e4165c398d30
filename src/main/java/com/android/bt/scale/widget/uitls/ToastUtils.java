/*
 * Shows messages through one Toast shared by all methods, so a new message rewrites the current
 * toast's text instead of queueing another toast. The showTextToast overloads return early when
 * isShow is false. showToast skips that check, centers the toast, and schedules its own cancel on
 * a static Handler after the given delay.
 */
package com.android.bt.scale.widget.uitls;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.android.bt.scale.application.ScaleApplication;

public class ToastUtils {

    private static boolean isShow = true;

    /**
     * Handler() binds to the looper of the thread that loads this class, and hideToastTask runs on
     * that thread.
     */
    private static Handler mHandler = new Handler();
    private static Toast toast;

    private static Runnable hideToastTask = new Runnable() {

        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void showTextToast(Context context, String msg) {
        if (!isShow) {
            return;
        }
        if (toast == null)
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        else
            toast.setText(msg);
        toast.show();
    }

    public static void showTextToast(String msg) {
        if (!isShow) {
            return;
        }
        if (toast == null)
            toast = Toast.makeText(ScaleApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        else
            toast.setText(msg);
        toast.show();
    }

    public static void showTextToast(String msg, int time) {
        if (!isShow) {
            return;
        }
        if (toast == null)
            toast = Toast.makeText(ScaleApplication.getInstance(), msg, time);
        else
            toast.setText(msg);
        toast.show();
    }

    public static void showToast(String msg, int time) {
        // Any pending hide is dropped first, so the delay always counts from the latest call; for
        // example, time 2000 cancels the toast 2000 ms after this call.
        mHandler.removeCallbacks(hideToastTask);
        if (toast != null) {
            toast.setText(msg);
        } else {
            toast = Toast.makeText(ScaleApplication.getInstance(),msg,Toast.LENGTH_LONG);
        }
        mHandler.postDelayed(hideToastTask, time);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
