/*
 * Computes MD5 digests of strings as lowercase hexadecimal. MD5Encode hashes the string's bytes,
 * and byteArrayToHexString turns each byte into two characters through byteToHexString and the
 * hexDigits table, so a 16-byte digest gives 32 characters.
 */
package com.torberel.scale.utils;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class WechatMD5 {
	/**
	 * 将字节数组转换为十六进制字符串
	 * 
	 * @param byteArray
	 * @return
	 */
	private static String byteArrayToHexString(byte[] byteArray) {
		StringBuffer strDigest = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			strDigest.append(byteToHexString(byteArray[i]));
		}
		return strDigest.toString();
	}
	private final static String[] hexDigits = {"0", "1", "2","3", "4", "5", "6", "7","8", "9", "a", "b", "c", "d", "e", "f" };
	/**
	 * 将字节转换为十六进制字符串
	 * 
	 * @param b
	 * @return
	 */
	private static String byteToHexString(byte b) {
		// Java bytes are signed, so negative values get 256 added: -1 becomes 255, giving d1 = 15
		// and d2 = 15, which is "ff".
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * MD5编码
	 * 
	 * @param origin
	 *            原始字符串
	 * @param charsetname
	 *            字符集
	 * @return 加密后的字符串
	 */
	public static String MD5Encode(String origin, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty charset name falls back to the platform default encoding. Any
			// exception, such as an unsupported charset or a null origin, makes the result null.
			if (charsetname == null || "".equals(charsetname))
				resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
			else
				resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
		} catch (Exception exception) {
			resultString = null;
		}
		return resultString;
	}

}
