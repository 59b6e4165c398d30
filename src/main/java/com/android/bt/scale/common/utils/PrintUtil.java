/*
 * Formats receipts, product labels, a product list and a sales summary as text lines and ESC/POS
 * command bytes, and hands them one at a time to the DevicesService given to initInstance. The
 * order receipt reads a per-printer template of TextViewBean entries. For each checked entry,
 * doPrintText sends size and alignment commands and then one field of the order. The goods table
 * is driven by a bit mask that printGoodsTitel and printGoodsInfo decode the same way. Column
 * layout is measured in GB2312 bytes against a 32-byte line, and images are packed into 24-dot
 * bands by draw2PxPoint using px2Byte.
 */
package com.android.bt.scale.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.OrderPrintBean;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.android.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.android.bt.scale.servies.DevicesService;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PrintUtil {
    private static final String TAG = "PrintUtil";
    public final static byte[] RESET = {0x1b,0x40};//清除设置
    public final static byte[] NORMAL_HIGHT_WIDTH = {0x1d, 0x21, 0x00};//普通
    public final static byte[] DOUBLE_HIGHT_WIDTH = {0x1d, 0x21, 0x01};//纵向放大两倍
    public final static byte[] THREE_HIGHT_WIDTH = {0x1d, 0x21, 0x02};//纵向放大三倍
    public final static byte[] ALIGN_LEFT = {0x1b, 0x61, 0x30};//居左
    public final static byte[] ALIGN_CENTER = {0x1b, 0x61, 0x31};//居中
    public final static byte[] ALIGN_RIGHT = {0x1b, 0x61, 0x32};//居右
    public final static byte[] PAPER_CUT = {0x1b,0x69};//切纸
    public final static byte[] OPEN_CASHBOX = {0x1b,0x70,0x00,0x60,0x60};//打开钱箱
    public final static byte[] SEND_PICTRUE_START = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x1b,0x40,0x1b,0x33,0x00};
    public final static byte[] SEND_PICTRUE_END = {0x1d,0x4c,0x1f,0x00};
    public final static byte[] BOLD = {0x1b,0x45,0x01};
    public final static byte[] BOLD_CANCEL = {0x1b,0x45,0x00};
    /**
     * Width of one printed line in GB2312 bytes, so 32 ASCII characters or 16 two-byte Chinese
     * characters; every column position below is counted against it.
     */
    private static final int LINE_BYTE_SIZE = 32;//每行字节数
    /**
     * Limit on the first column in characters, not bytes, so five Chinese characters take 10 of
     * the line's bytes.
     */
    private static final int LEFT_TEXT_MAX_LENGTH = 5;
    /**
     * Sole channel to the printer; every print method sends its commands and text through it and
     * returns early when it is null.
     */
    private DevicesService mService;

    /**
     * Shared instance, null until initInstance runs; each initInstance call replaces it with one
     * bound to the new service.
     */
    private static PrintUtil instance;

    public static PrintUtil getInstance(){
        return instance;
    }

    /**
     * Must run before getInstance is used, because getInstance returns the shared field as it
     * stands.
     */
    public static void initInstance(DevicesService mService){
        instance = new PrintUtil(mService);
    }

    private PrintUtil(DevicesService mService){
        this.mService = mService;
    }

    /**
     * Measures text as the printer lays it out in GB2312, where ASCII counts 1 and a Chinese
     * character or full-width colon counts 2; all padding arithmetic relies on this byte count
     * rather than String.length().
     */
    private int getBytesLength(String msg) {
        return msg.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * Builds one row of three columns: text1 from byte 0, text2 from byte 12, and text3 ending at
     * byte 32, since 12 + 20 = LINE_BYTE_SIZE. A negative gap adds no spaces, so overlong text
     * pushes later columns right instead of being cut.
     */
    private String printThreeDataOnLift(String text1, String text2, String text3) {
        StringBuilder sb = new StringBuilder();
        // A long name becomes five characters plus "..", so five Chinese characters give 10 + 2 =
        // 12 bytes and exactly fill the first column.
        if (text1.length() > LEFT_TEXT_MAX_LENGTH) {
            text1 = text1.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
        }
        int text1Length = getBytesLength(text1);
        int text2Length = getBytesLength(text2);
        int text3Length = getBytesLength(text3);

        sb.append(text1);

        int start = 12 - text1Length;
        for (int i = 0; i < start; i++) {
            sb.append(" ");
        }
        sb.append(text2);

        // Right-aligns text3 in the last 20 bytes; for example, "12.5" and "25" leave 20 - 6 = 14
        // spaces between them.
        int middle = 20 - (text2Length + text3Length);
        for (int i = 0; i < middle; i++) {
            sb.append(" ");
        }
        sb.append(text3);
        return sb.toString();
    }

    /**
     * Lays out four columns with caller-chosen widths: text2 starts at byte a, text3 at byte a +
     * b, and text4 is right-aligned to end at LINE_BYTE_SIZE. Callers pass a = 7 and b = 10. A
     * newline inside text4 counts toward its byte length.
     */
    private String printFourDataOnLift(String text1, String text2, String text3, String text4, int a, int b) {
        StringBuilder sb = new StringBuilder();
        // Unlike the three-column form, the cut first column gets no ".." suffix.
        if (text1.length() > LEFT_TEXT_MAX_LENGTH) {
            text1 = text1.substring(0, LEFT_TEXT_MAX_LENGTH);
        }
        int text1_length = getBytesLength(text1);
        int text2_length = getBytesLength(text2);
        int text3_length = getBytesLength(text3);
        int text4_length = getBytesLength(text4);
        sb.append(text1);
        int start = a - text1_length;
        for (int i = 0; i < start; i++) {
            sb.append(" ");
        }
        sb.append(text2);
        int end = b - text2_length;
        for (int i = 0; i < end; i++) {
            sb.append(" ");
        }
        sb.append(text3);
        // Trace with a = 7, b = 10, text3 "2" (1 byte) and text4 "25.0\n" (5 bytes): 32 - 17 - 6 =
        // 9 spaces, so the visible amount ends at byte 31.
        int len = LINE_BYTE_SIZE - (a + b) - (text3_length + text4_length);
        for (int i = 0; i < len; i++) {
            sb.append(" ");
        }
        sb.append(text4);
        return sb.toString();
    }

    /**
     * Puts leftText at the line start and right-aligns rightText to byte 32; for example, "总  计："
     * (8 bytes) and "15.6" (4 bytes) are separated by 20 spaces. When both together exceed 32
     * bytes they are joined with no gap. No newline is added, so callers append it.
     */
    private String printTwoDataOnLift(String leftText, String rightText) {
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);

        sb.append(leftText);
        int start = LINE_BYTE_SIZE - (leftTextLength + rightTextLength);
        for (int i = 0; i < start; i++) {
            sb.append(" ");
        }
        sb.append(rightText);
        return sb.toString();
    }

    /**
     * Two-column row whose right text starts at byte 24 and which ends with a newline. "打印时间:" is
     * 9 bytes, so 15 spaces follow it. A left text of exactly 24 bytes gets no gap, and a longer
     * one gets a fixed two-space gap.
     */
    private String printTwoDataOnCenter(String leftText, String rightText){
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        sb.append(leftText);
        if (leftTextLength > 24) {
            sb.append(" ");
            sb.append(" ");
            sb.append(rightText);
        }else {
            int start = 24 - leftTextLength;
            for (int i = 0; i < start; i++) {
                sb.append(" ");
            }
            sb.append(rightText);
        }
        sb.append("\n");
        return sb.toString();
    }


    /**
     * 打印商品订单
     */
    public void newPrintOrderData(int count,OrmliteOrder ormOrder,List<OrmliteOrderDetail> order_goods) {
        if (mService == null) {
            LogUtils.e(TAG,"context or application is null!");
            return;
        }
        String nick_name = "店主";

        // Printing goes ahead only when the stored flags say a Bluetooth printer exists (default
        // false) and is in use (default true), and DevicesService reports it online;
        // printGoodTagData applies the same three checks.
        boolean isHaveBtPrintf = (boolean) SPHelper.get(mService,"isHaveBtPrintf",false);
        boolean isUseBtPrintf = (boolean) SPHelper.get(mService,"isUseBtPrintf",true);

        if (!isHaveBtPrintf){
            return;
        }

        if (!isUseBtPrintf){
            return;
        }

        if (!DevicesService.isPrintfOnline){
            return;
        }

        // User info may be absent, in which case the shop name, phone and address entries print
        // nothing.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(mService, "userInfo");

        // Operator name is the owner label when the owner is logged in; otherwise it is the stored
        // employee's nickname, and the owner label stays if no employee is stored.
        boolean isBossLogin = (boolean) SPHelper.get(mService,"isBossLogin",true);
        if (isBossLogin) {
            nick_name = "店主";
        }else {
            EmployeeInfo currentEmployeeInfo = (EmployeeInfo) SPHelper.getObject(mService,"employeeInfo");
            if (currentEmployeeInfo != null) {
                nick_name = currentEmployeeInfo.getNickname();
            }
        }

        // Receipt template: the layout stored for the printer whose address is saved under
        // btPrintfAddress, or the default list when none is stored. An SQLException leaves it
        // null, so only the cash-drawer command and the two trailing newlines are sent.
        List<TextViewBean> mTextList = null;

        try {
            OrmlitePrintInfoDao ormlitePrintInfoDao = new OrmlitePrintInfoDao();
            String address = (String) SPHelper.get(mService,"btPrintfAddress",null);
            OrmlitePrintInfo ormlitePrintInfo =  ormlitePrintInfoDao.getBtPrintInfoForId(address);
            if (ormlitePrintInfo != null){
                mTextList = (List<TextViewBean>) SPHelper.stringToObject(ormlitePrintInfo.getInfo());
            }else {
                mTextList = ScaleUtil.getDefBtPrintfList();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //支付方式
        int pay_method = ormOrder.getPayType();
        // The drawer opens only for pay type 0, which doPrintText prints as cash, and only when
        // count is 0; calls with any other count print without opening it.
        if (pay_method == 0 && count == 0){
            //钱箱
            mService.sendCmdToPrintf(OPEN_CASHBOX);
        }
        // Entries print in list order and unchecked ones are skipped; each entry sends its own
        // size and alignment commands.
        if (mTextList != null && mTextList.size() >0) {
            for (TextViewBean bean : mTextList) {
                if (!bean.isCheck()){
                    continue;
                }
                doPrintText(count,bean,nick_name,userInfo,order_goods,ormOrder);
            }
        }
        // Two blank lines feed the last printed text out after the template.
        mService.sendTextToPrintf("\n");
        mService.sendTextToPrintf("\n");



    }

    /**
     * Prints one template entry: a size command and an alignment command chosen by the entry, then
     * the field picked by getNumber(), prefixed with its label when isShowtitle() is true. A size
     * or location outside 1 to 3 sends no command, so the previous setting stays in force.
     */
    private void doPrintText(int count,TextViewBean bean,String nick_name,UserInfo userInfo,List<OrmliteOrderDetail> goodList,OrmliteOrder order) {
        switch (bean.getSize()) {
            case 1:
                mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);//正常
                break;
            case 2:
                mService.sendCmdToPrintf(DOUBLE_HIGHT_WIDTH);//纵向两倍
                break;
            case 3:
                mService.sendCmdToPrintf(THREE_HIGHT_WIDTH);//纵向三倍
                break;
        }
        switch (bean.getLocation()) {
            case 1:
                mService.sendCmdToPrintf(ALIGN_LEFT);
                break;
            case 2:
                mService.sendCmdToPrintf(ALIGN_CENTER);
                break;
            case 3:
                mService.sendCmdToPrintf(ALIGN_RIGHT);
                break;
        }
        String tempData;
        // Ticket counter and the day it belongs to, both kept through SPHelper so that numbering
        // carries across calls.
        int printNumTime = (int) SPHelper.get(mService, "printNumberNow", 1);
        long printNumberTime = (long) SPHelper.get(mService, "printNumberTime", 0l);
        switch (bean.getNumber()) {
            case 1://号码
                // Only count 0 advances the counter; any other count reprints the stored number
                // unchanged.
                if (count == 0) {
                    try {
                        Long goodTime = TimeUlit.getDateStartTime(System.currentTimeMillis());
                        // On the first ticket of a new day, the counter drops to 0 and today's
                        // start is saved, so the increment below yields 1. A ParseException skips
                        // the reset but the increment still happens.
                        if (goodTime > printNumberTime) {
                            printNumTime = 0;
                            SPHelper.put(mService, "printNumberTime", goodTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    printNumTime++;
                    // Wraps after 999, so a stored 999 becomes 1000 and then 1.
                    if (printNumTime > 999) {
                        printNumTime = 1;
                    }
                    SPHelper.put(mService, "printNumberNow", printNumTime);
                }
                if (bean.isShowtitle()) {
                    tempData = "##：" + printNumTime + "号\n";
                }else {
                    tempData = printNumTime + "号\n";
                }
                mService.sendTextToPrintf(tempData);
                break;
            case 2://空行
                mService.sendTextToPrintf("\n");
                break;
            case 3://门店名
                if (bean.isShowtitle()){
                    if (userInfo != null) {
                        tempData = "店铺名：" + userInfo.getShopName()+"\n";
                        mService.sendTextToPrintf(tempData);
                    }
                }else {
                    if (userInfo != null) {
                        tempData = userInfo.getShopName()+"\n";
                        mService.sendTextToPrintf(tempData);
                    }
                }
                break;
            case 4://时间
                if (bean.isShowtitle()) {
                    // With a label, the order's own time is printed; getOrderTimestamp() is in
                    // seconds, hence the factor 1000. Without a label, the current time is
                    // printed.
                    tempData = "时 间：" + TimeUlit.timeMillisToDateStr(order.getOrderTimestamp() * 1000L,"yyyy-MM-dd HH:mm:ss") + "\n";
                }else {
                    tempData = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss") + "\n";
                }
                mService.sendTextToPrintf(tempData);
                break;
            case 5://收银员
                if (bean.isShowtitle()) {
                    tempData = "收银员：" + nick_name + "\n";
                }else {
                    tempData = nick_name + "\n";
                }
                mService.sendTextToPrintf(tempData);
                break;
            case 6://分割线
                tempData = "--------------------------------" + "\n";
                mService.sendTextToPrintf(tempData);
                break;
            case 7://品名列表
                // Heading, divider and goods rows all read the same column mask from getValue(),
                // so the heading and the rows pick the same columns.
                printGoodsTitel(bean.getValue());
                tempData = "--------------------------------" + "\n";
                mService.sendTextToPrintf(tempData);
                printGoodsInfo(bean.getValue(),goodList);
                break;
            case 8://总计
                if (bean.isShowtitle()) {
                    // The stored total is divided by 100 to two decimals and right-aligned; for
                    // example, 1560 prints as 15.6.
                    tempData = printTwoDataOnLift("总  计：",String.valueOf(DoubleOperation.div(order.getOrderTotalPrices(),100,2)))+ "\n";
                }else {
                    tempData = printTwoDataOnLift("",String.valueOf(DoubleOperation.div(order.getOrderTotalPrices(),100,2)))+ "\n";
                }
                mService.sendTextToPrintf(tempData);
                break;
            case 9://支付方式
                String payMethod = "";
                if (bean.isShowtitle()){
                    payMethod = "支付方式：";
                }
                // Only pay types 0, 1 and 2 print a line; any other value prints nothing for this
                // entry.
                switch (order.getPayType()) {
                    case 0:
                        //现金支付
                        tempData = printTwoDataOnLift(payMethod,"现金")+ "\n";
                        mService.sendTextToPrintf(tempData);
                        break;
                    case 1:
                        //微信支付
                        tempData = printTwoDataOnLift(payMethod,"微信")+ "\n";
                        mService.sendTextToPrintf(tempData);
                        break;
                    case 2:
                        //支付宝支付
                        tempData = printTwoDataOnLift(payMethod,"支付宝")+ "\n";
                        mService.sendTextToPrintf(tempData);
                        break;
                }
                break;
            case 10://电话
                if (userInfo == null) {
                    break;
                }
                if (bean.isShowtitle()){
                    tempData = "店铺电话："+userInfo.getShopTelephoneNo()+"\n";
                    mService.sendTextToPrintf(tempData);
                }else {
                    tempData = userInfo.getShopTelephoneNo()+"\n";
                    mService.sendTextToPrintf(tempData);
                }
                break;
            case 11://地址
                if (userInfo == null) {
                    break;
                }
                if (bean.isShowtitle()) {
                    tempData = "店铺地址："+userInfo.getShopAddress()+"\n";
                    mService.sendTextToPrintf(tempData);
                }else {
                    tempData = userInfo.getShopAddress()+"\n";
                    mService.sendTextToPrintf(tempData);
                }
                break;
            case 12: //客户名称
                if (order.getGuestId() == 0){//现金客户
                    break;
                }
                // A customer field prints only for a non-zero guest id and non-empty text; the
                // phone and address entries follow the same rule.
                if (!ScaleUtil.isStringEmpty(order.getCustomName())) {
                    if (bean.isShowtitle()) {
                        mService.sendTextToPrintf("客户名称："+order.getCustomName()+"\n");
                    }else {
                        mService.sendTextToPrintf(order.getCustomName()+"\n");
                    }
                }
                break;
            case 13: //客户电话
                if (order.getGuestId() == 0){//现金客户
                    break;
                }
                if (!ScaleUtil.isStringEmpty(order.getCustomPhone())) {
                    if (bean.isShowtitle()) {
                        mService.sendTextToPrintf("客户电话："+order.getCustomPhone()+"\n");
                    }else {
                        mService.sendTextToPrintf(order.getCustomPhone()+"\n");
                    }
                }
                break;
            case 14: //客户地址
                if (order.getGuestId() == 0){//现金客户
                    break;
                }
                if (!ScaleUtil.isStringEmpty(order.getCustomAddress())) {
                    if (bean.isShowtitle()) {
                        mService.sendTextToPrintf("客户地址："+order.getCustomAddress()+"\n");
                    }else {
                        mService.sendTextToPrintf(order.getCustomAddress()+"\n");
                    }
                }
                break;
            case 15://图片
                // getValue() holds an image file path. A missing file or an undecodable image
                // prints nothing, and an IOException from draw2PxPoint is only logged.
                if (!ScaleUtil.isStringEmpty(bean.getValue()) && new File(bean.getValue()).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bean.getValue());
                    if (bitmap != null) {
                        try {
                            draw2PxPoint(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 100://自定义文本
                // Custom entries use getText() as the label and getValue() as the content.
                if (bean.isShowtitle()) {
                    tempData = bean.getText() + "：" + bean.getValue()+"\n";
                    mService.sendTextToPrintf(tempData);
                }else {
                    tempData = bean.getValue()+"\n";
                    mService.sendTextToPrintf(tempData);
                }

                break;
        }
    }

    /**
     * Prints the goods rows for the columns selected by the bit mask in value: 0x01 name, 0x02
     * unit price, 0x04 quantity or weight, 0x08 subtotal. These map to the keys "6" to "9" that
     * getText understands. Keys are added in bit order, so columns always appear in that order;
     * for example, "5" selects name and weight. An empty value prints nothing, and a non-numeric
     * one makes Integer.parseInt throw NumberFormatException.
     */
    private void printGoodsInfo(String value,List<OrmliteOrderDetail> order_goods) {
        if (!ScaleUtil.isStringEmpty(value)){
            int status = Integer.parseInt(value);
            List<String> textList= new ArrayList<>();
            if ((status&0x01)==0x01){
                textList.add("6");
            }
            if ((status&0x02)==0x02){
                textList.add("7");
            }
            if ((status&0x04)==0x04){
                textList.add("8");
            }
            if ((status&0x08)==0x08){
                textList.add("9");
            }
            String[] manager = new String[textList.size()];
            textList.toArray(manager);
            // Fewer than two selected columns print no rows.
            if (manager.length > 1) {
                // With all four columns, the name gets a line of its own, and price, quantity and
                // subtotal follow in a four-column row with an empty first column.
                if (manager.length == 4) {
                    if (order_goods != null && order_goods.size() > 0) {
                        for (int z = 0; z < order_goods.size(); z++) {
                            mService.sendTextToPrintf(order_goods.get(z).getGoodName() + "\n");
                            // Unit 5 is sold by count: subtotal = price × count / 100, so price
                            // 350 and count 3 give 10.5.
                            if (order_goods.get(z).getOrderGoodUnit() == 5){
                                //计件
                                double a = DoubleOperation.div(order_goods.get(z).getOrderGoodPrices() * order_goods.get(z).getOrderGoodCount(), 100, 2);
                                mService.sendTextToPrintf(printFourDataOnLift("", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(order_goods.get(z).getOrderGoodPrices(), 100, 2), "#.##"), String.valueOf(order_goods.get(z).getOrderGoodCount()), a + "\n", 7, 10));
                            }else {
                                //称重
                                double a = DoubleOperation.div(order_goods.get(z).getOrderGoodWeight() * order_goods.get(z).getOrderGoodPrices(), 100000, 2);
                                // Weighed goods: subtotal = weight × price / 100000, which is
                                // weight / 1000 times price / 100, so 1300 and 1200 give 15.6. The
                                // weight prints divided by 1000 with up to three decimals.
                                mService.sendTextToPrintf(printFourDataOnLift("", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(order_goods.get(z).getOrderGoodPrices(), 100, 2), "#.##"), ScaleUtil.getTwoValidDecimal(DoubleOperation.div(order_goods.get(z).getOrderGoodWeight(), 1000, 3), "#.###"), a + "\n", 7, 10));
                            }
                        }
                    }
                }else {
                    // Two or three columns share one line, laid out by the matching two- or
                    // three-column helper, with each cell taken from getText.
                    for (int z = 0;z < order_goods.size();z++){
                        String datax = "";
                        switch (manager.length){
                            case 1:
                                datax = getText(manager[0],order_goods.get(z));
                                break;
                            case 2:
                                datax = printTwoDataOnLift(getText(manager[0],order_goods.get(z)),getText(manager[1],order_goods.get(z)));
                                break;
                            case 3:
                                datax = printThreeDataOnLift(getText(manager[0],order_goods.get(z)),getText(manager[1],order_goods.get(z)),getText(manager[2],order_goods.get(z)));
                                break;
                        }
                        mService.sendTextToPrintf(datax + "\n");
                    }
                }
            }
        }
    }

    /**
     * Returns the cell text for one column key of one good, using the same arithmetic as the
     * four-column rows; an unknown key gives an empty string.
     */
    private String getText(String index,OrmliteOrderDetail orderGoods) {
        String text = "";
        switch (index) {
            case "6":
                text = orderGoods.getGoodName();
                break;
            case "7":
                text = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(orderGoods.getOrderGoodPrices(), 100, 2), "#.##");
                break;
            case "8":
                // The quantity column depends on the unit: a piece count for unit 5, otherwise the
                // weight divided by 1000 to three decimals.
                text = orderGoods.getOrderGoodUnit() == 5?
                        String.valueOf(orderGoods.getOrderGoodCount()):
                        ScaleUtil.getTwoValidDecimal(DoubleOperation.div(orderGoods.getOrderGoodWeight(), 1000, 3), "#.###");
                break;
            case "9":
                text = String.valueOf(orderGoods.getOrderGoodUnit() == 5?
                        DoubleOperation.div(orderGoods.getOrderGoodPrices() * orderGoods.getOrderGoodCount(), 100, 2):
                        DoubleOperation.div(orderGoods.getOrderGoodWeight() * orderGoods.getOrderGoodPrices(), 100000, 2));
                break;

        }
        return text;
    }

    /**
     * Heading label for a column key; each label sits over the matching cell from getText(String,
     * OrmliteOrderDetail).
     */
    private String getText(String index) {
        String text = "";
        switch (index) {
            case "6":
                text = "品名";
                break;
            case "7":
                text = "单价(元)";
                break;
            case "8":
                text = "重量(千克)";
                break;
            case "9":
                text = "小计";
                break;

        }
        return text;
    }

    /**
     * Sends the goods heading, built from the same mask decoding as printGoodsInfo. With fewer
     * than two selected columns, data stays empty and an empty string is sent.
     */
    private void printGoodsTitel(String value) {
        if (!ScaleUtil.isStringEmpty(value)){
            String data = "";
            int status = Integer.parseInt(value);
            List<String> textList= new ArrayList<>();
            if ((status&0x01)==0x01){
                textList.add("6");
            }
            if ((status&0x02)==0x02){
                textList.add("7");
            }
            if ((status&0x04)==0x04){
                textList.add("8");
            }
            if ((status&0x08)==0x08){
                textList.add("9");
            }
            String[] manager = new String[textList.size()];
            textList.toArray(manager);
            if (manager.length > 1) {
                switch (manager.length){
                    case 1:
                        data = getText(manager[0]);
                        break;
                    case 2:
                        data = printTwoDataOnLift(getText(manager[0]),getText(manager[1]));
                        break;
                    case 3:
                        data = printThreeDataOnLift(getText(manager[0]),getText(manager[1]),getText(manager[2]));
                        break;
                    case 4:
                        // Label widths are "品名" 4 bytes, "单价(元)" 6 bytes, "重量(千克)" 10 bytes and
                        // "小计" 4 bytes, so 32 - 17 - 14 leaves one space before the last label.
                        data = printFourDataOnLift(getText(manager[0]), getText(manager[1]),getText(manager[2]), getText(manager[3]), 7, 10);
                        break;
                }
            }
            // No newline is appended here; the caller's divider line is sent straight after.
            mService.sendTextToPrintf(data);
        }

    }


    /**
     * 打印商品标签
     */
    public void printGoodTagData(OrmliteOrderDetail ormlitePrintGood) {
        if (mService == null) {
            LogUtils.e(TAG,"context or application is null!");
            return;
        }
        boolean isHaveBtPrintf = (boolean) SPHelper.get(mService,"isHaveBtPrintf",false);
        boolean isUseBtPrintf = (boolean) SPHelper.get(mService,"isUseBtPrintf",true);

        if (!isHaveBtPrintf){
            return;
        }

        if (!isUseBtPrintf){
            return;
        }

        if (!DevicesService.isPrintfOnline){
            return;
        }
        // Prints a fixed layout: a name line, two rows at the 24-byte column for print time and
        // shelf life, a price line, then the amount in double height, bold and right-aligned, and
        // finally a barcode.
        mService.sendTextToPrintf("\n");
        mService.sendTextToPrintf("\n");
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendCmdToPrintf(ALIGN_LEFT);
        mService.sendTextToPrintf("测试商品商品商品商品\n");
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendTextToPrintf(printTwoDataOnCenter("打印时间:","保质期:"));
        mService.sendTextToPrintf(printTwoDataOnCenter(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"),"30天"));
        mService.sendTextToPrintf("单价：12元/千克 1.3千克\n");
        mService.sendCmdToPrintf(DOUBLE_HIGHT_WIDTH);
        mService.sendCmdToPrintf(BOLD);
        mService.sendCmdToPrintf(ALIGN_RIGHT);
        mService.sendTextToPrintf("2997.07\n");
        // Bold is turned off and alignment set to centre before the barcode; draw2PxPoint then
        // sends its own size and alignment commands.
        mService.sendCmdToPrintf(BOLD_CANCEL);
        mService.sendCmdToPrintf(ALIGN_CENTER);
        mService.sendTextToPrintf("\n");
        mService.sendTextToPrintf("\n");
        // A null barcode bitmap skips the image, but the three blank lines are still fed.
        Bitmap bitmap = ScaleUtil.createBarCode("0123456789");
        if (bitmap != null) {
            try {
                draw2PxPoint(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mService.sendTextToPrintf("\n");
        mService.sendTextToPrintf("\n");
        mService.sendTextToPrintf("\n");

    }

    /**
     * Sends the bitmap as ESC/POS 24-dot column bands, centred. Each band is 5 command bytes, 3
     * bytes per column and a line feed. A 384×48 image gives 6 + 2×(5 + 1152 + 1) + 2 = 2324 bytes,
     * and the buffer is sized for that many whole bands.
     */
    public void draw2PxPoint(Bitmap bitmap) throws IOException {
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendCmdToPrintf(ALIGN_LEFT);
        // 初始化位图大小
        byte[] codecontent1 = new byte[((bitmap.getHeight() + 23) / 24) * (bitmap.getWidth() * 3 + 6) + 8];
        // 指令集
        int k = 0;
        codecontent1[k++] = 0x1B;
        codecontent1[k++] = 0x33;
        codecontent1[k++] = 0;
        codecontent1[k++] = 0x1B;
        codecontent1[k++] = 0x61;
        codecontent1[k++] = 0x01;

        // 循环 每次设置24点高的一行位图
        for (int row = 0; row < bitmap.getHeight() / 24f; row++) {
            codecontent1[k++] = 0x1B;
            codecontent1[k++] = 0x2A;
            codecontent1[k++] = 0x21;
            // 位图宽度：size1 + size2 * 256 = bitmap.getWidth()
            codecontent1[k++] = (byte) (bitmap.getWidth() % 256);
            codecontent1[k++] = (byte) (bitmap.getWidth() / 256);
            // 对每一行的像素点赋值
            for (int col = 0; col < bitmap.getWidth(); col++) {
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 8; j++) {
                        // Rows past the bitmap's bottom come back as 0 from px2Byte, so the last
                        // band is padded with white.
                        byte b = px2Byte(col, row * 24 + i * 8 + j, bitmap);
                        // Equivalent to doubling the byte and adding the bit, which is a left
                        // shift, so after eight pixels the top one sits in the highest bit; pixels
                        // 1,0,1,1,0,0,0,0 give 0xB0. This relies on the new array starting zeroed.
                        codecontent1[k] += codecontent1[k] + b;
                    }
                    k++;
                }
            }
            codecontent1[k++] = 0x0A;
        }

        // Two closing bytes follow the last band; the copy below trims the buffer to the k bytes
        // written and sends it as one command.
        codecontent1[k++] = 0x1B;
        codecontent1[k++] = 0x32;

        byte[] data = new byte[k];
        System.arraycopy(codecontent1, 0, data, 0, k);
        mService.sendCmdToPrintf(data);
    }

    /**
     * Returns 1 for a dark pixel (grey below 128) and 0 for a light one or for a coordinate past
     * the right or bottom edge; pure red gives grey 76 and prints as a dot.
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    /**
     * Weights add up to 1, so inputs of 0–255 give 0–255, truncated by the int cast; pure green
     * gives 149, which is above the 128 threshold and prints white.
     */
    private static int RGB2Gray(int r, int g, int b) {
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }

    /**
     * Prints a product list with a centred triple-height heading, then for each good its number in
     * double-height bold and a row with the name on the left and the unit price on the right. Only
     * mService is checked here, not the stored printer flags or online state. A null list prints
     * just the heading.
     */
    public void printGoodInfo(List<OrmliteGood> mGoods) {
        if (mService == null) {
            LogUtils.e(TAG,"context or application is null!");
            return;
        }
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendTextToPrintf("\n");
        mService.sendCmdToPrintf(THREE_HIGHT_WIDTH);
        mService.sendCmdToPrintf(ALIGN_CENTER);
        mService.sendTextToPrintf("商品信息\n");
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendTextToPrintf("\n");
        mService.sendCmdToPrintf(ALIGN_LEFT);
        if (mGoods != null) {
            String data;
            for (int i = 0; i < mGoods.size(); i++) {
                OrmliteGood good = mGoods.get(i);
                mService.sendCmdToPrintf(DOUBLE_HIGHT_WIDTH);//纵向两倍
                mService.sendCmdToPrintf(BOLD);//加粗打开
                mService.sendTextToPrintf(good.getGoodNumber()+"\n");
                mService.sendCmdToPrintf(BOLD_CANCEL);//加粗关闭
                mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);//正常
                String price = "";
                // The unit code picks the price suffix: 5 gives 元/件, 2 gives 元/斤, 3 gives 元/两, 4
                // gives 元/克, and any other code gives 元/千克. The amount is the stored price divided
                // by 100 to two decimals.
                if (good.getGoodUnit() == 5){
                    price = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(),100, 2), "#.##")+"元/件";
                }else if (good.getGoodUnit() == 2){
                    price = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(),100, 2), "#.##")+"元/斤";
                }else if (good.getGoodUnit() == 3){
                    price = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(),100, 2), "#.##")+"元/两";
                }else if (good.getGoodUnit() == 4){
                    price = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(),100, 2), "#.##")+"元/克";
                }else {
                    price = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(),100, 2), "#.##")+"元/千克";
                }
                // printTwoDataOnLift adds no newline, so the first "\n" ends the row and the
                // second leaves a blank line.
                data = printTwoDataOnLift(good.getGoodName(),price);
                mService.sendTextToPrintf(data);
                mService.sendTextToPrintf("\n");
                mService.sendTextToPrintf("\n");
            }
            mService.sendTextToPrintf("\n");
            mService.sendTextToPrintf("\n");
            mService.sendTextToPrintf("\n");
        }
    }

    /**
     * Prints a sales summary. Money amounts are divided by 100 to two decimals, and the totals add
     * cash and mobile for both money and transaction counts. Each OrderPrintBean then adds a
     * name-and-count row, an amount row and a cumulative quantity line. The time strings are
     * printed as given.
     */
    public void printOrderInfo(List<OrderPrintBean> mOrders, long cashCollection, long mobileCollection, long cashTransactions, long mobileTransactions, String startTime, String endTime) {
        if (mService == null) {
            LogUtils.e(TAG,"context or application is null!");
            return;
        }
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendTextToPrintf("\n");
        mService.sendCmdToPrintf(DOUBLE_HIGHT_WIDTH);
        mService.sendCmdToPrintf(ALIGN_CENTER);
        mService.sendTextToPrintf("销售统计\n");
        mService.sendCmdToPrintf(NORMAL_HIGHT_WIDTH);
        mService.sendCmdToPrintf(ALIGN_LEFT);
        mService.sendTextToPrintf("\n");
        mService.sendTextToPrintf("开始时间："+startTime+"\n");
        mService.sendTextToPrintf("结束时间："+endTime+"\n");
        // For example, cash 1200 and mobile 350 give 15.5 before formatting.
        mService.sendTextToPrintf("销售总金额："+ScaleUtil.getTwoValidDecimal(DoubleOperation.div(cashCollection+mobileCollection,100, 2), "#.##")+"元\n");
        mService.sendTextToPrintf("总销售笔数："+(cashTransactions+mobileTransactions)+"笔\n");
        mService.sendTextToPrintf("现金收款："+ScaleUtil.getTwoValidDecimal(DoubleOperation.div(cashCollection,100, 2), "#.##")+"元\n");
        mService.sendTextToPrintf("移动支付收款："+ScaleUtil.getTwoValidDecimal(DoubleOperation.div(mobileCollection,100, 2), "#.##")+"元\n");
        mService.sendTextToPrintf("\n");
        mService.sendCmdToPrintf(BOLD);//加粗打开
        mService.sendTextToPrintf("销售商品信息汇总："+"\n");
        mService.sendCmdToPrintf(BOLD_CANCEL);//加粗关闭
        mService.sendTextToPrintf("\n");
        String data;
        if (mOrders != null) {
            for (int i = 0; i < mOrders.size(); i++) {
                OrderPrintBean order = mOrders.get(i);
                data = printTwoDataOnLift(order.getGoodName(), "共"+order.getTimes()+"笔");
                mService.sendTextToPrintf(data);
                data = printTwoDataOnLift("销售金额：", ScaleUtil.getTwoValidDecimal(DoubleOperation.div(order.getMoney(), 100, 2), "#.##")+"元");
                mService.sendTextToPrintf(data);
                String countWeight = "累计销售：";
                // Count and weight are each shown only when non-zero. With only a count, trim()
                // removes the trailing space, and with neither only the label remains. For
                // example, count 3 and weight 1500 give 3件 followed by 1.5 before formatting and
                // 千克.
                if (order.getCount() != 0){
                    countWeight = "累计销售："+order.getCount()+"件 ";
                }
                if (order.getWight()!= 0){
                    countWeight = countWeight + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(order.getWight(), 1000, 3), "#.###")+"千克";
                }
                data = countWeight.trim() + "\n";
                mService.sendTextToPrintf(data);
                mService.sendTextToPrintf("\n");
            }
            mService.sendTextToPrintf("\n");
            mService.sendTextToPrintf("\n");
            mService.sendTextToPrintf("\n");
        }

    }
}
