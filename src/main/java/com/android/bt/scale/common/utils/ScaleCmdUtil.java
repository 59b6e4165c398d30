/*
 * Builds the command strings an app sends to an electronic scale. Most methods splice arguments
 * into a JSON text with a "CMD" field and return null when an argument check fails. Two batch
 * builders, packageSyncGoodCmd and packageSocketSyncGoodCmd, take one page of a goods list, pass
 * each good's JSON through the native packers in ProtocolNative or NettyProtocolNative, and join
 * the hex results into one framed packet. The packageSocket*, packageTextAdInfoCmd,
 * packagePayInfoCmd and packagePictureAdInfoCmd methods all follow one order: pad an
 * authCode-derived field, add a length prefix, take a checksum over the prefixed payload, frame
 * it, then wrap it in a "transpond" JSON addressed to scaleImei.
 */
package com.android.bt.scale.common.utils;

import android.content.Context;

import com.torberel.scale.utils.bean.EmployeeInfo;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.torberel.scale.utils.SPHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScaleCmdUtil {
	/**
	 * Fixed commands that take no arguments, sent exactly as written; none of the builders below
	 * changes them.
	 */
	public static final String INIT_CMD = "{\"CMD\":\"init\"}";
	public static final String GET_BT_VERSION_CMD = "{\"CMD\":\"getBtVersion\"}";
	public static final String GET_BATTERY_STATUS_CMD = "{\"CMD\":\"getBatteryStatus\"}";
	public static final String BIND3_CMD = "{\"CMD\":\"bind3\",\"bind\":1}";
	public static final String UNBIND_CMD = "{\"CMD\":\"unbind\",\"passwd\":\"1234\"}";

	/**
	 * Returns null unless isBind is 0 or 1 and address is non-null and does not end in "00:00:00".
	 * Only the last six hex digits of the MAC go into the command.
	 */
	public static String packageBind1JsonCmd(int isBind, String address, int userId) {
		// 电子秤配对命令
		if ((isBind == 0) || (isBind == 1)) {
			if ((address != null) && (!address.endsWith("00:00:00"))) {
				// Removing the colons leaves plain hex digits, so the six-character tail taken
				// next is three whole bytes. For example, "AA:BB:CC:DD:EE:FF" becomes
				// "AABBCCDDEEFF" and then "DDEEFF".
				String tempStr = address.replace(":", "");// 去除分隔符
				// The address must hold at least six characters once colons are removed, or
				// substring throws.
				String shortMac = tempStr.substring((tempStr.length() - 6), tempStr.length());// 获取mac地址后6位
				String jsonCmd = "{\"CMD\":\"bind1\",\"isBind\":" + isBind + ",\"address\":\"" + shortMac + "\",\"userid\":"
						+ userId + "}";
				return jsonCmd;
			}
		}
		return null;
	}

	/**
	 * AppId must be exactly 8 characters, or the method returns null. Unlike the other numeric
	 * fields, flag is written inside quotes, so the scale receives it as a JSON string.
	 */
	public static String packageBindJsonCmd(String AppId, int flag) {
		// App配对命令
		if ((AppId != null) && (AppId.length() == 8)) {
			String jsonCmd = "{\"CMD\":\"bind\",\"appid\":\"" + AppId + "\",\"flag\":\"" + flag + "\"}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * Formats the time as yyMMddHHmmss in the default time zone, then cuts the text into two-digit
	 * fields. The field names, including "data" for the day, are what the scale expects.
	 */
	public static String packageSyncTimeJsonCmd(long sysTimeMillis) {
		// 同步设备系统时间命令
		Date beijingDate = new Date(sysTimeMillis);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
		String ss = simpleDateFormat.format(beijingDate);
		// Integer.parseInt drops leading zeros, so a month of "05" is sent as 5. "millis" is whole
		// seconds rather than milliseconds: 1500 ms gives 1.
		String jsonCmd = "{\"CMD\":\"syncTime\",\"year\":" + Integer.parseInt(ss.substring(0,
				2)) + ",\"month\":" + Integer.parseInt(ss.substring(2, 4)) + ",\"data\":"
				+ Integer.parseInt(ss.substring(4, 6)) + ",\"hour\":" + Integer.parseInt(ss.substring(6, 8)) + ",\"minute\":"
				+ Integer.parseInt(ss.substring(8, 10)) + ",\"second\":" + Integer.parseInt(ss.substring(10, 12))
				+ ",\"millis\":" + (sysTimeMillis / 1000) + "}";
		return jsonCmd;
	}

	/**
	 * Returns null for a null good or a good number of 0 or below. Bit 4 of function picks between
	 * the full form (picture number plus GBK name) and the short form (number, price and unit
	 * only).
	 */
	public static String packageSyncGoodJsonCmd(OrmliteGood scaleGood, int function) {
		// 同步本地商品到电子秤JSON格式命令
		if ((scaleGood != null) && (scaleGood.getGoodNumber() > 0)) {
			// The full form is used when bit 4 of function is clear. For example, function 4 sends
			// the short form and function 3 sends the full form.
			if ((function & 4) == 0) {
				// 支持电子秤默认图片
				int pictureNumber = 0;
				// pictureNumber stays 0 unless the picture URL starts with "def_". A built-in
				// picture is therefore sent as its index plus 1.
				if (!ScaleUtil.isStringEmpty(scaleGood.getGoodPictureUrl())) {
					if (scaleGood.getGoodPictureUrl().startsWith("def_")) {
						int pos1 = scaleGood.getGoodPictureUrl().indexOf("_");
						int pos2 = scaleGood.getGoodPictureUrl().indexOf(".");
						// Parses the text between the first "_" and the first ".", so "def_3.png"
						// gives "3" and pictureNo 4. A name without a "." after the prefix makes
						// substring throw.
						String strTemp = scaleGood.getGoodPictureUrl().substring((pos1 + 1), pos2);
						pictureNumber = Integer.parseInt(strTemp) + 1;
					}
				}
				String goodNameHex = "";
				try {
					// The name goes out as the hex of its GBK bytes. If GBK is unavailable,
					// goodNameHex stays "" and the command carries an empty name.
					goodNameHex = ScaleUtil.bytesToHexString(scaleGood.getGoodName().getBytes("GBK"));// 16进制商品名称
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String jsonCmd = "{\"CMD\":\"syncGood\",\"number\":" + scaleGood.getGoodNumber() + ",\"price\":"
						+ scaleGood.getGoodPrices() + ",\"unit\":" + scaleGood.getGoodUnit() + ",\"pictureNo\":" + pictureNumber
						+ ",\"name\":\"" + goodNameHex + "\"}";
				return jsonCmd;
			} else {
				String jsonCmd = "{\"CMD\":\"syncGood\",\"number\":" + scaleGood.getGoodNumber() + ",\"price\":"
						+ scaleGood.getGoodPrices() + ",\"unit\":" + scaleGood.getGoodUnit() + "}";
				return jsonCmd;
			}
		}
		return null;
	}

	/**
	 * versionId is sent unchanged in the "time" field of the end-of-sync notice.
	 */
	public static String packageSyncGoodResultJsonCmd(int versionId) {
		// 同步商品到电子秤结果提示命令
		String jsonCmd = "{\"CMD\":\"syncGoodsRet\",\"time\":" + versionId + "}";
		return jsonCmd;
	}

	/**
	 * Only a positive item count produces a command. totalPrices uses Java's double-to-string
	 * text, so 12.5 is sent as 12.5 and 10 as 10.0.
	 */
	public static String packageNoticeOrderJsonCmd(int mNumber, double mTotalPrices) {
		// 通知订单命令
		if (mNumber > 0) {
			String jsonCmd = "{\"CMD\":\"noticeOrder\",\"count\":" + mNumber + ",\"totalPrices\":" + mTotalPrices + "}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * Only results 0, 1 and 2 are accepted; any other value returns null.
	 */
	public static String packagePayResultJsonCmd(int result) {
		// 通知接收到支付结果
		if ((result == 0) || (result == 1) || (result == 2)) {
			String jsonCmd = "{\"CMD\":\"noticeReceiveRet\",\"result\":" + result + "}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * Sends one page of picture data. Pages start at 1, and mData is placed inside quotes as
	 * given, so it must contain no characters that need JSON escaping.
	 */
	public static String packagesendQRcodePictureCmd(int mPage, String mData) {
		// 发送二维码图片数据
		if ((mPage > 0) && (!ScaleUtil.isStringEmpty(mData))) {
			String jsonCmd = "{\"CMD\":\"sendPicture\",\"number\":" + mPage + ",\"value\":\"" + mData + "\"}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * Accepts flags 0, 1 and 0xFF only. 0xFF is written in decimal as 255.
	 */
	public static String packagesendQRcodePictureFlagCmd(int flag) {
		// 二维码图片数据发送结果
		if ((flag == 0) || (flag == 1) || (flag == 0xFF)) {
			String jsonCmd = "{\"CMD\":\"sendPicture\",\"flag\":" + flag + "}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * Unlike the picture pages, OTA pages start at 0. The firmware bytes are sent as one hex
	 * string, two characters per byte.
	 */
	public static String packagesendOTAdataCmd(int page, byte[] mData) {
		// 发送OTA升级固件数据
		if ((page >= 0) && (mData != null) && (mData.length != 0)) {
			String jsonCmd = "{\"CMD\":\"otaData\",\"number\":" + page + ",\"value\":\"" + ScaleUtil.bytesToHexString(mData)
					+ "\"}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * The JSON keys "unint" and "wegit" are written exactly as the receiver reads them, so
	 * changing their spelling changes the command.
	 */
	public static String packageSendPricesJsonCmd(int pricesList, int moneyList, int unitList, int weightList,
			String nameList) {
		if (nameList == null)
			return null;
		String jsonCmd = "{\"CMD\":\"sendPrices\",\"prices\":" + pricesList + ",\"money\":" + moneyList + ",\"unint\":"
				+ unitList + ",\"wegit\":" + weightList + ",\"name\":\"" + nameList + "\"}";
		return jsonCmd;
	}

	/**
	 * Only flags 0 and 1 give a command. The space after the colon makes no difference to a JSON
	 * parser.
	 */
	public static String packageUpWeightJsonCmd(int flag) {
		if ((flag == 0) || (flag == 1)) {
			String jsonCmd = "{\"CMD\":\"upWeight\",\"flag\": " + flag + "}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * When eachGoodNum is 8, the page holds 8 goods, or whatever is left on the last page. For any
	 * other eachGoodNum only one good is taken, at index page*eachGoodNum. Each good is packed
	 * separately, and goods that fail packing are left out.
	 */
	public static String packageSyncGoodCmd(int page, List<OrmliteGood> goodsList, int eachGoodNum, int function) {
		// 商品批量同步
		int currentGoodNum = 1;
		if (eachGoodNum == 8) {// 当包含8个商品信息时
			// Worked example with 11 goods: page 0 has 11 >= 8, so 8 goods are sent. Page 1 has 11
			// < 16, so 11 - 8 = 3 goods are sent. A page past the end gives a zero or negative
			// count, and the loop does not run.
			if (goodsList.size() >= ((page + 1) * eachGoodNum))
				currentGoodNum = eachGoodNum;// 每次处理8个商品
			else
				currentGoodNum = goodsList.size() - (page * eachGoodNum);// 少于8个商品将剩余的全部处理
		}
		StringBuilder goodCmdListHex = new StringBuilder();
		for (int i = 0; i < currentGoodNum; i++) {
			OrmliteGood tempGood = goodsList.get((page * eachGoodNum) + i);
			String jsonCmd = packageSyncGoodJsonCmd(tempGood, function);// JSON格式同步商品到电子秤命令
			if (jsonCmd != null) {
				// ProtocolNative signals failure with the text "packageCmdError" rather than null,
				// so both cases are checked before appending.
				String goodCmdHex = ProtocolNative.packageScaleCmd(jsonCmd);// 封包商品信息
				if (!ScaleUtil.isStringEmpty(goodCmdHex) && (!goodCmdHex.equals("packageCmdError"))) {
					goodCmdListHex.append(goodCmdHex);
				}
			}
		}
		// If every good was skipped, nothing is framed and the method returns null.
		int goodCmdListLen = goodCmdListHex.toString().length();
		if (goodCmdListLen > 0) {
			// Two hex characters make one byte, so the length is in bytes. For example, 120
			// characters becomes 60 bytes, written "3c". The value is padded to at least two
			// digits and never cut, so more than 255 bytes gives three or more digits.
			String goodLenHex = Integer.toHexString(goodCmdListLen / 2);// 商品信息长度
			while (goodLenHex.length() < 2)
				goodLenHex = "0" + goodLenHex;
			// The CRC is taken over "88", the length and the goods. The "504d" prefix is added
			// afterwards and is not part of the CRC.
			String tempString = ("88" + goodLenHex + goodCmdListHex.toString());
			String crcString = ProtocolNative.getDataCrc(tempString);// 商品信息CRC校验
			if (!ScaleUtil.isStringEmpty(crcString)) {
				return ("504d" + tempString + crcString);
			}
		}
		return null;
	}

	public static String packageConnectServerCmd(String dev_id, String mobileImei) {
		if ((dev_id != null) && (mobileImei != null)) {
			String jsonCmd = "{\"CMD\":\"appConnect\",\"token\":\"" + dev_id + "\",\"key\":\"" + mobileImei + "\"}";
			return jsonCmd;
		}
		return null;
	}

	public static String packageDevGetStatusCmd(String dev_id) {
		if (ScaleUtil.isStringEmpty(dev_id))
			return null;
		String jsonCmd = "{\"CMD\":\"getDeviceStatus\",\"devid\":\"" + ScaleUtil.stringToAscii(dev_id) + "\"}";// ASCII字符串
		return jsonCmd;
	}

	public static String packageAppBindCmd(String token, String key, String bindCode) {
		if ((token != null) && (key != null) && (bindCode != null)) {
			String jsonCmd = "{\"CMD\":\"appBindDevice\",\"token\":\"" + token + "\",\"key\":\"" + key + "\",\"code\":\""
					+ bindCode + "\"}";
			return jsonCmd;
		}
		return null;
	}

	public static String packageSendMacCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"sendMac\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	public static String packageConfigWifiCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"configwifi\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	public static String packageConfigAdCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"configAd\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	public static String packageEmployeeLoginCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"emmLogin\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	public static String packageConfigPrintCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"sendPrint\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	public static String packageTagConfigPrintCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"sendTagPrint\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	public static String packageDeleteGoodCmd(String data, int all, int now) {
		if (data == null)
			return null;
		String jsonCmd = "{\"CMD\":\"delGood\",\"all\":" + all + ",\"now\":" + now + ",\"value\":\"" + data + "\"}";
		return jsonCmd;
	}

	/**
	 * Socket version of the good JSON: it has no picture number, and the GBK name hex is cut at 32
	 * characters (16 bytes). Returns null for a null good or a good number of 0 or below.
	 */
	public static String packageSocketSyncGoodJsonCmd(OrmliteGood scaleGood) {
		// 同步本地商品到电子秤JSON格式命令
		if ((scaleGood != null) && (scaleGood.getGoodNumber() > 0)) {
			String goodNameHex = "";
			try {
				goodNameHex = ScaleUtil.bytesToHexString(scaleGood.getGoodName().getBytes("GBK"));
				// 商品名称最多16字节
				if (goodNameHex.length() > 32) goodNameHex = goodNameHex.substring(0, 32);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String jsonCmd = "{\"CMD\":\"syncGood\",\"number\":" + scaleGood.getGoodNumber() + ",\"price\":" + scaleGood.getGoodPrices() + ",\"unit\":" + scaleGood.getGoodUnit() + ",\"name\":\"" + goodNameHex + "\"}";
			return jsonCmd;
		}
		return null;
	}

	/**
	 * Sends eachGoodNum goods, or the rest of the list on its last page. Unlike
	 * packageSyncGoodCmd, it accepts any page size. Goods that NettyProtocolNative cannot pack are
	 * dropped, but the count field below still gives the number of goods that were attempted.
	 */
	public static String packageSocketSyncGoodCmd(String scaleImei, String authCode, int page, List<OrmliteGood> goodsList, int eachGoodNum) {
		int currentGoodNum = eachGoodNum;
		if (goodsList.size() < ((page + 1) * eachGoodNum)) {
			currentGoodNum = goodsList.size() - (page * eachGoodNum);
		}
		StringBuilder goodCmdListHex = new StringBuilder();
		for (int i = 0; i < currentGoodNum; i++) {
			OrmliteGood tempGood = goodsList.get((page * eachGoodNum) + i);
			String jsonCmd = packageSocketSyncGoodJsonCmd(tempGood);// JSON格式同步商品到电子秤命令
			if (jsonCmd != null) {
				String goodCmdHex = NettyProtocolNative.doPackageCmd(jsonCmd);// 封包商品信息
				if (!ScaleUtil.isStringEmpty(goodCmdHex) && (!goodCmdHex.equals("packageCmdError"))) {
					goodCmdListHex.append(goodCmdHex);
				}
			}
		}
		byte[] countBytes = new byte[2];//表示商品数量
		// The count is written as two nibbles, each passed through ScaleUtil.intToAscii, so only
		// its low 8 bits are sent. For example, 20 (0x14) is written as the nibbles 1 and 4.
		countBytes[0] = (byte) (ScaleUtil.intToAscii((currentGoodNum >> 4) & 0x0F));
		countBytes[1] = (byte) (ScaleUtil.intToAscii(currentGoodNum & 0x0F));
		// authCode must be non-null, since hashCode is called on it. Its hash's decimal text
		// identifies the phone in the payload, so equal authCodes give equal identifiers.
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		String payload = ("20" + "30" + devIMEI + ScaleUtil.bytesToHexString(countBytes) + goodCmdListHex.toString());//同步商品中的商品数量
		// The length covers the payload bytes plus 2. It is sent as three nibbles (12 bits).
		// Example: a 48-character payload is 24 bytes, so mLen is 26 (0x01A) and the nibbles are
		// 0, 1 and 10.
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		// The length is prefixed before the checksum is computed, so the checksum covers the
		// length and the payload but not the "2953" lead-in.
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			// The checksum text is read as hex, and only its low byte is kept, as two nibbles.
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			// packageMsg is inserted unescaped into a second JSON envelope and packed again, so
			// the scale receives the framed bytes through the "transpond" command.
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				// "0D0A" is added after native packing and is therefore not covered by any
				// checksum. A packing failure returns null.
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

	/**
	 * Same framing as packageSocketSyncGoodCmd, but with type byte "31" and one fixed result byte
	 * "30" instead of goods.
	 */
	public static String packageSocketSyncGoodResultCmd(String scaleImei, String authCode) {
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		String payload = ("20" + "31" + devIMEI+"30");//同步商品提示中的结果
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

	/**
	 * The login identifier depends on the stored "isBossLogin" preference, which defaults to true.
	 * The boss path uses a fixed 8-byte field followed by the GBK name, padded to 24 bytes. The
	 * employee path uses the employee ID as 8 nibbles followed by the nickname, cut or padded to
	 * 16 bytes.
	 */
	public static String packageSocketLoginMobileScaleCmd(Context context, String authCode, String scaleImei) {
		String businessLoginIdentifier = null;

		Boolean isBossLogin = (Boolean) SPHelper.get(context, "isBossLogin", true);
		if (isBossLogin) {
			try {
				businessLoginIdentifier = "3030303030303030" + ScaleUtil.bytesToHexString("店主".getBytes("GBK"));
				// 48 hex characters is 24 bytes: the 8-byte fixed field plus 16 bytes for the
				// name.
				while (businessLoginIdentifier.length() < 32 + 16) {
					businessLoginIdentifier = businessLoginIdentifier + "20";//空
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(context, "employeeInfo");
			if (employeeInfo != null) {
				try {
					String mLoginNickName = ScaleUtil.bytesToHexString(employeeInfo.getNickname().getBytes("GBK"));
					// 32 hex characters is 16 bytes of GBK nickname, so the name field is always
					// exactly 16 bytes.
					if (mLoginNickName != null && mLoginNickName.length() > 32) {
						mLoginNickName = mLoginNickName.substring(0, 32);
					}
					if (mLoginNickName != null) {
						while (mLoginNickName.length() < 32) {
							mLoginNickName = mLoginNickName + "20";//空
						}
					}
					byte[] mBytesSource = new byte[8];
					// Writes the 32-bit employee ID as eight nibbles, most significant first. For
					// example, ID 0x1A gives 0, 0, 0, 0, 0, 0, 1 and 10 before each goes through
					// intToAscii.
					mBytesSource[0] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 28) & 0x0F));
					mBytesSource[1] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 24) & 0x0F));
					mBytesSource[2] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 20) & 0x0F));
					mBytesSource[3] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 16) & 0x0F));
					mBytesSource[4] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 12) & 0x0F));
					mBytesSource[5] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 8) & 0x0F));
					mBytesSource[6] = (byte) (ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 4) & 0x0F));
					mBytesSource[7] = (byte) (ScaleUtil.intToAscii(employeeInfo.getEmployeeId() & 0x0F));
					String mBytesSourceStr = ScaleUtil.bytesToHexString(mBytesSource);
					businessLoginIdentifier = mBytesSourceStr + mLoginNickName;// ASCII转成16进制字符串
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		// Type byte "32" marks this packet. The length, checksum and envelope steps below are the
		// same as in packageSocketSyncGoodCmd.
		String payload = ("20" + "32" + devIMEI + businessLoginIdentifier);//android手机设备登录店主或者员工
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

	/**
	 * authCode, mSsid and mPassword must all be non-null. The SSID and password are each padded
	 * with 0x0d bytes to 20 bytes but are not cut when longer.
	 */
	public static String packageSocketConfigWifiCmd(String authCode, String scaleImei, String mSsid, String mPassword) {
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		//SSID，不足20字节后面补0x0d
		String mSsidHex = ScaleUtil.stringToAscii(mSsid);//ASCII转成16进制字符串
		// 40 hex characters equals 20 bytes. A 4-byte SSID gets 16 padding bytes added.
		while (mSsidHex.length() < 40) {
			mSsidHex = mSsidHex + "0d";
		}
		//WIFI密码，不足20字节后面补0x0d
		String mPasswordHex = ScaleUtil.stringToAscii(mPassword);//ASCII转成16进制字符串
		while (mPasswordHex.length() < 40) {
			mPasswordHex = mPasswordHex + "0d";
		}

		// Type byte "33". Because the SSID and password fields are not truncated, a value longer
		// than 20 bytes makes the payload longer, and mLen grows to match.
		String payload = ("20" + "33" + devIMEI + mSsidHex + mPasswordHex);//android手机配置电子秤WIFI
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

	/**
	 * The scrolling text goes out as GBK bytes with no padding and no limit. Since mLen has only
	 * three nibbles, only the low 12 bits of the length are sent.
	 */
	public static String packageTextAdInfoCmd(String authCode, String scaleImei, String text) {
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		String textHex = null;//GBK编码的16进制字符串
		try {
			// If GBK encoding fails, textHex stays null.
			textHex = ScaleUtil.bytesToHexString(text.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String payload = ("20" + "34" + devIMEI + textHex);//android手机推送滚动字幕
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

	/**
	 * Sends the pay status as one nibble and payMoney as six nibbles, so only the low 24 bits of
	 * the amount are carried. It then appends 12 characters from ScaleUtil.getRandomNumber, making
	 * each packet different even for the same amount.
	 */
	public static String packagePayInfoCmd(String authCode, String scaleImei, int payStatus, int payMoney) {
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		byte[] mBytesSource = new byte[7];
		mBytesSource[0] = (byte) (ScaleUtil.intToAscii(payStatus & 0x0F));//支付状态
		// payMoney is split most significant nibble first. For example, 0x0003E8 (1000) is written
		// as 0, 0, 0, 3, 14 and 8.
		mBytesSource[1] = (byte) (ScaleUtil.intToAscii((payMoney >> 20) & 0x0F));//支付金额
		mBytesSource[2] = (byte) (ScaleUtil.intToAscii((payMoney >> 16) & 0x0F));
		mBytesSource[3] = (byte) (ScaleUtil.intToAscii((payMoney >> 12) & 0x0F));
		mBytesSource[4] = (byte) (ScaleUtil.intToAscii((payMoney >> 8) & 0x0F));
		mBytesSource[5] = (byte) (ScaleUtil.intToAscii((payMoney >> 4) & 0x0F));
		mBytesSource[6] = (byte) (ScaleUtil.intToAscii(payMoney & 0x0F));
		String payMoneyHex = ScaleUtil.bytesToHexString(mBytesSource);//Ascii编码转成16进制字符串
		String randomCode = ScaleUtil.getRandomNumber(12);
		// getBytes() uses the platform default charset here, while the other text fields in this
		// file specify GBK.
		String randomHex = ScaleUtil.bytesToHexString(randomCode.getBytes());//Ascii编码转成16进制字符串
		// Type byte "36". Note that "35" is the type used by packagePictureAdInfoCmd.
		String payload = ("20" + "36" + devIMEI + payMoneyHex + randomHex);//推送支付状态
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

	/**
	 * The picture name is converted with stringToAscii and is neither padded nor cut. Type byte
	 * "35" identifies the picture ad, and the framing matches the other socket builders.
	 */
	public static String packagePictureAdInfoCmd(String authCode, String scaleImei, String pictureName) {
		String devIMEI = ScaleUtil.stringToAscii(String.valueOf(authCode.hashCode()));//authCode哈希值转成的16进制ASCII字符串
		//固定为40个字符，不够的后面补空格
		while (devIMEI.length() < 40) {
			devIMEI = devIMEI + "20";//空
		}
		String pictureNameHex = ScaleUtil.stringToAscii(pictureName);//ASCII转成16进制字符串
		String payload = ("20" + "35" + devIMEI + pictureNameHex);//android手机推送图片广告
		int mLen = (payload.length() / 2 + 2);
		byte[] lenBytes = new byte[3];
		lenBytes[0] = (byte) (ScaleUtil.intToAscii((mLen >> 8) & 0x0F));
		lenBytes[1] = (byte) (ScaleUtil.intToAscii((mLen >> 4) & 0x0F));
		lenBytes[2] = (byte) (ScaleUtil.intToAscii(mLen & 0x0F));
		payload = ScaleUtil.bytesToHexString(lenBytes) + payload;// data为Payload
		String checkSumString = NettyProtocolNative.getCheckSum(payload);
		if (checkSumString != null) {
			int checkSumInt = Integer.parseInt(checkSumString, 16);
			byte[] crcBytes = new byte[2];
			crcBytes[0] = (byte) (ScaleUtil.intToAscii((checkSumInt >> 4) & 0x0F));
			crcBytes[1] = (byte) (ScaleUtil.intToAscii(checkSumInt & 0x0F));
			String packageMsg = ("29" + "53" + payload + ScaleUtil.bytesToHexString(crcBytes));
			String transpondMsg = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + packageMsg + "\"}");// 透传ASCII字符串
			if ((transpondMsg != null) && (!transpondMsg.equals("packageCmdError"))) {
				return (transpondMsg + "0D0A");
			}
		}
		return null;
	}

}
