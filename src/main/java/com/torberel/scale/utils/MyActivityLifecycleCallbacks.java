/*
 * Tracks whether any activity of the app is started, and sends an in-process broadcast only when
 * the app as a whole moves to the foreground or the background. A counter shared by
 * onActivityStarted and onActivityStopped goes up and down, and the 0-to-1 and 1-to-0 changes each
 * build a JSON message with codeId 1, a localized message and "start" or "stop". The message goes
 * out under the key "applifecycleListener" through the action and extras that DaltaliaScaleNative
 * defines. The counts stay correct only if the instance is registered with the Application before
 * any activity starts.
 */
package com.torberel.scale.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torberel.scale.R;
import com.torberel.scale.react.DaltaliaScaleNative;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities between onStart and onStop; 0 means none is visible.
     */
    private int activityAount = 0;
    private Context mContext;

    public MyActivityLifecycleCallbacks(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check comes before the increment so that only the change from 0 to 1 sends "start";
        // when moving from activity A to B, B starts (1 to 2) before A stops (2 to 1), so nothing
        // is sent.
        if (activityAount == 0) {
            LogUtils.d("DaltaliaScaleNative", "app 进入台前 ：" + activityAount);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("codeId", 1);
                jsonObject.put("message", activity.getString(R.string.app_to_foreground));
                jsonObject.put("data", "start");
                sendBroadcast("applifecycleListener", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        activityAount++;
    }

    /**
     * LocalBroadcastManager delivers only inside this process, so receivers must register locally
     * for ACTION_BROADCAST and read both the key and data extras.
     */
    private void sendBroadcast(String dataKey, String jsonData) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(DaltaliaScaleNative.ACTION_BROADCAST);
        intent.putExtra(DaltaliaScaleNative.ACTION_BROADCAST_DATA, jsonData);
        intent.putExtra(DaltaliaScaleNative.ACTION_BROADCAST_KEY, dataKey);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The decrement comes first, so only the change from 1 to 0 sends "stop".
        activityAount--;
        if (activityAount == 0) {
            LogUtils.d("DaltaliaScaleNative", "app 进入台后 ：" + activityAount);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("codeId", 1);
                jsonObject.put("message", activity.getString(R.string.app_to_background));
                jsonObject.put("data", "stop");
                sendBroadcast("applifecycleListener", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
