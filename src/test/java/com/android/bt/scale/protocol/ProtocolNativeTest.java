/*
 * Checks the protocol classes' JNI calls. A command packed by ProtocolNative or BtProtocolNative
 * must parse back to the same fields, and checksums, the CRC, a frame with a bad sum and the
 * password digest must give fixed results. bytes() turns the hex strings the natives return into
 * the byte arrays their parsers take.
 */
package com.android.bt.scale.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JNI libraries built from stubs/protocol, loaded by the protocol classes as the app loads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolNativeTest {
    private static byte[] bytes(String hex) {
        // Two hex digits per byte, so "504D" gives {0x50, 0x4D}; the halving drops an odd last
        // digit.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void packedCommandsParseBack() throws Exception {
        // The state is reset and the key set before packing, and parsing follows with that same
        // key.
        ProtocolNative.reset();
        ProtocolNative.setEncryptionKey(bytes("001234567890"));
        String frame = ProtocolNative.packageScaleCmd("{\"CMD\":\"syncGood\",\"number\":3,\"price\":1250,\"name\":\"c6bbb9fb\"}");
        // Frames the app writes start with the header 50 4D.
        assertTrue(frame.startsWith("504D"));
        JSONObject good = new JSONObject(ProtocolNative.parseScaleCmd(bytes(frame)));
        assertEquals("syncGood", good.getString("CMD"));
        assertEquals(1250, good.getInt("price"));
        assertEquals("c6bbb9fb", good.getString("name"));
        // isAck was not in the input; the parser reports it as "0".
        assertEquals("0", good.getString("isAck"));

        String bt = BtProtocolNative.packageScaleCmd("{\"CMD\":\"syncGood\",\"number\":1,\"goodlist\":[{\"unit\":0,\"price\":1000,\"serial\":7}]}");
        JSONObject list = new JSONObject(BtProtocolNative.parseScaleCmd(bytes(bt)));
        // The nested goodlist survives the round trip.
        assertEquals(7, list.getJSONArray("goodlist").getJSONObject(0).getInt("serial"));
    }

    @Test
    public void checksumsOfKnownFrames() {
        // the published CRC-16/MODBUS check value: "123456789" gives 4B37
        assertEquals("4B37", ProtocolNative.getDataCrc("313233343536373839"));
        // relay length digits "005" and command "21": 30+30+35+32+31 = F8
        assertEquals("F8", NettyProtocolNative.getCheckSum("3030353231"));
        // the app's fixed frame 706D03183A3A carries payload 3A with sum 3A
        assertTrue(BtProtocolNative.parseScaleCmd(bytes("706D03183A3A")).contains("\"code\":24"));
        // Only the last byte differs from the frame above, so the sum no longer matches and the
        // parser answers parseCmdError.
        assertEquals("parseCmdError", BtProtocolNative.parseScaleCmd(bytes("706D03183A3B")));
        // The hex digest getPassword gives for "123456".
        assertEquals("e14fcd72fc01736928c70c08a0328de5", ProtocolNative.getPassword("123456"));
    }
}
