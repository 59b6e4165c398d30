/*
 * Packs two goods into one sync command and then takes it apart again. It checks the outer frame's
 * CRC and parses each good's inner frame back into its fields. The outer length byte tells where
 * the body ends, and each inner frame's own LEN byte tells where the next frame begins.
 */
package com.android.bt.scale.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.protocol.ProtocolNative;

import org.json.JSONObject;
import com.android.bt.scale.application.ScaleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The goods batch that the Bluetooth scale page sends to a scale, one frame per good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class ScaleCmdUtilTest {

    @Test
    public void goodsBatchCarriesOneFramePerGood() throws Exception {
        // Protocol state is static, so it is reset and given a key before anything is packed; the
        // packaging and the parsing below both run under this key.
        ProtocolNative.reset();
        ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes("001234567890"));
        List<OrmliteGood> goods = Arrays.asList(
                new OrmliteGood("", "苹果", 3, 1250, 0, "def_3.png", 1, 0, 0, 0, 0, 0, 0, 0, 0),
                new OrmliteGood("", "鸡蛋", 4, 80, 5, "", 1, 0, 0, 0, 0, 0, 0, 0, 0));

        String cmd = ScaleCmdUtil.packageSyncGoodCmd(0, goods, 8, 0);
        // 504d, 88, the body's length in bytes, the body, and a CRC over 88, length and body
        assertTrue(cmd.startsWith("504d88"));
        // Two hex digits per byte: if this reads 0x34 (52), the body runs from character 8 to 112
        // and the CRC is everything after it.
        int length = Integer.parseInt(cmd.substring(6, 8), 16);
        String body = cmd.substring(8, 8 + 2 * length);
        assertEquals(ProtocolNative.getDataCrc("88" + cmd.substring(6, 8) + body), cmd.substring(8 + 2 * length));

        // each good's frame is header, code, LEN, payload, crc: LEN + 6 bytes
        int first = 2 * (Integer.parseInt(body.substring(6, 8), 16) + 6);
        JSONObject apple = new JSONObject(ProtocolNative.parseScaleCmd(ScaleUtil.hexStringToBytes(body.substring(0, first))));
        assertEquals(1250, apple.getInt("price"));
        assertEquals(4, apple.getInt("pictureNo"));
        assertEquals("c6bbb9fb", apple.getString("name"));
        JSONObject egg = new JSONObject(ProtocolNative.parseScaleCmd(ScaleUtil.hexStringToBytes(body.substring(first))));
        // The egg's number and unit come back as 4 and 5, the third and fifth values given to its
        // constructor.
        assertEquals(4, egg.getInt("number"));
        assertEquals(5, egg.getInt("unit"));

        // Starting at 1 with the same goods yields no command at all.
        assertNull(ScaleCmdUtil.packageSyncGoodCmd(1, goods, 8, 0));
    }
}
