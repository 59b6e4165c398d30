/*
 * Watches posted notifications for payments received through WeChat or Alipay and reads the amount
 * from the text. It sends that amount in fen, with a type code, as a broadcast restricted to this
 * app. Nothing is sent for other apps, other titles, or text that fails the format checks.
 */
package com.android.bt.scale.main;

import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.android.bt.scale.common.utils.ScaleUtil;

public class PayNotificationMonitorService extends NotificationListenerService {

    private static final String TAG = "PayNotificationMonitorService";

    public static final String ACTION_PAY_INFO = "PayNotificationMonitorService.ACTION_PAY_INFO";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        String packageName = sbn.getPackageName();
        // Reads the standard title and text extras; a missing one gives null and is rejected
        // below.
        String title = extras.getString("android.title");
        String text = extras.getString("android.text");
        LogUtils.d(TAG, "包名：" + packageName + " 消息抬头：" + title + " 消息内容：" + text);

        if (ScaleUtil.isStringEmpty(packageName) || ScaleUtil.isStringEmpty(title) || ScaleUtil.isStringEmpty(text)) {
            return;
        }

        if (!packageName.equals("com.tencent.mm") && !packageName.equals("com.eg.android.AlipayGphone")) return;

        if (title.contains("微信支付")) {

            if (!text.contains("微信支付") || !text.contains("元")) return;

            // The amount is the text between the end of 收款 and the first 元. For "…收款12.50元" the
            // substring is "12.50", which becomes 1250 fen. 收款 at index 0, 元 before it, or nothing
            // between them ends the method.
            int shouIndex = text.indexOf("收款");
            int yuanIndex = text.indexOf("元");
            if (shouIndex <= 0 || yuanIndex <= 0 || yuanIndex <= shouIndex + 2) return;

            String moneyStr = text.substring(shouIndex + 2, yuanIndex);
            if (ScaleUtil.isStringEmpty(moneyStr)) return;

            try {
                // Text that isn't a number throws, is logged, and sends no broadcast.
                double money = Double.parseDouble(moneyStr);
                LogUtils.d(TAG, "微信支付：" + money + " 元");
                // The int cast drops any fraction of a fen.
                sendPayInfoBroadcast(1, (int) DoubleOperation.mul(money, 100.0));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (title.contains("支付宝")) {

            // Unlike the WeChat branch, 收款 is checked up front; the parsing is the same.
            if (!text.contains("支付宝") || !text.contains("元") || !text.contains("收款")) return;

            int shouIndex = text.indexOf("收款");
            int yuanIndex = text.indexOf("元");
            if (shouIndex <= 0 || yuanIndex <= 0 || yuanIndex <= shouIndex + 2) return;

            String moneyStr = text.substring(shouIndex + 2, yuanIndex);
            if (ScaleUtil.isStringEmpty(moneyStr)) return;

            try {
                double money = Double.parseDouble(moneyStr);
                LogUtils.d(TAG, "支付宝支付：" + money + " 元");
                sendPayInfoBroadcast(2, (int) DoubleOperation.mul(money, 100.0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void sendPayInfoBroadcast(int type, int money) {
        Intent intent = new Intent(ACTION_PAY_INFO);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        // 支付类型：1表示微信支付，2表示支付宝支付
        intent.putExtra("type", type);
        // 支付金额 分为单位
        intent.putExtra("money", money);
        sendBroadcast(intent);
    }
}
