/*
 * Starts DevicesService on an enabled shadow adapter, asks it by broadcast to scan for a wireless
 * scale, and feeds a hand-built advertisement to the LE scan callback it registered. The weight
 * the service then broadcasts is checked field by field. A stop broadcast must leave no scan
 * callback behind.
 */
package com.android.bt.scale.servies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.android.bt.scale.protocol.WirelessProtocolNative;

import org.json.JSONObject;
import com.android.bt.scale.application.ScaleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cashier page's wireless scale: the service scans for it and hands its weights on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class DevicesServiceTest {

    @Test
    public void wirelessScaleWeightsReachThePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // setupService creates the service before any broadcast is sent.
        Robolectric.setupService(DevicesService.class);
        // The wireless protocol state is reset before the scan starts.
        WirelessProtocolNative.reset();

        app.sendBroadcast(new Intent("DevicesService.ACTION_START_SCAN_WIRELESS").putExtra("pin", "4660"));
        // Idling delivers the broadcast, so the scan is registered before its callback is fetched.
        shadowOf(Looper.getMainLooper()).idle();

        // an advertisement: "WS", stable, 3 decimals, kg, 1234 big-endian, the scale's id, sum
        byte[] record = new byte[21];
        // The packet starts at offset 2 of the 21-byte record; the bytes 0x04, 0xD2 give 4 × 256 +
        // 210 = 1234.
        byte[] packet = {'W', 'S', 0x01, 3, 0, 0, 0, 0x04, (byte) 0xD2};
        System.arraycopy(packet, 0, record, 2, packet.length);
        // The sum covers bytes 2 to 19 as signed bytes and keeps the low 8 bits: 87 + 83 + 1 + 3 +
        // 4 − 46 = 132, stored as 0x84.
        int sum = 0;
        for (int i = 2; i < 20; i++) {
            sum += record[i];
        }
        record[20] = (byte) sum;
        // the scale advertises over and over; it counts as online once they keep coming
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        Intent weight = null;
        // Up to 30 rounds of 100 ms; the loop stops once a weight broadcast exists and the scale
        // counts as online. weight is always the first such broadcast.
        for (int i = 0; i < 30 && (weight == null || !DevicesService.isWirelessScaleOnline); i++) {
            scan.onLeScan(null, -50, record);
            Thread.sleep(100);
            weight = broadcast(app, "DevicesService.ACTION_WIRELESS_VALUE");
        }
        JSONObject value = new JSONObject(weight.getStringExtra("value"));
        // The value carries the weight under the key "wight".
        assertEquals("1234", value.getString("wight"));
        assertEquals("3", value.getString("point"));
        assertEquals("1", value.getString("stable"));
        assertTrue(DevicesService.isWirelessScaleOnline);

        app.sendBroadcast(new Intent("DevicesService.ACTION_STOP_SCAN_WIRELESS"));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the scan unregisters the callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * Returns the first broadcast with the action, or null.
     */
    private static Intent broadcast(Application app, String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
