/*
 * Holds one configurable row of a printed receipt template and converts it to and from React
 * Native maps. getMap and getBtPrintMap turn the numeric item code in number into a
 * systemType/printerStyle pair, and add alignment, font size and flag keys; initData reads that
 * same shape back by inverting each mapping. getMap1 and initData1 use a second, flatter key set
 * in which item 6 packs a shop code and a barcode flag into value. Both print-map builders look up
 * shop details saved under "userInfo" through the Context given to setContext, which is otherwise
 * null.
 */
package com.torberel.scale.utils.bean;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.utils.PrintType;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.rn.ReactNativeUtil;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable so a template row can be stored whole, while the Context it carries is kept out of
 * the stream by writeObject.
 */
public class TextViewBean implements Serializable {
    /**
     * Used only as the argument to SPHelper.getObject in the two print-map builders. Serialization
     * writes it as null, so a deserialized bean needs setContext again before those builders can
     * reach the stored user info.
     */
    private Context mContext;

    /**
     * Leaves every field at its default, so number is 0, which matches no case in any switch below
     * until a setter or initData sets it.
     */
    public TextViewBean() {
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    // The context is written as null so the stream layout stays the same.
    private void writeObject(ObjectOutputStream out) throws IOException {
        // putFields starts every serializable field at its default value, so a field added to the
        // class must also be put here or it is always written as 0, false or null. Java
        // serialization calls this private method in place of writing the fields directly.
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("mContext", null);
        fields.put("text", text);
        fields.put("number", number);
        fields.put("value", value);
        fields.put("isCheck", isCheck);
        fields.put("isDelete", isDelete);
        fields.put("isEdit", isEdit);
        fields.put("isShowtitle", isShowtitle);
        fields.put("size", size);
        fields.put("location", location);
        fields.put("isBold", isBold);
        // Writes the buffered values in one step, so it must come after every put above.
        out.writeFields();
    }
    private String text;          //文本内容
    /**
     * The item code that picks the branch in getMap, getBtPrintMap and initData1; 100 marks a
     * user-defined row, and 6 makes value hold the packed shop-code form.
     */
    private int number;           //唯一标识
    private String value;          //值
    private boolean isCheck;       //是否勾选
    private boolean isDelete;      //是否可删除
    private boolean isEdit;      //是否可编辑
    private boolean isShowtitle;       //是否显示标题
    /**
     * Expected to be 1, 2 or 3, which the map builders turn into fontSize 0, 1 or 17; any other
     * value sends no fontSize key.
     */
    private int size;                //大小
    /**
     * One-based: the map builders send it as alignment location - 1, and initData adds the 1 back,
     * so location 1 becomes alignment 0.
     */
    private int location;            //位置
    private boolean isBold;         //字体是否加粗

    /**
     * Sets every data field directly and leaves mContext null, so setContext is still needed
     * before building print maps that use shop data.
     */
    public TextViewBean(String text,
                        int number,
                        String value,
                        boolean isCheck,
                        boolean isDelete,
                        boolean isEdit,
                        boolean isShowtitle,
                        int size,
                        int location,
                        boolean isBold) {
        this.text = text;
        this.number = number;
        this.value = value;
        this.isCheck = isCheck;
        this.isDelete = isDelete;
        this.isEdit = isEdit;
        this.isShowtitle = isShowtitle;
        this.size = size;
        this.location = location;
        this.isBold = isBold;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isShowtitle() {
        return isShowtitle;
    }

    public void setShowtitle(boolean showtitle) {
        isShowtitle = showtitle;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    /**
     * Copies only text, number, value, isShowtitle, size and location. isCheck, isDelete, isEdit,
     * isBold and the Context keep this bean's own values, and a null argument throws
     * NullPointerException.
     */
    public void copy(TextViewBean bean) {
        this.text = bean.getText();
        this.number = bean.getNumber();
        this.value = bean.getValue();
        this.isShowtitle = bean.isShowtitle();
        this.size = bean.getSize();
        this.location = bean.getLocation();
    }

    //打印1
    public WritableMap getMap() {
        // Builds the print-layout map: title and value are always present (empty string when
        // unset), number picks systemType and printerStyle, and alignment, fontSize and the flags
        // follow. Numbers with no case, including 13 to 17, send no systemType or printerStyle
        // keys here, unlike getBtPrintMap. isBold is never written.
        WritableMap map = Arguments.createMap();

        if (ScaleUtil.isStringEmpty(text)) {
            map.putString("tableTitle", "");
        } else {
            map.putString("tableTitle", text);
        }
        if (ScaleUtil.isStringEmpty(value)) {
            map.putString("tableValue", "");
        } else {
            map.putString("tableValue", value);
        }
        // Read once before the switch, but only cases 3, 10 and 11 use it, and each only when it
        // is non-null.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
        switch (number) {
            //流水号
            case 1:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeLiushui.ordinal());
                break;
            //空格
            case 2:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeSpace.ordinal());
                break;
            //店铺名
            case 3:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopName.ordinal());
                // Replaces the tableValue written above with the stored shop name, so the bean's
                // own value is not sent for this row.
                if (userInfo != null) {
                    map.putString("tableValue", userInfo.getShopName());
                }
                break;
            //时间
            case 4:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeDate.ordinal());
                break;
            //销售员名称
            case 5:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeSaleName.ordinal());
                break;
            //商品名称
            case 6:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeLine.ordinal());
                break;
            //购物车
            case 7:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopCar.ordinal());
                // value must hold a decimal integer for this row; a null or non-numeric value
                // makes Integer.parseInt throw NumberFormatException and no map is returned.
                map.putInt("shopCarType", Integer.parseInt(value));
                break;
            //合计
            case 8:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeZoneji.ordinal());
                break;
            //支付方式
            case 9:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypePayType.ordinal());
                break;
            //店铺电话
            case 10:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopPhone.ordinal());
                if (userInfo != null) {
                    map.putString("tableValue", userInfo.getShopTelephoneNo());
                }
                break;
            //店铺地址
            case 11:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopAddress.ordinal());
                if (userInfo != null) {
                    map.putString("tableValue", userInfo.getShopAddress());
                }
                break;
            //会员（客户）姓名
            case 12:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeClientName.ordinal());
                break;
            //备注
            case 21:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeClientComment.ordinal());
                break;
            case 18:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeZoneYH.ordinal());
                break;
            case 19:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeZoneSF.ordinal());
                break;
            //自定义
            case 100:
                // The only case that sends systemType 0; initData turns systemType 0 with
                // printerStyle 0 back into number 100.
                map.putInt("systemType", 0);
                map.putInt("printerStyle", PrintType.HLSystemTypeCustom.ordinal());
                break;
            //税率
            case 25:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTaxRate.ordinal());
                break;
            //税费
            case 26:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTax.ordinal());
                break;
            //总计
            case 27:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTotal.ordinal());
                break;


        }
        //交换标题和内容
        map.putInt("swap", 0);

        //居中靠左靠右
        map.putInt("alignment", location - 1);
        //是否可以删除
        map.putBoolean("allowDelete", isDelete);
        map.putBoolean("allowEdit", isEdit);
        map.putBoolean("enable", isCheck);


        // Translates the 1 to 3 size code into the printer's font value, for example size 3
        // becomes fontSize 17; initData applies the reverse table.
        switch (size) {
            case 1:
                map.putInt("fontSize", 0);
                break;
            case 2:
                map.putInt("fontSize", 1);
                break;
            case 3:
                map.putInt("fontSize", 17);
                break;

        }
        map.putBoolean("printName", isShowtitle);
        return map;
    }

    /**
     * Produces the same map as getMap, with the same empty-string defaults, shop lookups,
     * alignment and font mapping. The only difference is the extra cases 13 to 17, so those items
     * get a systemType and printerStyle here.
     */
    public WritableMap getBtPrintMap() {
        WritableMap map = Arguments.createMap();

        if (ScaleUtil.isStringEmpty(text)) {
            map.putString("tableTitle", "");
        } else {
            map.putString("tableTitle", text);
        }
        if (ScaleUtil.isStringEmpty(value)) {
            map.putString("tableValue", "");
        } else {
            map.putString("tableValue", value);
        }
        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
        switch (number) {
            //流水号
            case 1:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeLiushui.ordinal());
                break;
            //空格
            case 2:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeSpace.ordinal());
                break;
            //店铺名
            case 3:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopName.ordinal());
                if (userInfo != null) {
                    map.putString("tableValue", userInfo.getShopName());
                }
                break;
            //时间
            case 4:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeDate.ordinal());
                break;
            //销售员名称
            case 5:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeSaleName.ordinal());
                break;
            //商品名称
            case 6:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeLine.ordinal());
                break;
            //购物车
            case 7:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopCar.ordinal());
                // As in getMap, a value that is not a decimal integer makes this row throw
                // NumberFormatException.
                map.putInt("shopCarType", Integer.parseInt(value));
                break;
            //合计
            case 8:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeZoneji.ordinal());
                break;
            //支付方式
            case 9:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypePayType.ordinal());
                break;
            //店铺电话
            case 10:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopPhone.ordinal());
                if (userInfo != null) {
                    map.putString("tableValue", userInfo.getShopTelephoneNo());
                }
                break;
            //店铺地址
            case 11:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeShopAddress.ordinal());
                if (userInfo != null) {
                    map.putString("tableValue", userInfo.getShopAddress());
                }
                break;
            //会员（客户）姓名
            case 12:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeClientName.ordinal());
                break;
            //会员（客户）电话
            case 13:
                // Cases 13 to 17 exist only in this builder.
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeClientPhone.ordinal());
                break;
            //会员（客户）地址
            case 14:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeClientAddress.ordinal());
                break;
            //自定义图片
            case 15:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeCustomImage.ordinal());
                break;
            //条形码
            case 16:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeBarcode.ordinal());
                break;
            //二维码
            case 17:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeQrcode.ordinal());
                break;
            //备注
            case 21:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeClientComment.ordinal());
                break;
            case 18:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeZoneYH.ordinal());
                break;
            case 19:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTypeZoneSF.ordinal());
                break;
            //自定义
            case 100:
                map.putInt("systemType", 0);
                map.putInt("printerStyle", PrintType.HLSystemTypeCustom.ordinal());
                break;
            //税率
            case 25:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTaxRate.ordinal());
                break;
            //税费
            case 26:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTax.ordinal());
                break;
            //总计
            case 27:
                map.putInt("systemType", 1);
                map.putInt("printerStyle", PrintType.HLSystemTotal.ordinal());
                break;


        }
        //交换标题和内容
        map.putInt("swap", 0);

        //居中靠左靠右
        map.putInt("alignment", location - 1);
        //是否可以删除
        map.putBoolean("allowDelete", isDelete);
        map.putBoolean("allowEdit", isEdit);
        map.putBoolean("enable", isCheck);


        switch (size) {
            case 1:
                map.putInt("fontSize", 0);
                break;
            case 2:
                map.putInt("fontSize", 1);
                break;
            case 3:
                map.putInt("fontSize", 17);
                break;

        }
        map.putBoolean("printName", isShowtitle);
        return map;
    }

    /**
     * Updates only the fields whose keys are present, so a partial map leaves the rest as they
     * were. It reverses getMap: tableTitle and tableValue go to text and value, alignment gains 1,
     * fontSize and printerStyle go back through their tables.
     */
    public void initData(ReadableMap map) {
        if (map.hasKey("tableTitle")) {
            this.text = ReactNativeUtil.getMapString("tableTitle", map);
        }
        if (map.hasKey("tableValue")) {
            this.value = ReactNativeUtil.getMapString("tableValue", map);
        }
        if (map.hasKey("alignment")) {
            // The alignment is read as a string and parsed, so a non-numeric entry throws
            // NumberFormatException; alignment 2, for example, gives location 3.
            this.location = Integer.parseInt(ReactNativeUtil.getMapString("alignment", map)) + 1;
        }
        if (map.hasKey("allowDelete")) {
            this.isDelete = map.getBoolean("allowDelete");
        }
        if (map.hasKey("allowEdit")) {
            this.isEdit = map.getBoolean("allowEdit");
        }
        if (map.hasKey("enable")) {
            this.isCheck = map.getBoolean("enable");
        }
        if (map.hasKey("printName")) {
            this.isShowtitle = map.getBoolean("printName");
        }
        if (map.hasKey("fontSize")) {
            // fontSize values other than 0, 1 and 17 match no case and leave size unchanged.
            int sizes = Integer.parseInt(ReactNativeUtil.getMapString("fontSize", map));
            switch (sizes) {
                case 0:
                    this.size = 1;
                    break;
                case 1:
                    this.size = 2;
                    break;
                case 17:
                    this.size = 3;
                    break;

            }

        }
        // number is changed only when both keys are present; with either one missing it keeps its
        // old value.
        if (map.hasKey("systemType") && map.hasKey("printerStyle")) {
            int systemType = Integer.parseInt(ReactNativeUtil.getMapString("systemType", map));
            int printerStyle = Integer.parseInt(ReactNativeUtil.getMapString("printerStyle", map));
            // Both must be 0 for the custom code 100; systemType 0 with any other printerStyle
            // still goes through the switch below.
            if (systemType == 0 && printerStyle == 0) {
                this.number = 100;
            } else {
                // Maps raw printerStyle integers to item codes, and the order is not one-to-one,
                // for example printerStyle 2 gives number 3 and printerStyle 11 gives number 9. A
                // printerStyle with no case leaves number unchanged.
                switch (printerStyle) {
                    //流水号
                    case 1:
                        this.number = 1;
                        break;
                    case 2:
                        this.number = 3;
                        break;
                    case 3:
                        this.number = 2;
                        break;
                    //时间
                    case 4:
                        this.number = 4;
                        break;
                    //销售员名称
                    case 5:
                        this.number = 5;
                        break;
                    //商品名称
                    case 7:
                        this.number = 6;
                        break;
                    //购物车
                    case 6:
                        this.number = 7;
                        // Puts the cart type back into value, where getMap reads it as
                        // shopCarType, so the two stay in step.
                        if (map.hasKey("shopCarType")) {
                            this.value = ReactNativeUtil.getMapString("shopCarType", map);

                        }
                        break;
                    //合计
                    case 8:
                        this.number = 8;
                        break;
                    //支付方式
                    case 11:
                        this.number = 9;
                        break;
                    case 9:
                        this.number = 18;
                        break;
                    case 10:
                        this.number = 19;
                        break;
                    case 12:
                        this.number = 10;
                        break;
                    case 13:
                        this.number = 11;
                        break;
                    case 14:
                        this.number = 12;
                        break;
                    case 15:
                        this.number = 13;
                        break;
                    case 16:
                        this.number = 14;
                        break;
                    //备注
                    case 17:
                        this.number = 21;
                        break;
                    //自定义图片
                    case 18:
                        this.number = 15;
                        break;
                    case 19:
                        this.number = 16;
                        break;
                    case 20:
                        this.number = 17;
                        break;
                    //税率
                    case 21:
                        this.number = 25;
                        break;
                    //税费
                    case 22:
                        this.number = 26;
                        break;
                    //总计
                    case 23:
                        this.number = 27;
                        break;

                }
            }
        }


    }

    //修改类2
    public void initData1(ReadableMap map) {
        // Reads the flat key set that getMap1 writes, setting only fields whose keys are present.
        // Number is parsed first so the item-6 check below sees the incoming code.
        if (map.hasKey("text")) {
            this.text = ReactNativeUtil.getMapString("text", map);
        }
        if (map.hasKey("value")) {
            this.value = ReactNativeUtil.getMapString("value", map);
        }
        if (map.hasKey("number")) {
            this.number = Integer.parseInt(ReactNativeUtil.getMapString("number", map));
        }
        if (map.hasKey("isEdit")) {
            this.isEdit = map.getBoolean("isEdit");
        }
        if (map.hasKey("isCheck")) {
            this.isCheck = map.getBoolean("isCheck");
        }
        // For item 6 any incoming value key is thrown away and rebuilt from shopCode and codeType,
        // with shopCode falling back to "20" when absent.
        if (this.number == 6) {
            //value_和整数的共享标记_是否打印条形码标识形        //shopCode、codeType
            String shopCode = map.hasKey("shopCode") ? ReactNativeUtil.getMapString("shopCode", map) : "20";
            String ShopCodeParms;
            // A missing codeType counts as false, so the flag becomes "0".
            if (map.hasKey("codeType") && map.getBoolean("codeType")) {
                //打印条形码
                ShopCodeParms = "1";
            } else {
                //打印二维码
                ShopCodeParms = "0";
            }
            // Example: shopCode "23" with codeType true gives "50_23_1"; getMap1 splits this back
            // into value "50", shopCode "23" and codeType true.
            this.value = "50_" + shopCode + "_" + ShopCodeParms;
        }
    }

    /**
     * Builds the flat editing map that initData1 reads: text and value default to empty strings,
     * and number, isEdit and isCheck are always sent. Item 6 unpacks its packed value into
     * separate keys.
     */
    public WritableMap getMap1() {
        WritableMap map = Arguments.createMap();
        if (ScaleUtil.isStringEmpty(text)) {
            map.putString("text", "");
        } else {
            map.putString("text", text);
        }
        if (ScaleUtil.isStringEmpty(value)) {
            map.putString("value", "");
        } else {
            if (this.number == 6) {
                //value_和整数的共享标记_是否打印条形码标识形        //shopCode、codeType
                String[] strs = value.split("_");
                // Only exactly three parts are unpacked; a shop code that itself contains "_",
                // such as "2_3", gives four parts and the whole packed string is sent as value.
                if (strs.length == 3) {
                    map.putString("value", strs[0]);
                    map.putString("shopCode", strs[1]);
                    // The third part must be an integer, which initData1 always writes as "0" or
                    // "1". Any value other than 1 is treated as false.
                    int ShopCodeParms = Integer.parseInt(strs[2]);
                    if (ShopCodeParms == 1) {
                        //打印条形码
                        map.putBoolean("codeType", true);
                    } else {
                        //打印二维码
                        map.putBoolean("codeType", false);
                    }
                } else {
                    // Covers values set some other way that do not split into three parts, sending
                    // them unchanged.
                    map.putString("value", value);

                }
            } else {
                map.putString("value", value);
            }

        }
        // Sent as an int, while initData1 reads number back through getMapString and parses it.
        map.putInt("number", this.number);
        map.putBoolean("isEdit", isEdit);
        map.putBoolean("isCheck", isCheck);
        return map;
    }
}
