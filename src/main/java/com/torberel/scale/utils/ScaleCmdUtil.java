/*
 * Builds command strings for an electronic scale: short JSON commands for a direct link, and
 * hex-text frames that are wrapped in a "transpond" JSON so they can be forwarded through a socket
 * server. Most JSON builders check their inputs and return null on anything out of range, so
 * callers must handle null. Goods are turned into JSON one at a time by packageSyncGoodJsonCmd or
 * packageSocketSyncGoodJsonCmd and then batched a page at a time, with position as the zero-based
 * page index into goodList. Each socket frame is built in the same order: command code plus padded
 * service field, then payload, a three-nibble length in front, a checksum over that, the header in
 * front and the checksum behind, then packing by NettyProtocolNative.doPackageCmd and a line
 * ending. The class keeps no mutable state; its only fields are constant command strings.
 */
package com.torberel.scale.utils;

import android.content.Context;

import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds only static builders; nothing is instantiated or shared between calls apart from the
 * constant command strings.
 */
public class ScaleCmdUtil {

    /**
     * These commands take no parameters, so they are stored as ready-made JSON and sent as they
     * are.
     */
    public static final String INIT_CMD = "{\"CMD\":\"init\"}";//初始化指令
    public static final String GET_BT_VERSION_CMD = "{\"CMD\":\"getBtVersion\"}";//获取蓝牙版本指令
    public static final String GET_BATTERY_STATUS_CMD = "{\"CMD\":\"getBatteryStatus\"}";//获取电池状态指令


    /**bind命令
     * @param scaleId：电子秤的8位ID编号
     * @param flag:绑定方式 1：自动绑定 0：手动绑定*/
    public static String packageBindJsonCmd(String scaleId, int flag) {
        // Only the length is checked, not the characters, so any eight-character text passes; a
        // seven-character ID returns null.
        if(scaleId == null || scaleId.length() != 8) return null;
        // Unlike most builders here, flag is written as a quoted string, so flag 1 gives
        // "flag":"1".
        return "{\"CMD\":\"bind\",\"appid\":\""+scaleId +"\",\"flag\":\"" + flag + "\"}";
    }

    /** unbind命令 */
    public static final String UNBIND_CMD = "{\"CMD\":\"unbind\",\"passwd\":\"1234\"}";

    /**syncTime命令
     * @param time:系统当前时间*/
    public static String packageSyncTimeJsonCmd(long time) {
        // SimpleDateFormat uses the device's default time zone, so the year-to-second fields below
        // are local time, while the last field is computed straight from the epoch value.
        Date d = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");     //时间格式对象，用来格式化时间显示。
        String timeStr =  sdf.format(d);     //得到字符串时间。
        // Each two-character slice is parsed to int to drop its leading zero, so a slice "03" goes
        // out as 3; the key "data" carries the day slice, and the final "millis" value is time /
        // 1000, i.e. whole seconds (1500 ms gives 1).
        return "{\"CMD\":\"syncTime\",\"year\":"+Integer.parseInt(timeStr.substring(0,2))
                + ",\"month\":"+Integer.parseInt(timeStr.substring(2,4))
                + ",\"data\":"+ Integer.parseInt(timeStr.substring(4,6))
                + ",\"hour\":"+Integer.parseInt(timeStr.substring(6,8))
                + ",\"minute\":"+Integer.parseInt(timeStr.substring(8,10))
                + ",\"second\":"+Integer.parseInt(timeStr.substring(10,12))
                + ",\"millis\":" + time / 1000 + "}";
    }
    /**syncGood命令
     * @param goodInfo 商品信息
     * @param printFlag 标签类型*/
    public static String packageSyncGoodJsonCmd(OrmliteGood goodInfo, int printFlag) {
        // A missing good, or a good number of zero or less, yields null; packageSyncGoodCmd skips
        // such nulls.
        if(goodInfo == null || goodInfo.getGoodNumber() <= 0) return null;
        // Only bit 2 (value 4) of printFlag is tested: printFlag 5 gives this short form without
        // picture and name, printFlag 3 the full form.
        if ((printFlag & 4) != 0) { //标签类型，不需要图片和名称
            return "{\"CMD\":\"syncGood\",\"number\":" + goodInfo.getGoodNumber() + ",\"price\":" + goodInfo.getGoodPrices() + ",\"unit\":" + goodInfo.getGoodUnit() + "}";
        }
        // pictureNo stays 0 when the URL is empty or does not start with "def_".
        int position = 0;
        //默认图片以"def_"开头，提取"_"与"."之间的数字再加上1，即是图片的编号
        if (!ScaleUtil.isStringEmpty(goodInfo.getGoodPictureUrl()) && goodInfo.getGoodPictureUrl().startsWith("def_")) {
            int start = goodInfo.getGoodPictureUrl().indexOf("_"); //数字的开始位置（"def_"中"_"的位置）
            int end = goodInfo.getGoodPictureUrl().indexOf("."); //数字的结尾位置（"12.png"中"."的位置）
            // Trace for "def_12.png": start is 3, end is 6, substring is "12", so position is 13.
            // The URL must have a '.' after the digits and only digits in between, or substring or
            // parseInt throws.
            position = Integer.parseInt(goodInfo.getGoodPictureUrl().substring(start + 1, end)) + 1;
        }
        // If GBK is not supported the name stays "" and the command is still built.
        String name = "";
        try {
            // The GBK bytes go in as hex text, so a Chinese name needs no JSON escaping;
            // getGoodName() must not be null here.
            name = ScaleUtil.bytesToHexString(goodInfo.getGoodName().getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "{\"CMD\":\"syncGood\",\"number\":" + goodInfo.getGoodNumber() + ",\"price\":" + goodInfo.getGoodPrices() + ",\"unit\":" + goodInfo.getGoodUnit() + ",\"pictureNo\":" + position + ",\"name\":\"" + name + "\"}";
    }

    /**syncGoodRet命令 同步商品号码结果返回
     * @param syncGoodState 同步商品号码结果
     **/
    public static String packageSyncGoodResultJsonCmd(int syncGoodState) {
        // The result value is written unchecked, and under the key "time".
        return "{\"CMD\":\"syncGoodsRet\",\"time\":" + syncGoodState + "}";
    }

    /**noticeOder指令
     * @param count 订单数目
     * @param totalPrices 合计交易金额*/
    public static String packageNoticeOrderJsonCmd(int count, double totalPrices) {
        // A count of zero or less returns null; totalPrices is not checked and uses Java's double
        // text, so 12.5 stays 12.5 and 10 becomes 10.0.
        if(count <= 0) return null;
        return "{\"CMD\":\"noticeOrder\",\"count\":" + count + ",\"totalPrices\":" + totalPrices + "}";
    }

    /**noticeReceive指令,收银机是否成功得到二维码扫码结果
     * @param payResult 收银机是否成功得到二维码扫码结果，只接受0、1、2*/
    public static String packagePayResultJsonCmd(int payResult) {
        // Any value other than 0, 1 or 2 returns null.
        if(payResult != 0 && payResult != 1 && payResult != 2) return null;
        return "{\"CMD\":\"noticeReceiveRet\",\"result\":" + payResult + "}";
    }

    /**sendPicture指令,收银机发送二维码图片到电子秤
     * @param sendPictureSn 第几个发送的包，必须大于0
     * @param pictureDataHexStr 二维码图片数据字符串*/
    public static String packagesendQRcodePictureCmd(int sendPictureSn, String pictureDataHexStr) {
        // Picture packets are numbered from 1 here, so sn 0 returns null, as does empty hex data.
        if(sendPictureSn <= 0 || ScaleUtil.isStringEmpty(pictureDataHexStr)) return null;
        return "{\"CMD\":\"sendPicture\",\"number\":" + sendPictureSn + ",\"value\":\"" + pictureDataHexStr + "\"}";
    }

    /**sendPicture指令,收银机发送数据的状态结果
     * @param sendFlag 只接受0、1、255*/
    public static String packagesendQRcodePictureFlagCmd(int sendFlag) {
        // Shares the sendPicture command name with the data packet but carries only a flag; values
        // other than 0, 1 and 255 return null.
        if(sendFlag != 0 && sendFlag != 1 && sendFlag != 255) return null;
        return "{\"CMD\":\"sendPicture\",\"flag\":" + sendFlag + "}";
    }

    /**otaData指令,收银机通知电子秤ota升级
     * @param sn 数据包的序号，从0开始，每增加1包就加1
     * @param data 数据包的16进制数据
     */
    public static String packagesendOTAdataCmd(int sn, byte[] data) {
        // OTA packets are numbered from 0, so only negative numbers fail; null or empty data also
        // returns null, and the bytes are hex-encoded before embedding.
        if(sn < 0 ||  data == null || data.length == 0) return null;
        String hexStr = ScaleUtil.bytesToHexString(data);
        return "{\"CMD\":\"otaData\",\"number\":" + sn + ",\"value\":\"" + hexStr + "\"}";
    }

    /**sendPrices指令,收银机发送打印信息到电子秤
     * @param prices 商品单价
     * @param money 商品总价
     * @param unit 单位
     * @param weight 商品重量
     * @param name 商品名称
     */
    public static String packageSendPricesJsonCmd(int prices, int money, int unit, int weight, String name) {
        // Only name is checked; it is inserted as given rather than GBK-hex-encoded as in the
        // syncGood builders.
        if(name == null) return null;
        return "{\"CMD\":\"sendPrices\",\"prices\":" + prices + ",\"money\":" + money +  ",\"unint\":" + unit + ",\"wegit\":" + weight + ",\"name\":\"" + name + "\"}";
    }

    /**upWeight指令,收银机发送给电子标签上报重量数据
     * @param zeroFlag 0：非归零 1：归零
     */
    public static String packageUpWeightJsonCmd(int zeroFlag) {
        // Values other than 0 and 1 return null.
        if(zeroFlag != 0 && zeroFlag != 1) return null;
        return "{\"CMD\":\"upWeight\",\"flag\": " + zeroFlag + "}";
    }

    /**syncGood指令 同步商品信息
     * @param position 发包，当前发送商品信息的位置
     * @param goodList 商品信息集
     * @param everySyncMaxCount 界面上商品信息同步的每页显示的最大商品数
     * @param printFlag 标签类型
     */
    public static String packageSyncGoodCmd(int position, List<OrmliteGood> goodList, int everySyncMaxCount, int printFlag) {
        // A batch is built only when the page size is 8; any other size sends one good per call at
        // index position * everySyncMaxCount. With 19 goods and size 8, position 1 gives 8 goods
        // (19 >= 16) and position 2 gives 19 - 16 = 3 goods at indexes 16 to 18; a position past
        // the end gives a negative count, the loop does not run, and the method returns null.
        int checkResultCount = everySyncMaxCount == 8 ? (goodList.size() >= (position+1) * everySyncMaxCount ? everySyncMaxCount : goodList.size() - position * everySyncMaxCount) : 1;
        StringBuilder checkResultCmd = new StringBuilder();
        for (int i = 0; i < checkResultCount; i++) {
            // Each good in the page becomes JSON; invalid goods come back null and are skipped
            // without taking a slot.
            String goodCmd = packageSyncGoodJsonCmd(goodList.get(position * everySyncMaxCount + i), printFlag);
            if(goodCmd != null) {
                // Each good is packed separately by ProtocolNative.packageScaleCmd and the results
                // are simply concatenated.
                String goodInfoData = ProtocolNative.packageScaleCmd(goodCmd);
                // Empty results and the "packageCmdError" marker are dropped, so a page can carry
                // fewer goods than checkResultCount.
                if(!ScaleUtil.isStringEmpty(goodInfoData) && !goodInfoData.equals("packageCmdError")) checkResultCmd.append(goodInfoData);
            }
        }
        // The packed text is treated as two hex characters per byte, so half of this length is the
        // byte count.
        int contentLen = checkResultCmd.toString().length();
        if(contentLen > 0) {
            // The length byte count is written as hex and padded to at least two digits: 70
            // characters give 35 bytes, "23"; more than 255 bytes give three or more digits.
            String contentLenStr = Integer.toHexString(contentLen / 2);
            while (contentLenStr.length() < 2) {
                contentLenStr = "0" + contentLenStr;
            }
            // The length field sits after the "88" marker and before the content.
            String allCmd = "88" + contentLenStr + checkResultCmd.toString();
            // The CRC is taken before "504d" is put in front, so the leading two bytes are outside
            // the checked range.
            String crc = ProtocolNative.getDataCrc(allCmd);//去掉包头的数据包的CRC结果
            // A null or empty CRC makes the whole page return null.
            if(!ScaleUtil.isStringEmpty(crc)) {
                allCmd = "504d" +allCmd + crc;
                return allCmd;
            }
        }
        // Also reached when no good in the page survived packing.
        return null;
    }

    /**syncGood指令 同步商品信息，每页最多6个商品时一次打包成一个json
     * @param position 发包，当前发送商品信息的位置
     * @param goodList 商品信息集
     * @param everySyncMaxCount 界面上商品信息同步的每页显示的最大商品数
     * @param printFlag 电子标签类型
     */
    public static String packageSyncGoodCmd1(int position, List<OrmliteGood> goodList, int everySyncMaxCount, int printFlag) {
        // Batching happens only for a page size of 6; otherwise one good is sent. With 10 goods
        // and size 6, position 1 gives 10 - 6 = 4 goods at indexes 6 to 9.
        int checkResultCount = 1;
        if(everySyncMaxCount == 6) {
            checkResultCount = goodList.size() >= (position+1) * everySyncMaxCount ? everySyncMaxCount : goodList.size() - position * everySyncMaxCount;
        }
        StringBuilder checkResultCmd = new StringBuilder();
        // "number" is written before the loop, so it reports the planned checkResultCount,
        // including any goods the loop then skips.
        checkResultCmd.append("{\"CMD\":\"syncGood\",\"number\":" + checkResultCount + ",\"goodlist\":[");
        for (int i = 0; i < checkResultCount; i++) {
            OrmliteGood goodInfo = goodList.get(position * everySyncMaxCount + i);
            // Skipped goods leave no entry at all, so the array can be shorter than "number".
            if(goodInfo == null || goodInfo.getGoodNumber() <= 0) continue;
            // Commas go only between entries, before each entry that follows another.
            if(checkResultCmd.charAt(checkResultCmd.length() - 1) != '[') checkResultCmd.append(",");
            // This short form omits the name; here the good number is sent under "serial" rather
            // than "number".
            if ((printFlag & 4) != 0) {//标签类型，不需要名称
               checkResultCmd.append("{"+"\"unit\":"+goodInfo.getGoodUnit()+",\"price\":"+goodInfo.getGoodPrices()+",\"serial\":" +goodInfo.getGoodNumber()+"}");
            } else {
                String goodName = "";
                try {
                    // The name uses the same GBK-to-hex encoding, and stays "" if GBK is not
                    // supported.
                    goodName = ScaleUtil.bytesToHexString(goodInfo.getGoodName().getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                checkResultCmd.append("{"+"\"unit\":"+goodInfo.getGoodUnit()+",\"price\":"+goodInfo.getGoodPrices()+",\"serial\":" +goodInfo.getGoodNumber()+",\"name\":\""+ goodName +"\"}");
            }
        }
        // This builder returns a string even when no good qualifies, e.g. a "goodlist" of [],
        // instead of null.
        checkResultCmd.append("]}");
        return checkResultCmd.toString();
    }

    /**appConnect命令,连接服务器
     * @param macString 电子秤的蓝牙mac地址
     * @param imei 电子秤的蓝牙imei号码
     */
    public static String packageConnectServerCmd(String macString, String imei) {
        // The MAC text goes out as "token" and the IMEI as "key", both inserted as given; either
        // being null returns null.
        if(macString == null || imei == null) return null;
        return "{\"CMD\":\"appConnect\",\"token\":\"" + macString + "\",\"key\":\"" + imei + "\"}";
    }

    /**命令：getDeviceStatus 获取电子称绑定的设备状态*/
    public static String packageDevGetStatusCmd(String scaleImei) {
        // A null or empty IMEI returns null.
        if(ScaleUtil.isStringEmpty(scaleImei)) return null;
        return "{\"CMD\":\"getDeviceStatus\",\"scaleImei\":\"" + scaleImei + "\"}";
    }
    //给pos同步mac地址
    public static String packageSendMacCmd(String serial, int count, int list) {
        // Uses the same chunk layout as the builders below, with "all" the chunk total and "now"
        // the chunk index.
        if(serial == null) return null;
        return "{\"CMD\":\"sendMac\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }


    /**
     * configwifi指令,pos和手机用来配置的wifi数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageConfigWifiCmd(String serial, int count, int list) {
        // This builder and those after it differ only in the CMD name: serial is inserted as
        // given, a null serial returns null, and count and list are not checked against each
        // other.
        if(serial == null) return null;
        return "{\"CMD\":\"configwifi\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }
    /**
     * sendGoodCode指令,pos和手机用来配置的二维码数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageSendGoodCodeCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"sendGoodCode\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * goTab指令,pos和手机用来刷二维码的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageGoTabCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"goTab\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * goZero指令,pos和手机用来置零的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageGoZeroCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"goZero\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * configAd指令,pos和手机用来配置广告的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageConfigAdCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"configAd\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }
    /**
     * emmLogin指令,pos和手机用来员工登录的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageEmployeeLoginCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"emmLogin\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * sendPrint指令,pos和手机用来 打印的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageConfigPrintCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"sendPrint\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * sendTagPrint指令,pos和手机用来 电子标签 打印的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageTagConfigPrintCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"sendTagPrint\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * delGood指令,pos和手机用来 删除商品信息的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageDeleteGoodCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"delGood\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }
    /**
     * sendLabelPrint指令,pos和手机用来 打印电子标签的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageLabelPrintCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"sendLabelPrint\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * sendCustom指令,pos和手机用来 打印电子标签和电子吊牌的串口数据
     * @param serial 串口数据
     * @param count 数据包的总个数
     * @param list 数据包当前是第几个 从0开始
     */
    public static String packageCustomInfoCmd(String serial, int count, int list) {
        if(serial == null) return null;
        return "{\"CMD\":\"sendCustom\",\"all\":" + count + ",\"now\":" + list +  ",\"value\":\"" + serial + "\"}";
    }

    /**
     * 组装电子标签和电子吊牌对应的客户信息数据
     * @param customInfo 客户信息
     */
    public static String packageCustomInfoByteCmd(CustomerInfo customInfo) {
        // The customer ID is written as four bytes, highest first: 0x01020304 becomes 01 02 03 04;
        // customInfo must not be null.
        byte[] idByte = new byte[4];
        idByte[3] = (byte) (customInfo.getId() & 0xff);//低位
        idByte[2] = (byte) (customInfo.getId() >> 8 & 0xff);
        idByte[1] = (byte) (customInfo.getId() >> 16 & 0xff);
        idByte[0] = (byte) (customInfo.getId() >> 24 & 0xff);//高位
        String name = "";
        try {
            // The name field is a fixed 20 hex characters, i.e. 10 bytes, whatever the name's
            // length.
            name = ScaleUtil.bytesToHexString(customInfo.getName().getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(name.length() > 20) { //一个字节是2个hex字符，最大截取10个字节
            name = name.substring(0, 20);
        } else {
            // A three-character Chinese name is 6 GBK bytes, 12 hex characters, so four "00" pairs
            // bring it to 20; as hex text is always even in length, padding lands exactly on 20.
            while (name.length() < 20) {//不足的补0
                name = name + "00";
            }
        }
        String comment = "";
        // A null or empty comment skips encoding and becomes 36 characters of zeros.
        if (!ScaleUtil.isStringEmpty(customInfo.getComment())) {
            try {
                comment = ScaleUtil.bytesToHexString(customInfo.getComment().getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The comment field is a fixed 36 hex characters, 18 bytes, padded or cut the same way
            // as the name.
            if(comment.length() > 36) { //一个字节是2个hex字符，最大截取18个字节
                comment = comment.substring(0, 36);
            } else {
                while (comment.length() < 36) {//不足的补0
                    comment = comment + "00";
                }
            }
        } else {
            while (comment.length() < 36) {//为空的补0
                comment = comment + "00";
            }
        }
        // The checksum covers the 8 + 20 + 36 = 64 hex characters of ID, name and comment, and is
        // appended after them.
        String checkSum = NettyProtocolNative.getCheckSum(ScaleUtil.bytesToHexString(idByte) + name + comment);
        return ScaleUtil.bytesToHexString(idByte) + name + comment + checkSum;
    }

    /**
     * ------------------对接socket服务器的cmd命令
     */

    /**
     * 组装手机登录电子秤的转发cmd命令
     * @param context 上下文
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param scaleImei 电子秤的imei号码
     */
    public static String packageSocketLoginMobileScaleCmd(Context context, String serviceImei, String scaleImei) {
        // Both branches below build a 16-character ID prefix followed by a 32-character name field
        // padded with spaces.
        String loginEmployeeData = null;
        // SPHelper is asked with a default of true, so when nothing is stored the boss form is
        // used.
        if((boolean)SPHelper.get(context, "isBossLogin", true)) {
            loginEmployeeData = "";
            while (loginEmployeeData.length() < 32) {//员工限制只能是16位
                loginEmployeeData = loginEmployeeData + "20";//空格的16进制数据是20
            }
            // For a boss login the fixed prefix "3030303030303030" stands in for the employee ID,
            // followed by 16 space bytes.
            loginEmployeeData = "3030303030303030" + loginEmployeeData;
        } else {
            EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(context, "employeeInfo");
            if(employeeInfo != null) {
                try {
                    // The nickname is GBK-hex-encoded, cut to 32 hex characters (16 bytes), and
                    // then padded with "20" pairs up to 32.
                    loginEmployeeData = ScaleUtil.bytesToHexString(employeeInfo.getNickname().getBytes("GBK"));
                    if(loginEmployeeData != null && loginEmployeeData.length() > 32) {
                        loginEmployeeData = loginEmployeeData.substring(0, 32);
                    }
                    if(loginEmployeeData != null){
                        while (loginEmployeeData.length() < 32) {//员工限制只能是16位
                            loginEmployeeData = loginEmployeeData + "20";//空格的16进制数据是20
                        }
                    }
                    // The employee ID is split into eight nibbles, highest first, each passed
                    // through ScaleUtil.intToAscii; ID 0x1A gives nibbles 0,0,0,0,0,0,1,10. The
                    // eight bytes become 16 hex characters in front of the name.
                    byte[] reserve = new byte[8];
                    reserve[0] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 28) & 0xf);//高位
                    reserve[1] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 24) & 0xf);
                    reserve[2] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 20) & 0xf);
                    reserve[3] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 16) & 0xf);
                    reserve[4] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 12) & 0xf);
                    reserve[5] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 8) & 0xf);
                    reserve[6] = (byte) ScaleUtil.intToAscii((employeeInfo.getEmployeeId() >> 4) & 0xf);
                    reserve[7] = (byte) ScaleUtil.intToAscii(employeeInfo.getEmployeeId() & 0xf);//低位
                    loginEmployeeData = ScaleUtil.bytesToHexString(reserve) + loginEmployeeData;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // The service field is the decimal text of serviceImei.hashCode(), which can carry a
        // leading '-'; the loop only pads with "20" up to 40 characters and never shortens longer
        // text.
        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        // The frame body is the command code, the 40-character service field and then the payload.
        String data = "3232" + macData + loginEmployeeData;//3232是命令位
        // The length is the body's byte count plus 2: a body of 68 hex characters is 34 bytes, so
        // len is 36 = 0x024, giving nibbles 0, 2 and 4.
        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        // Only three nibbles are written, so the bits of len above 0xFFF (4095) are dropped.
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;
        // The checksum covers the length field and body, but not the "2953" header added after it.
        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            // The checksum text is parsed as hex and only its lowest two nibbles are kept: "1A7"
            // becomes 0x1A7, which is sent as A then 7.
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            // The finished frame is carried as "data" in a transpond JSON addressed to scaleImei;
            // a null result or the "packageCmdError" marker from packing makes the method return
            // null.
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }

    /**
     * 组装通过socket同步的单个商品信息json
     * @param goodInfo 商品信息
     */
    public static String packageSocketSyncGoodJsonCmd(OrmliteGood goodInfo) {
        // Unlike packageSyncGoodJsonCmd, this form has no picture or printFlag, and the name is
        // cut to 32 hex characters (16 bytes).
        if(goodInfo == null || goodInfo.getGoodNumber() <= 0) return null;
        String name = "";
        try {
            name = ScaleUtil.bytesToHexString(goodInfo.getGoodName().getBytes("GBK"));
            if(name.length() > 32) {
                name = name.substring(0, 32);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "{\"CMD\":\"syncGood\",\"number\":" + goodInfo.getGoodNumber() + ",\"price\":" + goodInfo.getGoodPrices() + ",\"unit\":" + goodInfo.getGoodUnit() + ",\"name\":\"" + name + "\"}";
    }
    /**
     * 组装通过socket转发的同步商品信息cmd命令
     * @param scaleImei 电子秤的imei号
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param position 发包，当前发送商品信息的位置
     * @param goodList 商品信息集
     * @param everySyncMaxCount 界面上商品信息同步的每页显示的最大商品数
     */
    public static String packageSocketSyncGoodCmd(String scaleImei, String serviceImei, int position, List<OrmliteGood> goodList, int everySyncMaxCount) {
        // Here every page size is batched: 25 goods with size 10 at position 2 give 25 - 20 = 5
        // goods.
        int checkResultCount = (goodList.size() >= (position+1) * everySyncMaxCount ? everySyncMaxCount : goodList.size() - position * everySyncMaxCount);
        StringBuilder checkResultCmd = new StringBuilder();
        for (int i = 0; i < checkResultCount; i++) {
            String goodCmd = packageSocketSyncGoodJsonCmd(goodList.get(position * everySyncMaxCount + i));

            if(goodCmd != null) {
                // Each good's JSON is packed on its own; packing failures are dropped from the
                // page.
                goodCmd = NettyProtocolNative.doPackageCmd(goodCmd);
                if(!ScaleUtil.isStringEmpty(goodCmd) && !goodCmd.equals("packageCmdError")) checkResultCmd.append(goodCmd);
            }
        }
        // The count field holds checkResultCount as two nibbles, so it counts page slots,
        // including goods skipped above, and values over 255 wrap.
        byte[] contentLenByte = new byte[2];
        contentLenByte[1] = (byte) ScaleUtil.intToAscii(checkResultCount & 0xf);//低字节
        contentLenByte[0] = (byte) ScaleUtil.intToAscii((checkResultCount >> 4) & 0xf);//高字节

        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        // The count field goes between the service field and the packed goods; the length,
        // checksum and transpond steps that follow are the same as in the login frame.
        String data = "3230" + macData + ScaleUtil.bytesToHexString(contentLenByte) +checkResultCmd.toString();//3230是命令位
        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;
        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }

    /**
     * 组装一页商品的编号和条形码数据
     * @param position 发包，当前发送商品信息的位置
     * @param goodList 商品信息集
     * @param everySyncMaxCount 界面上商品信息同步的每页显示的最大商品数
     */
    private static String packageGoodCodeInfo(int position, List<OrmliteGood> goodList, int everySyncMaxCount) {
        // Builds one page of fixed 30-character records: a four-nibble good number followed by a
        // 26-character barcode field.
        StringBuilder checkResultCmd = new StringBuilder();
        int checkResultCount = (goodList.size() >= (position+1) * everySyncMaxCount ? everySyncMaxCount : goodList.size() - position * everySyncMaxCount);
        for (int i = 0; i < checkResultCount; i++) {
            OrmliteGood goodInfo = goodList.get(position * everySyncMaxCount + i);
            byte[] goodNumber = new byte[4];
            // Only the low 16 bits of the good number are kept, highest nibble first: 300 = 0x012C
            // gives 0, 1, 2, C.
            goodNumber[0] = (byte) ScaleUtil.intToAscii((goodInfo.getGoodNumber() >> 12) & 0xf);//高位
            goodNumber[1] = (byte) ScaleUtil.intToAscii((goodInfo.getGoodNumber() >> 8) & 0xf);
            goodNumber[2] = (byte) ScaleUtil.intToAscii((goodInfo.getGoodNumber() >> 4) & 0xf);
            goodNumber[3] = (byte) ScaleUtil.intToAscii(goodInfo.getGoodNumber() & 0xf);//低位
            // The barcode bytes use the platform default charset, not GBK; getBarCode() must not
            // be null.
            String trancode = ScaleUtil.bytesToHexString(goodInfo.getBarCode().getBytes());
            if (trancode == null) {
                trancode = "";
            }
            // The field is cut to 26 hex characters (13 bytes) or padded with single "0"
            // characters: a 7-byte code is 14 characters plus 12 zeros.
            if(trancode.length() > 26) trancode = trancode.substring(0, 26);
            while (trancode.length() < 26) {//条形码限制只能是26
                trancode = trancode + "0";
            }
            checkResultCmd.append(ScaleUtil.bytesToHexString(goodNumber));
            checkResultCmd.append(trancode);
        }
        return  checkResultCmd.toString();
    }

    /**
     * 对象（服务器、手机）与电子称同步商品条形码
     * @param scaleImei 电子秤的imei号码
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param goodCodes 商品的串号二维码信息
     * @param syncCount 每发一包，已经同步的条数
     * @param pageCount 每发一包，应该同步的条数
     */
    public static String packageSocketGoodCodeCmd(String scaleImei, String serviceImei, String goodCodes, int syncCount, int pageCount) {
        // Frames a ready-made page of barcode records; goodCodes is appended as given and only
        // counted in the length.
        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        String data = "3242" + macData;//3242是命令位

        byte[] pageCountByte = new byte[2];
        // pageCount is sent as two nibbles, so values over 255 wrap.
        pageCountByte[1] = (byte) ScaleUtil.intToAscii(pageCount & 0xf);//低字节
        pageCountByte[0] = (byte) ScaleUtil.intToAscii((pageCount >> 4) & 0xf);//高字节
        data = data + ScaleUtil.bytesToHexString(pageCountByte);

        byte[] syncCountByte = new byte[2];
        // One is added before encoding, so a zero-based syncCount of 0 goes out as 1.
        syncCountByte[1] = (byte) ScaleUtil.intToAscii((syncCount+1) & 0xf);//低字节
        syncCountByte[0] = (byte) ScaleUtil.intToAscii(((syncCount+1) >> 4) & 0xf);//高字节

        data = data + ScaleUtil.bytesToHexString(syncCountByte);
        data = data + goodCodes;

        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;

        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }

    /**
     * 组装对象（服务器、手机）与电子称同步商品条形码
     * @param scaleImei 电子秤的imei号码
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param position 发包，当前发送商品信息的位置
     * @param pageCount 每发一包，应该同步的条数
     * @param goodList 商品信息集
     * @param everySyncMaxCount 界面上商品信息同步的每页显示的最大商品数
     */
    public static String packageSocketSyncGoodCodeCmd(String scaleImei, String serviceImei, int position, int pageCount, List<OrmliteGood> goodList, int everySyncMaxCount) {
        // Passes position as syncCount, so page index 0 goes out as 1; pageCount is passed through
        // unchanged.
        return packageSocketGoodCodeCmd(scaleImei, serviceImei, packageGoodCodeInfo(position, goodList, everySyncMaxCount), position,pageCount);
    }

    /**
     * 组装对象（服务器、手机）与电子称同步删除商品
     * @param scaleImei 电子秤的imei号码
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param goodNumbers 要删除的商品编号
     * @param isDeleteAll 是否删除全部
     */
    public static String packageSocketSyncDelGoodCmd(String scaleImei, String serviceImei, List<Integer> goodNumbers, boolean isDeleteAll) {
        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        String data = "3237" + macData;//3237是命令位

        // Deleting everything sends only the fixed four-byte field "30303030" in place of a count,
        // with no numbers after it.
        if(isDeleteAll) {
            data = data + "30303030";
        } else {
            // Otherwise the list size and each number are written as four nibbles from the low 16
            // bits: [5, 300] gives 0,0,0,2 then 0,0,0,5 and 0,1,2,C. An empty list sends a count
            // of 0 and no numbers.
            byte[] pageCountByte = new byte[4];
            pageCountByte[0] = (byte) ScaleUtil.intToAscii((goodNumbers.size() >> 12) & 0xf);//高字节
            pageCountByte[1] = (byte) ScaleUtil.intToAscii((goodNumbers.size() >> 8) & 0xf);
            pageCountByte[2] = (byte) ScaleUtil.intToAscii((goodNumbers.size() >> 4) & 0xf);
            pageCountByte[3] = (byte) ScaleUtil.intToAscii((goodNumbers.size()) & 0xf);//低字节

            data = data + ScaleUtil.bytesToHexString(pageCountByte);

            for (int number : goodNumbers) {
                byte[] goodNumberByte = new byte[4];
                goodNumberByte[0] = (byte) ScaleUtil.intToAscii((number >> 12) & 0xf);//高字节
                goodNumberByte[1] = (byte) ScaleUtil.intToAscii((number >> 8) & 0xf);
                goodNumberByte[2] = (byte) ScaleUtil.intToAscii((number >> 4) & 0xf);
                goodNumberByte[3] = (byte) ScaleUtil.intToAscii(number & 0xf);//低字节
                data = data + ScaleUtil.bytesToHexString(goodNumberByte);
            }
        }
        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;
        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }

    /**
     * 组装对象（服务器、手机）与电子称同步商品结果
     * @param scaleImei 电子秤的imei号码
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     */
    public static String packageSocketSyncGoodResultCmd(String scaleImei, String serviceImei) {
        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        // The result frame carries one fixed payload byte "30" after the service field.
        String data = "3231" + macData + "30";//3231是命令位
        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;
        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }


    /**
     * 组装通过socket转发的文字广告cmd命令
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param scaleImei 电子秤的imei号
     * @param adInfo 广告信息
     */
    public static String packageTextAdInfoCmd(String serviceImei, String scaleImei, String adInfo) {
        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        String adInfoData = null;
        try {
            // The ad text is GBK-hex-encoded with no length cap beyond the three-nibble length
            // field; adInfo must not be null.
            adInfoData = ScaleUtil.bytesToHexString(adInfo.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String data = "3234" + macData + adInfoData;//3234是命令位
        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;
        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }

    /**
     * 组装通过socket转发的图片广告cmd命令
     * @param serviceImei 服务器由手机生成的编号，取hashCode后放入数据包
     * @param scaleImei 电子秤的imei号
     * @param pictureUrl 图片url
     */
    public static String packagePictureAdInfoCmd(String serviceImei, String scaleImei, String pictureUrl) {
        String macData = ScaleUtil.stringToAscii(String.valueOf(serviceImei.hashCode()));//hashCode转换成ASCII的hex字符串
        while (macData.length() < 40) {//不足40个hex字符的补空格
            macData = macData + "20";//空格的16进制数据是20
        }
        // The picture URL is converted with ScaleUtil.stringToAscii rather than GBK, and is not
        // truncated.
        String pictureData = ScaleUtil.stringToAscii(pictureUrl);
        String data = "3235" + macData + pictureData;//3235是命令位
        int len = data.length()/2 + 2;
        byte[] dataLen = new byte[3];
        dataLen[2] = (byte) ScaleUtil.intToAscii(len & 0xf);//低位
        dataLen[1] = (byte) ScaleUtil.intToAscii((len >> 4) & 0xf);
        dataLen[0] = (byte) ScaleUtil.intToAscii((len >> 8) & 0xf);//高位
        data = ScaleUtil.bytesToHexString(dataLen) + data;
        String crc = NettyProtocolNative.getCheckSum(data);
        if(crc != null) {
            int crcValue = Integer.parseInt(crc, 16);
            byte[] crcByte = new byte[2];
            crcByte[1] = (byte) ScaleUtil.intToAscii(crcValue & 0xf);//低字节
            crcByte[0] = (byte) ScaleUtil.intToAscii((crcValue >> 4) & 0xf);//高字节
            data = "2953" + data + ScaleUtil.bytesToHexString(crcByte);//添加包头
            String cmd = NettyProtocolNative.doPackageCmd("{\"CMD\":\"transpond\",\"scaleImei\":\"" + scaleImei + "\",\"data\":\"" + data + "\"}");
            if(cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A"; //结尾添加上 \r\n
                return cmd;
            }
        }
        return null;
    }
}
