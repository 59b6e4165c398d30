/*
 * Thin helpers. The hex conversions hand off to com.torberel.scale.utils.ScaleUtil, and the URL
 * and commands are built by joining strings. Each command goes through a native packer whose hex
 * answer is turned into bytes, or into null when packing fails.
 */
package com.daltalia.bleconnect.utils;

import com.android.bt.scale.protocol.BtProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;

/** Hex conversions, the scale's secret-key URL and the BLE bind and connect commands. */
public class ScaleUtil {

    /** Lower-case hex of the bytes, or null for none. */
    public static String bytesToHexString(byte[] src) {
        return com.torberel.scale.utils.ScaleUtil.bytesToHexString(src);
    }

    /** The bytes of a hex string in either case; an odd last digit is dropped. Null for none. */
    public static byte[] hexStringToBytes(String hexString) {
        return com.torberel.scale.utils.ScaleUtil.hexStringToBytes(hexString);
    }

    public static boolean isStringEmpty(String str) {
        // A string of only whitespace counts as empty.
        return str == null || str.trim().isEmpty();
    }

    /** The server URL that answers the scale's secret key for a logged-in shop. */
    public static String getScaleSecretKey(String serverIp, String sign, String scaleId, String token) {
        // serverIp must end with "/", and the values go in as given, without URL encoding.
        return serverIp + "scaleService/getScaleSecretKey?scaleId=" + scaleId + "&token=" + token + "&sign=" + sign;
    }

    /**
     * The bind command of an old-protocol scale ("bindlocal" in local mode), packed by
     * ProtocolNative. The app id is the last 8 hex digits of the scale's address.
     */
    public static byte[] packageBindJsonCmd(String address, int flag, boolean isLocal) {
        // "AA:BB:CC:DD:EE:FF" gives the appid "CCDDEEFF". An address with fewer than 8 hex digits
        // throws StringIndexOutOfBoundsException.
        String mac = address.replace(":", "");
        // The flag is sent as a JSON string: flag 1 gives "flag":"1".
        String json = "{\"CMD\":\"" + (isLocal ? "bindlocal" : "bind") + "\",\"appid\":\""
                + mac.substring(mac.length() - 8) + "\",\"flag\":\"" + flag + "\"}";
        return packed(ProtocolNative.packageScaleCmd(json));
    }

    /** The appConnect command of a new-protocol scale, packed by BtProtocolNative. */
    public static byte[] packageConnectJsonCmd() {
        return packed(BtProtocolNative.packageScaleCmd("{\"CMD\":\"appConnect\"}"));
    }

    private static byte[] packed(String hex) {
        // Empty output and the text "packageCmdError" both mean the packer failed, so the caller
        // gets null rather than bytes.
        return isStringEmpty(hex) || hex.equals("packageCmdError") ? null : hexStringToBytes(hex);
    }
}
