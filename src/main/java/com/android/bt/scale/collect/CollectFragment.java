/*
 * Runs a scale cashier screen. Live weight from a Bluetooth or wireless scale becomes an item
 * total, items gather in a basket, and the basket is settled by cash or by a scanned online
 * payment. Service broadcasts and worker-thread results all become messages for CollectHandler, so
 * views change only inside its callbacks. orderData holds the current basket and oldOrderData
 * holds one parked basket. The flags isUserNumber, isAddOrder, isInit and isClicking decide
 * whether a reading recomputes the total and whether taps count. Settling always first folds the
 * pending item in through addGood1.
 */
package com.android.bt.scale.collect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.torberel.scale.utils.bean.UserInfo;
import com.android.bt.scale.common.sound.VoiceSpeaker;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.android.bt.scale.common.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDetailDao;
import com.android.bt.scale.my.CustomerActivity;
import com.android.bt.scale.my.WithDrawalsActivity;
import com.android.bt.scale.protocol.WirelessProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.BezierAnim;
import com.android.bt.scale.widget.PayLoadingDialog;
import com.android.bt.scale.widget.popwindow.ChooseGoodPopwindow;
import com.android.bt.scale.widget.popwindow.CollectBasketWindow;
import com.android.bt.scale.widget.popwindow.CollectDeviceWindow;
import com.android.bt.scale.widget.uitls.DisplayUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.android.qrcode_scan.ScanerCodeActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能收银fragment
 */
public class CollectFragment extends BaseFragment implements View.OnClickListener, CollectBasketWindow.IDeleteClickListener {

    private static final String TAG = "CollectFragment";

    /**
     * Public, unlike the other message codes. CollectHandler routes it to doChooseGood, which
     * expects the chosen OrmliteGood in obj.
     */
    public static final int MSG_CHOOSE_GOOD = 1101;
    private static final int MSG_GET_DATA = 1102;  //获取设备和商品
    private static final int MSG_GET_WEIGTH_DATA = 1103;  //获取接收到的秤重量
    private static final int MSG_GET_BT_WEIGTH_DATA = 1104;  //获取蓝牙称重量
    /**
     * Save results posted by saveOrderData. Success clears the basket, customer and current item;
     * failure only reports.
     */
    private static final int MSG_SAVE_ORDER_SUCCEED = 1105;
    private static final int MSG_SAVE_ORDER_FAIL = 1106;
    /**
     * Results of updateOrderData. Success carries money and orderKey in the bundle; failure
     * carries the server or network text in obj, which may be empty.
     */
    private static final int MSG_UPDATE_ORDER_SUCCEED = 1107;
    private static final int MSG_UPDATE_ORDER_FIAL = 1108;
    /**
     * Scan payment outcomes from doScanCodePay and getOnlinePayResult. WAIT and FAIL carry the
     * text for the dialog in obj.
     */
    private static final int MSG_SCAN_PAY_SUCCEED = 1109;
    private static final int MSG_SCAN_PAY_WAIT = 1110;
    private static final int MSG_SCAN_PAY_FAIL = 1111;
    /**
     * Posted by doEditPrice with arg1 set to the length the price field is cut to.
     */
    private static final int MSG_EDIT_DELAY = 1112;
    /**
     * Posted two seconds after a successful payment, so the success text stays visible before the
     * order is saved with paytpye.
     */
    private static final int MSG_SAVE_ORDER = 1113;
    /**
     * Posted once the cart animation has run, to rebuild totals and reset the current item.
     */
    private static final int MSG_ADD_GOOD = 1114;
    /**
     * Posted when a line total would exceed 100000; it removes the last character of the field
     * being edited.
     */
    private static final int MSG_TO_LONG = 1115;
    /**
     * Posted two seconds after switching to another wireless scale, to mark the protocol
     * uninitialized and remember the new device.
     */
    private static final int MSG_DELAY_TO_CHANAGE = 1116;

    /**
     * Length of the add-to-cart animation. MSG_ADD_GOOD is delayed by the same amount, so the
     * basket updates when the animation ends.
     */
    private static final int ANIM_TIME_MS = 1000;

    /**
     * Good shown in the weighing area. Null means an unnamed item, recorded as 其他 with good id 0
     * and no image.
     */
    private OrmliteGood chooseGood;
    private EditText tv_prices;
    private TextView tv_goodname, tv_weight, tv_total_price, text_fast_one, text_fast_two;
    private TextView text_qupi, text_zhiling, text_wending, text_unit, text_coustom_name, text_device_name;
    private ImageView img_wraning, img_collect_bule, img_collect_print;
    private CheckBox checkbox_qupi, checkbox_zhiling, checkbox_wending;
    private ImageView img_good, img_car;
    private TextView tv_goods_number, text_cumulative, text_all_money, tv_guada_number;
    private RelativeLayout rel_w, rel_n;
    private EditText edit_number;
    private TextView text_price_unit;
    /**
     * Draws the chosen good's image flying into the cart icon when addGood runs.
     */
    private BezierAnim bezier_anim;
    private TextView text_select_coustom;
    private LinearLayout lay_coustom;

    /**
     * nowdevice is the scale in use. oldWirelessdevice is the last wireless scale used, compared
     * by MAC address to decide whether the native protocol must be reset.
     */
    private OrmliteDevices nowdevice, oldWirelessdevice;
    /**
     * Quick-pick goods for the two shortcut buttons, chosen in getData from saved names or,
     * failing that, from the first goods in the table.
     */
    private OrmliteGood good1, good2;
    /**
     * Weight unit: kg, or grams for any other value. It is read from the checkboxUnit preference
     * and decides how the raw weight is scaled and how the price is applied.
     */
    private String unit;
    /**
     * orderData is the basket being built. oldOrderData is the single parked basket that doGuaDan
     * swaps with it.
     */
    private OrderData orderData, oldOrderData;
    /**
     * Built lazily by chooseGood and dropped on every resume, so it always holds the lists loaded
     * last.
     */
    private ChooseGoodPopwindow chooseGoodPopwindow;
    private CollectBasketWindow collectBasketWindow;
    private CollectDeviceWindow collectDeviceWindow;
    private PayLoadingDialog payLoadingDialog;
    /**
     * Non-null only while the periodic wireless rescan thread runs; doRestartBleScan starts at
     * most one.
     */
    private RestartBleScanThread restartThread;
    /**
     * isUserNumber selects count mode over weight mode. isInputPrices and isInputNumber say which
     * field was edited last, for doToLong. isAddOrder freezes the total after a weighed item is
     * added, until the scale reads zero. isClicking ignores taps while the cart animation plays.
     */
    private boolean isUserNumber, isInputPrices, isInputNumber, isAddOrder, isClicking;
    /**
     * isInit turns true at the first non-empty wireless reading. isGoToEasyMode keeps the scale
     * session running across the easy mode screen. isPlayVedioStable allows one weight
     * announcement per load. isCancal ends payment polling.
     */
    private boolean isInit, isGoToEasyMode, isPlayVedioStable, isCancal;
    /**
     * Created on the first showBindDialog call and reused afterwards.
     */
    private AlertDialog onlineDialog;
    /**
     * Every worker thread, timer and the broadcast receiver post through this handler.
     */
    private CollectHandler mHandler;
    /**
     * Filled from the server order reply. money is the amount shown on the scanner and spoken on
     * success; orderKey is the order that is polled for a result.
     */
    private String orderKey, money;
    /**
     * paytpye is 0 for cash and 1 or 2 for the two online platform families, set from the payment
     * reply. customId 0 means no customer is chosen.
     */
    private int paytpye, customId;
    /**
     * Customer from the picker. It is copied onto the basket when the basket is parked, and onto
     * the stored order when it is saved.
     */
    private String customName, customPhone, customAddress;

    private List<OrmliteGood> oftenList = new ArrayList<OrmliteGood>(); //最常选择的12个商品
    /**
     * weightList holds goods sold by weight and numberList goods sold by count; getData replaces
     * both lists on each resume.
     */
    private List<OrmliteGood> weightList = new ArrayList<OrmliteGood>(); //商品列表
    private List<OrmliteGood> numberList = new ArrayList<OrmliteGood>(); //商品列表
    private List<OrmliteDevices> devicelist = new ArrayList<OrmliteDevices>();   //秤列表


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect;
    }

    @Override
    protected void init() {
        // Created here. Every worker thread and the receiver post their results to this handler.
        mHandler = new CollectHandler(this);
        // Resets the native wireless protocol before any reading is handled.
        WirelessProtocolNative.reset();
    }

    /**
     * Binds views and routes every tap to onClick. The listeners set here tie the device list, the
     * payment dialog and the two input fields to the fragment's state.
     */
    @Override
    protected void initView(View view) {
        text_select_coustom = (TextView) view.findViewById(R.id.text_select_coustom);
        img_collect_bule = (ImageView) view.findViewById(R.id.img_collect_bule);
        img_collect_print = (ImageView) view.findViewById(R.id.img_collect_print);
        img_wraning = (ImageView) view.findViewById(R.id.img_wraning);
        img_good = (ImageView) view.findViewById(R.id.img_good);

        text_device_name = (TextView) view.findViewById(R.id.text_device_name);
        text_coustom_name = (TextView) view.findViewById(R.id.text_coustom_name);
        tv_goodname = (TextView) view.findViewById(R.id.tv_goodname);
        tv_weight = (TextView) view.findViewById(R.id.tv_weight);
        tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
        text_qupi = (TextView) view.findViewById(R.id.text_qupi);
        text_zhiling = (TextView) view.findViewById(R.id.text_zhiling);
        text_wending = (TextView) view.findViewById(R.id.text_wending);
        tv_goods_number = (TextView) view.findViewById(R.id.tv_goods_number);
        text_cumulative = (TextView) view.findViewById(R.id.text_cumulative);
        text_all_money = (TextView) view.findViewById(R.id.text_all_money);
        lay_coustom = (LinearLayout) view.findViewById(R.id.lay_coustom);
        tv_prices = (EditText) view.findViewById(R.id.tv_prices);
        edit_number = (EditText) view.findViewById(R.id.edit_number);
        rel_w = (RelativeLayout) view.findViewById(R.id.rel_w);
        rel_n = (RelativeLayout) view.findViewById(R.id.rel_n);
        checkbox_qupi = (CheckBox) view.findViewById(R.id.checkbox_qupi);
        checkbox_zhiling = (CheckBox) view.findViewById(R.id.checkbox_zhiling);
        checkbox_wending = (CheckBox) view.findViewById(R.id.checkbox_wending);
        text_fast_one = (TextView) view.findViewById(R.id.text_fast_one);
        text_fast_two = (TextView) view.findViewById(R.id.text_fast_two);
        tv_guada_number = (TextView) view.findViewById(R.id.tv_guada_number);
        text_unit = (TextView) view.findViewById(R.id.text_unit);
        text_price_unit = (TextView) view.findViewById(R.id.text_price_unit);
        img_car = (ImageView) view.findViewById(R.id.img_car);
        bezier_anim = (BezierAnim) view.findViewById(R.id.bezier_anim);


        LinearLayout lay_device = (LinearLayout) view.findViewById(R.id.lay_device);
        LinearLayout img_collect_set = (LinearLayout) view.findViewById(R.id.img_collect_set);
        TextView btn_easy = (TextView) view.findViewById(R.id.btn_easy);
        RelativeLayout rel_list = (RelativeLayout) view.findViewById(R.id.rel_list);
        TextView text_allFood = (TextView) view.findViewById(R.id.text_allFood);
        RelativeLayout rel_guadan = (RelativeLayout) view.findViewById(R.id.rel_guadan);
        TextView key_zhiling = (TextView) view.findViewById(R.id.key_zhiling);
        TextView key_qupi = (TextView) view.findViewById(R.id.key_qupi);
        TextView text_qingchu = (TextView) view.findViewById(R.id.text_qingchu);
        TextView text_leiji = (TextView) view.findViewById(R.id.text_leiji);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        TextView text_jijian = (TextView) view.findViewById(R.id.text_jijian);
        TextView text_shoukuan = (TextView) view.findViewById(R.id.text_shoukuan);
        TextView text_pay = (TextView) view.findViewById(R.id.text_pay);

        LinearLayout lay_good1 = (LinearLayout) view.findViewById(R.id.lay_good1);
        LinearLayout lay_good2 = (LinearLayout) view.findViewById(R.id.lay_good2);


        // All tappable controls share onClick, so the isClicking guard there covers every one of
        // them.
        lay_coustom.setOnClickListener(this);
        text_select_coustom.setOnClickListener(this);
        lay_device.setOnClickListener(this);
        img_collect_set.setOnClickListener(this);
        btn_easy.setOnClickListener(this);
        rel_list.setOnClickListener(this);
        text_allFood.setOnClickListener(this);
        rel_guadan.setOnClickListener(this);
        key_zhiling.setOnClickListener(this);
        key_qupi.setOnClickListener(this);
        text_qingchu.setOnClickListener(this);
        text_leiji.setOnClickListener(this);
        text_back.setOnClickListener(this);
        text_jijian.setOnClickListener(this);
        text_shoukuan.setOnClickListener(this);
        text_pay.setOnClickListener(this);
        lay_good1.setOnClickListener(this);
        lay_good2.setOnClickListener(this);

        // One dialog is reused for every scan payment. Its cancel button sets isCancal, which also
        // ends the polling loop in getOnlinePayResult.
        payLoadingDialog = new PayLoadingDialog(getActivity());
        // Cancelling only closes the dialog and stops polling. The basket is kept, so the sale can
        // be retried or settled in cash.
        payLoadingDialog.setCancalButtonClickListener(new PayLoadingDialog.ICancalButtonClickListener() {
            @Override
            public void onCancal() {
                isCancal = true;
                payLoadingDialog.dismiss();
            }
        });
        // The basket window reports deletions back through onDeleteClick.
        collectBasketWindow = new CollectBasketWindow(getActivity());
        collectBasketWindow.setDeleteClickListener(this);

        collectDeviceWindow = new CollectDeviceWindow(getActivity());
        collectDeviceWindow.setItemClickListener(new CollectDeviceWindow.OnDeviceItemClickListener() {
            @Override
            public void onDeviceItemClickListener(int position) {
                // Only a different MAC address counts as a switch; choosing the current scale
                // again does nothing.
                OrmliteDevices ormliteDevices = devicelist.get(position);
                if (nowdevice == null || !ormliteDevices.getMacAddress().equals(nowdevice.getMacAddress())) {
                    nowdevice = devicelist.get(position);
                    text_device_name.setText(nowdevice.getName());
                    sendBroadcastChanage();   //发送更换了设备广播
                    SPHelper.put(getContext(), "checkboxUnit", "kg");  //更换设备，把单位重新恢复为默认1千克
                    text_unit.setText("千克");
                    unit = "kg";
                    cleanAllCheckBox();
                    // Reading the preference back keeps unit, the unit label and the weight
                    // placeholder in step with what is stored.
                    unit = (String) SPHelper.get(getContext(), "checkboxUnit", "kg");
                    if (unit.equals("kg")) {
                        text_unit.setText("千克");
                        tv_weight.setText("0.000");
                    } else {
                        text_unit.setText("克");
                        tv_weight.setText("0");
                    }
                    // Shows the scale as offline until a status broadcast reports otherwise.
                    img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
                    if (nowdevice.getType().equals("wirelessScale")) {  //更改为无线电子秤，判断之前电子秤不为空
                        // With no earlier wireless scale, nothing is reset here and
                        // oldWirelessdevice stays as it was.
                        if (oldWirelessdevice != null) {
                            if (!oldWirelessdevice.getMacAddress().equals(nowdevice.getMacAddress())) {
                                // The native protocol is reset at once, while isInit and
                                // oldWirelessdevice change only when MSG_DELAY_TO_CHANAGE fires
                                // two seconds later. Readings in between are still treated as
                                // initialized.
                                WirelessProtocolNative.reset();
                                mHandler.sendEmptyMessageDelayed(MSG_DELAY_TO_CHANAGE, 2000);  //延迟2秒后初始化开关为未初始化
                            }
                        }
                    }
                }
            }
        });

        // beforeTextChanged marks the price field as the one being edited, so doToLong trims this
        // field when a total overflows. It also runs for this class's own setText calls, such as
        // in showGood and cleanUi.
        tv_prices.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isInputPrices = true;
                isInputNumber = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the truncations doEditPrice posts itself, comes back
                // here and is validated again.
                doEditPrice();
            }
        });
        // Count edits only recompute the total; they are not length- or format-checked like the
        // price.
        edit_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isInputPrices = false;
                isInputNumber = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doGetTotalPrice();
            }
        });
    }

    /**
     * Cuts editText to its first len characters and puts the caret back where it was, clamped to
     * the new length. len must not exceed the current length. Example: "12.345" with the caret at
     * 6 and len 5 gives "12.34" with the caret at 5.
     */
    private void setEditText(int len, EditText editText) {
        Editable editable = editText.getText();
        int selEndIndex = Selection.getSelectionEnd(editable);
        String str = editable.toString();
        //截取新字符串
        String newStr = str.substring(0, len);
        // setText fires the field's TextWatcher, so the shortened text is checked again by
        // doEditPrice.
        editText.setText(newStr);
        editable = editText.getText();
        int newLen = editable.length();
        //旧光标位置超过字符串长度
        if (selEndIndex > newLen)
            selEndIndex = editable.length();
        //设置新光标所在的位置
        Selection.setSelection(editable, selEndIndex);
    }

    /**
     * Keeps the price field to a plain amount with at most two decimals and nine characters by
     * posting MSG_EDIT_DELAY with the length to cut to. The cut is posted rather than made inside
     * the watcher, so it happens after the current text-change callback returns. A rejected edit
     * returns without recomputing; the total refreshes when the trimmed text comes back through
     * the watcher.
     */
    private void doEditPrice() {
        String thisString = tv_prices.getText().toString();
        // A lone dot is cleared by cutting to length 0.
        if (thisString.length() == 1) {
            if (thisString.equals(".")) {
                Message message = new Message();
                message.what = MSG_EDIT_DELAY;
                message.arg1 = 0;
                mHandler.sendMessageDelayed(message, 100);
                return;
            }
        } else if (thisString.length() == 2) {
            // A leading zero followed by a digit, such as "05", is cut back to "0".
            if (thisString.startsWith("0")) {
                if (!thisString.contains(".")) {
                    Message message = new Message();
                    message.what = MSG_EDIT_DELAY;
                    message.arg1 = 1;
                    mHandler.sendMessageDelayed(message, 100);
                    return;
                }
            }
        } else if (thisString.length() == 4) {
            // "0.00" is cut to "0.0", so a zero price with two decimals can't be entered.
            if (thisString.startsWith("0.00")) {
                Message message = new Message();
                message.what = MSG_EDIT_DELAY;
                message.arg1 = 3;
                mHandler.sendMessageDelayed(message, 100);
                return;
            }
        } else {
            // Longer than nine characters is cut to nine. Lengths 0, 3 and 5 or more reach this
            // branch; lengths 2 and 4 only get the checks above.
            if (thisString.length() > 9) {
                Message message = new Message();
                message.what = MSG_EDIT_DELAY;
                message.arg1 = 9;
                mHandler.sendMessageDelayed(message, 100);
                return;
            }
            // More than two digits after the dot drops the last one. Example: "12.345" has the dot
            // at 2 and length 6, which is more than 5, so it is cut to 5 characters.
            int index = thisString.indexOf(".");
            if (index > 0) {
                if (thisString.length() > index + 3) {
                    Message message = new Message();
                    message.what = MSG_EDIT_DELAY;
                    message.arg1 = thisString.length() - 1;
                    mHandler.sendMessageDelayed(message, 100);
                    return;
                }
            }
        }
        // An empty field shows a zero total without parsing anything.
        if (!ScaleUtil.isStringEmpty(thisString)) {
            doGetTotalPrice();
        } else {
            tv_total_price.setText("0.00");
        }
    }

    /**
     * Writes the line total to tv_total_price. In count mode it is price times count; otherwise
     * price times the displayed weight, with grams first divided by 1000 to three places. Example:
     * 12.5 per kg at 0.800 kg gives 10; at 800 g it gives 12.5 × 0.8 = 10. Totals that are not
     * positive show 0.00.
     */
    private void doGetTotalPrice() {
        // After a weighed item is added, the total is frozen so the load still on the scale
        // doesn't rebuild it.
        if (isAddOrder) {
            return;
        }
        String priceString = tv_prices.getText().toString();
        if (isUserNumber) {
            String numberString = edit_number.getText().toString();
            if (!ScaleUtil.isStringEmpty(priceString) && !ScaleUtil.isStringEmpty(numberString)) {
                // Both fields are parsed as doubles. Example: count "2" and price "3.5" give 7.
                double price = Double.parseDouble(priceString);
                double number = Double.parseDouble(numberString);
                double doublevalue = DoubleOperation.mul(price, number);
                if (Double.valueOf(doublevalue).compareTo(Double.valueOf(0)) > 0) {
                    // Above 100000 the total is not shown. MSG_TO_LONG then removes the character
                    // just typed, and the shortened text recomputes through the watcher.
                    if (Double.valueOf(doublevalue).compareTo(Double.valueOf(100000)) > 0) {
                        ToastUtils.showTextToast("收款金额最大不能超过10万元");
                        mHandler.sendEmptyMessageDelayed(MSG_TO_LONG, 100);
                        return;
                    }
                    // The product is rounded to two places with formatDouble before being
                    // formatted with the #.## pattern.
                    tv_total_price.setText(ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(doublevalue, 2), "#.##"));
                } else {
                    tv_total_price.setText("0.00");
                }
            } else {
                tv_total_price.setText("0.00");
            }
        } else {
            // Weight text may carry a leading minus from a negative reading. That makes the
            // product negative, so 0.00 is shown.
            String weightString = tv_weight.getText().toString();
            if (!ScaleUtil.isStringEmpty(priceString) && !ScaleUtil.isStringEmpty(weightString)) {
                double price = Double.parseDouble(priceString);
                double weight = Double.parseDouble(weightString);
                double doublevalue = 0;
                if (unit != null && unit.equals("kg")) {
                    doublevalue = DoubleOperation.mul(price, weight);
                } else {
                    doublevalue = DoubleOperation.mul(Double.parseDouble(priceString), DoubleOperation.div(Double.parseDouble(weightString), 1000, 3));
                }
                if (Double.valueOf(doublevalue).compareTo(Double.valueOf(0)) > 0) {
                    if (Double.valueOf(doublevalue).compareTo(Double.valueOf(100000)) > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_TO_LONG, 100);
                        ToastUtils.showTextToast("收款金额最大不能超过10万");
                        return;
                    }
                    tv_total_price.setText(ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(doublevalue, 2), "#.##"));
                } else {
                    tv_total_price.setText("0.00");
                }
            } else {
                tv_total_price.setText("0.00");
            }
        }
    }

    /**
     * Unticks the zero, tare and stable indicators and greys their labels. Used whenever the scale
     * changes or the screen reloads.
     */
    private void cleanAllCheckBox() {
        checkbox_qupi.setChecked(false);
        checkbox_zhiling.setChecked(false);
        checkbox_wending.setChecked(false);
        text_qupi.setTextColor(getResources().getColor(R.color.collect_text));
        text_zhiling.setTextColor(getResources().getColor(R.color.collect_text));
        text_wending.setTextColor(getResources().getColor(R.color.collect_text));
    }

    /**
     * Each resume rebuilds the goods lists, devices and quick goods from the database. The
     * baskets, customer and parked order survive, because only lookup data is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so scale readings are handled only while
        // the screen is in front.
        getActivity().registerReceiver(mReceiver, makeBroadcastFilter());
        oftenList.clear();   //最常使用的商品重新选择
        weightList.clear();
        numberList.clear();
        devicelist.clear();
        // The device is picked again from getData's result through MSG_GET_DATA.
        nowdevice = null;  //当前显示的设备也清空
        good1 = null;
        good2 = null;
        // Forces chooseGood to build a new popup from the lists reloaded below.
        chooseGoodPopwindow = null;
        cleanAllCheckBox();  //清空所有的checkbox
        getData();  //从数据库获取数据
        showView();
    }

    /**
     * When leaving for the easy mode screen, the scale session is left running. Otherwise the
     * service is told to stop and the rescan thread ends.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isGoToEasyMode) {
            sendBroadcastStop();
        }
        getActivity().unregisterReceiver(mReceiver);  //解绑广播接收器
    }

    /**
     * Actions the fragment listens for; each one is handled in mReceiver.
     */
    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // 蓝牙连接状态与服务返回的广播
        intentFilter.addAction("DevicesService.ACTION_SCALE_ONLINE_STATUS");
        intentFilter.addAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS");
        intentFilter.addAction("DevicesService.ACTION_WIRELESS_VALUE");
        intentFilter.addAction("DevicesService.ACTION_EXTRA_DATA");
        intentFilter.addAction("DevicesService.ACTION_WIRELESS_ONLINE");
        intentFilter.addAction("DevicesService.ACTION_WIRELESS_OFFLINE");
        return intentFilter;
    }

    /**
     * 扫码支付结果与选择客户结果
     */
    @Override
    public void onActivityResult(int activityCode, int resultCode, Intent data) {
        super.onActivityResult(activityCode, resultCode, data);

        // Request code 2 is the payment scanner started in doUpdateOrderSucceed, which returns
        // result code 2019. Request code 3 is the customer picker started from onClick, which
        // returns 3.
        if (activityCode == 2 && resultCode == 2019) {
            //扫码支付
            String result = data.getStringExtra("result");
            // Only a code accepted by PatternUtil starts a payment. The loading dialog opens
            // before the request so its cancel button is available while waiting.
            if (result != null && PatternUtil.isValidPayQrCode(result)) {
                payLoadingDialog.show();
                payLoadingDialog.setMessage("支付中...");
                doScanCodePay(result);
            } else {
                ToastUtils.showTextToast("不合法的付款二维码");
            }
        } else if (activityCode == 3 && resultCode == 3) {
            //选择客户
            if (data != null) {
                // The customer is kept in fields and copied into the order only when it is parked
                // or saved.
                customId = data.getIntExtra("id", 0);
                customName = data.getStringExtra("name");
                customPhone = data.getStringExtra("phone");
                customAddress = data.getStringExtra("address");
                text_select_coustom.setVisibility(View.GONE);
                lay_coustom.setVisibility(View.VISIBLE);
                text_coustom_name.setText(customName);
            }
        }
    }

    /**
     * Runs two seconds after switching wireless scales. The next readings go through the
     * initialization step again, and the new scale becomes the one that later switches compare
     * against.
     */
    private void doDelayToChanage() {
        isInit = false;
        oldWirelessdevice = nowdevice;
    }

    /**
     * Drops the last character of whichever field beforeTextChanged marked and puts the caret at
     * the end. Example: price "200000" at weight 1 exceeds 100000, so it becomes "20000". The
     * setText fires the watcher again and the total is recomputed.
     */
    private void doToLong() {
        if (isInputNumber) {
            if (!TextUtils.isEmpty(edit_number.getText())) {
                String thisString = edit_number.getText().toString();
                String newString = thisString.substring(0, thisString.length() - 1);
                edit_number.setText(newString);
                edit_number.setSelection(thisString.length() - 1);
            }
        }
        if (isInputPrices) {
            if (!TextUtils.isEmpty(tv_prices.getText())) {
                String thisString = tv_prices.getText().toString();
                String newString = thisString.substring(0, thisString.length() - 1);
                tv_prices.setText(newString);
                tv_prices.setSelection(thisString.length() - 1);
            }
        }
    }

    /**
     * Finishes addGood after the animation. Totals are rebuilt from the basket, a weighed item
     * freezes the total until the scale clears, the new basket total is spoken, and taps are
     * accepted again.
     */
    private void doAddGood() {
        updateLeijiUi();
        // Checked before cleanUi, which always switches back to weight mode and would hide a
        // count-mode line.
        if (!isUserNumber) {
            isAddOrder = true;
        }
        // Reads the basket total that updateLeijiUi has just written, so this call must come after
        // it.
        playLeijinVedio(text_all_money.getText().toString());
        cleanUi();
        isClicking = false;
    }

    /**
     * 0:现金 1:微信 2:支付宝
     */
    private void doSaveOrder() {
        // Uses the paytpye set from the payment reply. Reached through MSG_SAVE_ORDER after a
        // successful online payment.
        saveOrderData(paytpye);
    }

    /**
     * The server order was created. The amount and order key are kept, and the scanner opens with
     * the amount; its result returns to onActivityResult with request code 2.
     */
    private void doUpdateOrderSucceed(Message message) {
        hideLoading();
        Bundle bundle = message.getData();
        if (bundle != null) {
            money = bundle.getString("money");
            orderKey = bundle.getString("orderKey");
            Intent intent = ScanerCodeActivity.getLaunchIntent(getActivity(), money);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * obj holds the server message or a network error text. It is empty when the HTTP call
     * returned without success.
     */
    private void doUpdateOrderFail(Message message) {
        hideLoading();
        ToastUtils.showTextToast("生成订单失败：" + message.obj);
    }

    /**
     * Clears the basket, customer and current item after the order is stored; the parked basket is
     * left as it is.
     */
    private void doSaveOrderSucceed() {
        hideLoading();
        payLoadingDialog.dismiss();
        ToastUtils.showTextToast("保存订单成功");
        //清空当前订单
        cleanUi();
        orderData = null;
        //清空客户
        customId = 0;
        customAddress = null;
        customPhone = null;
        customName = null;

        // The user info object from preferences decides whether the customer chooser is offered.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
        if (userInfo != null) {
            // Only seller type 2 gets the customer chooser. customId was just set to 0, so the
            // chooser prompt is shown and the customer row hidden.
            if (userInfo.getSellerType() == 2) {
                //场外商家，才能选择客户
                if (customId == 0) {
                    text_select_coustom.setVisibility(View.VISIBLE);
                    lay_coustom.setVisibility(View.GONE);
                } else {
                    text_select_coustom.setVisibility(View.GONE);
                    lay_coustom.setVisibility(View.VISIBLE);
                }
            }
        }
        // With orderData null, this resets the basket count and the total labels.
        updateLeijiUi();
    }

    private void doSaveOrderFail() {
        hideLoading();
        payLoadingDialog.dismiss();
        ToastUtils.showTextToast("保存订单失败");
    }

    /**
     * Speaks the platform and amount after an online payment when both voice and the checkboxSet3
     * preference are on. Cash (type 0) and any other type say nothing.
     */
    private void playPayVedio() {
        boolean isUsevidio = (boolean) SPHelper.get(getContext(), "isUsevidio", false);
        boolean isUserPayOrder = (boolean) SPHelper.get(getContext(), "checkboxSet3", false);
        if (isUserPayOrder && isUsevidio) {
            List<String> words = new ArrayList<String>();
            switch (paytpye) {
                case 1:
                    words.add(VoiceSpeaker.WEIXIN_PAY);
                    break;
                case 2:
                    words.add(VoiceSpeaker.ZFB_PAY);
                    break;
                default:
                    return;
            }
            // money is the text from the order reply, set in doUpdateOrderSucceed.
            words.add(money);
            words.add(VoiceSpeaker.UNIT_YUAN);
            VoiceSpeaker.getInstance().speak(words);
        }
    }

    /**
     * Shows success, then saves the order two seconds later through MSG_SAVE_ORDER. The dialog is
     * dismissed when the save result arrives.
     */
    private void doPaySucceed() {
        playPayVedio();
        payLoadingDialog.setMessage("支付成功");
        mHandler.sendEmptyMessageDelayed(MSG_SAVE_ORDER, 2000);
    }

    /**
     * Keeps the dialog open with the server text while getOnlinePayResult polls.
     */
    private void doPayWaiting(Message message) {
        String info = (String) message.obj;
        payLoadingDialog.setMessage(info);
    }

    /**
     * Leaves the dialog up in its error state; its cancel button closes it.
     */
    private void doPayFail(Message message) {
        String info = (String) message.obj;
        payLoadingDialog.setMessage(info);
        payLoadingDialog.showError();
    }

    /**
     * 收到无线电子秤重量
     *
     * @param message
     */
    private void doGetWeightData(Message message) {
        // Parses a wireless reading whose fields are all sent as strings. voltage 1 shows the
        // warning icon and sign 1 means negative. Count mode ignores the weight but still updates
        // the battery warning and the initialization state.
        if (message.obj != null) {
            String wight_data = (String) message.obj;
            LogUtils.d(TAG, "收到无线电子秤重量数据：" + wight_data);
            try {
                JSONObject json = new JSONObject(wight_data);
                int wight = Integer.parseInt(json.getString("wight"));
                int point = Integer.parseInt(json.getString("point"));
                int stable = Integer.parseInt(json.getString("stable"));
                int voltage = Integer.parseInt(json.getString("voltage"));
                int sign = Integer.parseInt(json.getString("sign"));   //0为正  1为负
                int zero = Integer.parseInt(json.getString("zero"));
                int tabe = Integer.parseInt(json.getString("tabe"));

                if (voltage == 1) {  //电压低，显示警告
                    img_wraning.setVisibility(View.VISIBLE);
                } else {
                    img_wraning.setVisibility(View.INVISIBLE);
                }

                // Until initialized, a reading with zero weight and no zero flag keeps the loading
                // dialog up. The first other reading closes it and sets isInit, and that reading
                // is itself discarded.
                if (!isInit) {
                    if (wight == 0 && zero == 0) {
                        setLoadingDialogMessage("初始化 ...");
                        showLoading();
                    } else {
                        setLoadingDialogMessage(null);
                        hideLoading();
                        isInit = true;
                    }
                    return;
                }
                if (!isUserNumber) {
                    String weight = "0.000";
                    // point is the number of decimals in the raw integer. Example: wight 1250 with
                    // point 3 gives "1.250" kg, and with point 1 gives "125.0". Any other point
                    // leaves "0.000". In grams the raw value is shown unscaled.
                    if (unit.equals("kg")) {
                        switch (point) {  //小数点位数
                            case 0:
                                weight = String.valueOf(wight);
                                break;
                            case 1:
                                weight = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(wight, 10, 1), "0.0");
                                break;
                            case 2:
                                weight = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(wight, 100, 2), "0.00");
                                break;
                            case 3:
                                weight = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(wight, 1000, 3), "0.000");
                                break;
                        }
                    } else {//G
                        weight = String.valueOf(wight);
                    }

                    // A zero reading means the load was removed. The total may be recalculated
                    // again, and the next stable weight may be announced.
                    if (Double.valueOf(weight).compareTo(Double.valueOf(0)) == 0) {
                        isAddOrder = false;
                        isPlayVedioStable = false;
                    }
                    // sign 0 shows the weight as is; any other value besides 1 leaves the last
                    // shown weight.
                    if (sign == 0) {
                        tv_weight.setText(weight);
                    } else if (sign == 1) {
                        String startWheith = "-" + weight;
                        tv_weight.setText(startWheith);
                        // A negative reading never yields a total.
                        tv_total_price.setText("0.00");   //重量小于0，单品总金额为0
                    }
                    // While frozen, the displayed total stays that of the line just added.
                    if (!isAddOrder) {
                        doGetTotalPrice();   //没有收银之前，都重新计算单价
                    }

                    // Speaks weight and total only when the scale is stable and the total isn't
                    // zero; playWeithVedio itself limits this to once per load.
                    String price = tv_total_price.getText().toString();
                    if (stable == 1 && !ScaleUtil.isStringEmpty(price) && Double.valueOf(price).compareTo(Double.valueOf(0)) != 0) {
                        playWeithVedio(ScaleUtil.getTwoValidDecimal(Double.parseDouble(tv_weight.getText().toString()), "#.###"), ScaleUtil.getTwoValidDecimal(Double.parseDouble(tv_total_price.getText().toString()), "#.##"));
                    }
                    // The three indicators mirror the stable, zero and tare flags of every
                    // reading.
                    if (stable == 1) {
                        checkbox_wending.setChecked(true);
                        text_wending.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkbox_wending.setChecked(false);
                        text_wending.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    if (zero == 1) {
                        checkbox_zhiling.setChecked(true);
                        text_zhiling.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkbox_zhiling.setChecked(false);
                        text_zhiling.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    if (tabe == 1) {
                        checkbox_qupi.setChecked(true);
                        text_qupi.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkbox_qupi.setChecked(false);
                        text_qupi.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收到蓝牙秤重量
     *
     * @param message
     */
    private void doGetBtWeightData(Message message) {
        // Handles only replies whose CMD is wightData. RESULT is a weight string and the three
        // flags are ints. Unlike the wireless path, the indicators also update in count mode,
        // while the total and the announcement are skipped in count mode or while the total is
        // frozen.
        if (message.obj != null) {
            String readBuf = (String) message.obj;
            LogUtils.d(TAG, "收到蓝牙秤重量数据：" + readBuf);
            try {
                JSONObject json = new JSONObject(readBuf);
                String wight_data;
                int zero;
                int stable;
                int isShelling;
                if (json.getString("CMD").equals("wightData")) {
                    wight_data = json.getString("RESULT");
                    stable = json.getInt("isStable");
                    zero = json.getInt("isZero");
                    isShelling = json.getInt("isShelling");

                    // A zero weight unfreezes the total and re-arms the announcement, as in the
                    // wireless path.
                    if (Double.valueOf(wight_data).compareTo(Double.valueOf(0)) == 0) {
                        isAddOrder = false;
                        isPlayVedioStable = false;
                    }
                    if (zero == 1) {
                        checkbox_zhiling.setChecked(true);
                        text_zhiling.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkbox_zhiling.setChecked(false);
                        text_zhiling.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    if (isShelling == 1) {
                        checkbox_qupi.setChecked(true);
                        text_qupi.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkbox_qupi.setChecked(false);
                        text_qupi.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    if (stable == 1) {
                        checkbox_wending.setChecked(true);
                        text_wending.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkbox_wending.setChecked(false);
                        text_wending.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    // The weight is formatted with the kilogram pattern 0.000; doGetData pins this
                    // scale type to kg.
                    tv_weight.setText(ScaleUtil.formatWeightValue(wight_data, "0.000"));
                    if (!isAddOrder && !isUserNumber) {
                        doGetTotalPrice();
                        String price = tv_total_price.getText().toString();
                        if (stable == 1 && !ScaleUtil.isStringEmpty(price) && Double.valueOf(price).compareTo(Double.valueOf(0)) != 0) {
                            playWeithVedio(ScaleUtil.getTwoValidDecimal(Double.parseDouble(tv_weight.getText().toString()), "#.###"), ScaleUtil.getTwoValidDecimal(Double.parseDouble(tv_total_price.getText().toString()), "#.##"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从数据库，商品和设备数据
     *
     * @param message
     */
    private void doGetData(Message message) {
        //获取设备列表 并设置当前设备
        if (message.obj != null) {
            // obj is the first connected device found by getData, or null when none is connected
            // or loading failed.
            nowdevice = (OrmliteDevices) message.obj;
            text_device_name.setText(nowdevice.getName());
            if (nowdevice.getType().equals("wirelessScale")) {  //更改为无线电子秤，判断之前电子秤不为空
                if (oldWirelessdevice != null) {
                    // Only a change to a different wireless scale resets the protocol and repeats
                    // initialization; returning to the same one keeps isInit.
                    if (!oldWirelessdevice.getMacAddress().equals(nowdevice.getMacAddress())) {
                        isInit = false;
                        WirelessProtocolNative.reset();
                    }
                }
                // Recorded even on first use, so later switches have something to compare against.
                oldWirelessdevice = nowdevice;
            }
            if (nowdevice.getType().equals("btScale")) {  //蓝牙电子秤单位永远只为千克
                SPHelper.put(ScaleApplication.getInstance(), "checkboxUnit", "kg");
                text_unit.setText("千克");
                unit = "kg";
            }
            // Coming back from easy mode, the service session was never stopped, so it isn't
            // started again. The flag is cleared at the end, ready for the next pause.
            if (!isGoToEasyMode) {
                sendBroadcastStart();
            }
        } else {
            // With no connected scale, the unit falls back to kg and the device label says no
            // device is connected.
            SPHelper.put(getContext(), "checkboxUnit", "kg");
            text_unit.setText("千克");
            unit = "kg";
            nowdevice = null;
            text_device_name.setText("未连接设备");
        }
        // good1 and good2 were set by getData's thread before it posted this message.
        if (good1 != null) {
            text_fast_one.setText(good1.getGoodName());

        } else {
            text_fast_one.setText("(无)");
        }
        if (good2 != null) {
            text_fast_two.setText(good2.getGoodName());

        } else {
            text_fast_two.setText("(无)");
        }
        isGoToEasyMode = false;
    }

    /**
     * A choice from the popup shows the good, closes the popup and counts the choice. The count
     * feeds the most-chosen list on the next reload.
     */
    private void doChooseGood(Message message) {
        if (message.obj != null) {
            showGood((OrmliteGood) message.obj);
            chooseGoodPopwindow.dismiss();
            updateGoodChooseTimes((OrmliteGood) message.obj);
        }
    }

    /**
     * Loads goods, devices and quick goods off the main thread and posts MSG_GET_DATA with the
     * connected device. The message is sent even after an SQLException, carrying whatever was
     * found before it.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OrmliteDevices ormliteDevices = null;
                try {
                    // Waits in 500 ms steps until the database handler exists, with no time limit.
                    while (OrmliteDatabaseHandler.getInstance() == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    OrmliteGoodDao mOrmliteGoodDao = new OrmliteGoodDao();
                    weightList = mOrmliteGoodDao.queryWeightShowGood();
                    numberList = mOrmliteGoodDao.queryNumberShowGood();
                    List<OrmliteGood> listTime = mOrmliteGoodDao.queryChooseTimes();   //时常选择的商品
                    if (listTime != null) {
                        // Keeps at most the first 12 results of the choice-count query. Example:
                        // 20 results give 12; 5 give 5.
                        int len = (listTime.size() <= 12) ? listTime.size() : 12; //最多12个最常选择的商品
                        for (int i = 0; i < len; i++) {
                            oftenList.add(listTime.get(i));
                        }
                    }
                    List<OrmliteDevices> listblue = devicesDao.queryDevicesByTpye("btScale");
                    List<OrmliteDevices> listWirless = devicesDao.queryDevicesByTpye("wirelessScale");
                    //一些初始化数据
                    if (listblue != null && !listblue.isEmpty()) {
                        devicelist.addAll(listblue);
                    }
                    if (listWirless != null && !listWirless.isEmpty()) {
                        devicelist.addAll(listWirless);
                    }
                    // Bluetooth scales are listed first, so a connected one of those is picked
                    // over a connected wireless scale.
                    for (OrmliteDevices orm : devicelist) {
                        if (orm.getIsConnect() == 1) {
                            ormliteDevices = orm;
                            break;
                        }
                    }

                    List<OrmliteGood> allgoods = mOrmliteGoodDao.queryAllGoods();
                    String goodname1 = (String) SPHelper.get(getContext(), "defGood1", null);
                    String goodname2 = (String) SPHelper.get(getContext(), "defGood2", null);

                    // Each saved quick good is removed from allgoods once found, so the fallback
                    // below can't pick it again. The break right after the removal ends the loop
                    // before the iterator can see the change.
                    if (goodname1 != null) {
                        for (OrmliteGood good : allgoods) {
                            if (good.getGoodName().equals(goodname1)) {
                                good1 = good;
                                allgoods.remove(good);
                                break;
                            }
                        }
                    }
                    if (goodname2 != null) {
                        for (OrmliteGood good : allgoods) {
                            if (good.getGoodName().equals(goodname2)) {
                                good2 = good;
                                allgoods.remove(good);
                                break;
                            }
                        }
                    }
                    // A missing quick good falls back to the first remaining good, and its name is
                    // saved for next time. Example: with no saved names and goods A, B, C, good1
                    // is A and good2 is B.
                    if (good1 == null && allgoods.size() > 0) {
                        good1 = allgoods.get(0);
                        allgoods.remove(0);
                        SPHelper.put(getContext(), "defGood1", good1.getGoodName());
                    }
                    if (good2 == null && allgoods.size() > 0) {
                        good2 = allgoods.get(0);
                        SPHelper.put(getContext(), "defGood2", good2.getGoodName());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Message m = new Message();
                m.obj = ormliteDevices;
                m.what = MSG_GET_DATA;
                mHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Adds the current line to the basket when its total is positive, then plays the cart
     * animation and finishes in doAddGood after ANIM_TIME_MS. Totals are rebuilt there by
     * updateLeijiUi rather than added here.
     */
    private void addGood() {
        String price = tv_total_price.getText().toString();
        if (Double.valueOf(price).compareTo(Double.valueOf(0)) > 0) {  //单品总价格大于0才添加
            if (orderData == null) {
                orderData = new OrderData();
            }
            if (orderData.getGoods() == null) {
                ArrayList<OrderGoodData> orderGoodData = new ArrayList<>();
                orderData.setGoods(orderGoodData);
            }
            // Unit codes stored per line are 5 for count, 1 for kilograms and 4 for grams. The
            // weight is the displayed value in that unit.
            OrderGoodData orderGoodData = new OrderGoodData();
            String url = null;
            if (chooseGood != null) {
                url = chooseGood.getGoodPictureUrl();
                orderGoodData.setGoodId(chooseGood.getGoodId());
                orderGoodData.setImgUrl(chooseGood.getGoodPictureUrl());
                orderGoodData.setMoney(Double.valueOf(price));
                orderGoodData.setName(chooseGood.getGoodName());
                orderGoodData.setPrice(Double.valueOf(tv_prices.getText().toString()));
                if (isUserNumber) {
                    orderGoodData.setUnit(5);
                    orderGoodData.setNumber(Integer.parseInt(edit_number.getText().toString()));
                } else {
                    if (unit.equals("kg")) {
                        orderGoodData.setUnit(1);
                    } else {
                        orderGoodData.setUnit(4);
                    }
                    orderGoodData.setWeight(Double.valueOf(tv_weight.getText().toString()));
                }
            } else {
                // Without a chosen good, the line is saved as 其他 with id 0 and no image.
                orderGoodData.setGoodId(0);
                orderGoodData.setMoney(Double.valueOf(price));
                orderGoodData.setName("其他");
                orderGoodData.setPrice(Double.valueOf(tv_prices.getText().toString()));
                if (isUserNumber) {
                    orderGoodData.setUnit(5);
                    orderGoodData.setNumber(Integer.parseInt(edit_number.getText().toString()));
                } else {
                    if (unit.equals("kg")) {
                        orderGoodData.setUnit(1);
                    } else {
                        orderGoodData.setUnit(4);
                    }
                    orderGoodData.setWeight(Double.valueOf(tv_weight.getText().toString()));
                }
            }
            orderData.getGoods().add(orderGoodData);
            // url is null for an unnamed item.
            bezier_anim.startCartAnim(img_good, img_car, R.layout.moveview, url, ANIM_TIME_MS);
            mHandler.sendEmptyMessageDelayed(MSG_ADD_GOOD, ANIM_TIME_MS);
            // Blocks every tap until doAddGood clears the flag.
            isClicking = true;
        }
    }

    /**
     * Builds the same line as addGood but adds it at once, with no animation, and raises the
     * running totals directly. Used before settling so that an item still on the scale is paid
     * for.
     */
    private void addGood1() {
        String price = tv_total_price.getText().toString();
        if (Double.valueOf(price).compareTo(Double.valueOf(0)) > 0) {  //单品总价格大于0才添加
            if (orderData == null) {
                orderData = new OrderData();
            }
            if (orderData.getGoods() == null) {
                ArrayList<OrderGoodData> orderGoodData = new ArrayList<>();
                orderData.setGoods(orderGoodData);
            }
            OrderGoodData orderGoodData = new OrderGoodData();
            if (chooseGood != null) {
                orderGoodData.setGoodId(chooseGood.getGoodId());
                orderGoodData.setImgUrl(chooseGood.getGoodPictureUrl());
                orderGoodData.setMoney(Double.valueOf(price));
                orderGoodData.setName(chooseGood.getGoodName());
                orderGoodData.setPrice(Double.valueOf(tv_prices.getText().toString()));
                if (isUserNumber) {
                    orderGoodData.setUnit(5);
                    orderGoodData.setNumber(Integer.parseInt(edit_number.getText().toString()));
                } else {
                    if (unit.equals("kg")) {
                        orderGoodData.setUnit(1);
                    } else {
                        orderGoodData.setUnit(4);
                    }
                    orderGoodData.setWeight(Double.valueOf(tv_weight.getText().toString()));
                }
            } else {
                orderGoodData.setGoodId(0);
                orderGoodData.setMoney(Double.valueOf(price));
                orderGoodData.setName("其他");
                orderGoodData.setPrice(Double.valueOf(tv_prices.getText().toString()));
                if (isUserNumber) {
                    orderGoodData.setUnit(5);
                    orderGoodData.setNumber(Integer.parseInt(edit_number.getText().toString()));
                } else {
                    if (unit.equals("kg")) {
                        orderGoodData.setUnit(1);
                    } else {
                        orderGoodData.setUnit(4);
                    }
                    orderGoodData.setWeight(Double.valueOf(tv_weight.getText().toString()));
                }
            }
            orderData.getGoods().add(orderGoodData);
            // The close price is set equal to the new total, so no discount is carried.
            double addData = DoubleOperation.add(orderData.getTotalPrices(), Double.valueOf(tv_total_price.getText().toString()));
            double weightData = DoubleOperation.add(orderData.getTotalWeight(), Double.valueOf(tv_weight.getText().toString()));
            orderData.setTotalWeight(weightData);
            orderData.setClosePrices(addData);
            orderData.setTotalPrices(addData);
            // updateLeijiUi then recomputes both totals from all lines, replacing the sums set
            // just above.
            updateLeijiUi();
            if (!isUserNumber) {
                isAddOrder = true;
            }
            cleanUi();
        }
    }

    /**
     * Increments the good's choice count on a worker thread; the object is changed in place before
     * the write.
     */
    private void updateGoodChooseTimes(final OrmliteGood good) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteGoodDao mOrmliteGoodDao = new OrmliteGoodDao();
                    good.setChoose(good.getChoose() + 1);
                    mOrmliteGoodDao.goodUpdate(good);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Recomputes the basket total and weight from every line and shows them; gram lines are
     * divided by 1000 first. Example: 0.5 kg for 6 and 250 g for 3 give a weight of 0.75 kg and a
     * total of 9.
     */
    private void updateLeijiUi() {
        if (orderData != null) {
            if (orderData.getGoods() != null) {
                double totalPrice = 0;
                double totalWeigth = 0;
                for (OrderGoodData data : orderData.getGoods()) {
                    totalPrice = DoubleOperation.add(data.getMoney(), totalPrice);
                    if (data.getUnit() == 4) {  //克转成千克
                        totalWeigth = DoubleOperation.add(DoubleOperation.div(data.getWeight(), 1000, 3), totalWeigth);
                    } else {
                        totalWeigth = DoubleOperation.add(data.getWeight(), totalWeigth);
                    }
                }
                double priceResult = ScaleUtil.formatDouble(totalPrice, 2); //主要解决这三位小数的累加
                double weigthResult = ScaleUtil.formatDouble(totalWeigth, 3); //主要解决这三位小数的累计
                // The close price is reset to the total on every refresh.
                orderData.setTotalPrices(priceResult);
                orderData.setClosePrices(priceResult);
                orderData.setTotalWeight(weigthResult);

                if (orderData.getGoods().size() > 0) {
                    tv_goods_number.setVisibility(View.VISIBLE);
                    // More than 99 lines shows ··· instead of the count.
                    if (orderData.getGoods().size() > 99) {
                        tv_goods_number.setText("···");
                    } else {
                        tv_goods_number.setText(String.valueOf(orderData.getGoods().size()));
                    }
                    // The weight line is hidden when the basket holds only counted items.
                    if (Double.valueOf(weigthResult).compareTo(Double.valueOf(0)) > 0) {
                        text_cumulative.setVisibility(View.VISIBLE);
                        text_cumulative.setText("累计重量" + ScaleUtil.getTwoValidDecimal(weigthResult, "#.###") + "千克");
                    } else {
                        text_cumulative.setVisibility(View.GONE);
                    }
                    text_all_money.setText("¥" + ScaleUtil.getTwoValidDecimal(priceResult, "#.##") + "元");
                } else {
                    tv_goods_number.setVisibility(View.GONE);
                    text_cumulative.setVisibility(View.GONE);
                    text_all_money.setText("¥0.00");
                }
            } else {
                tv_goods_number.setVisibility(View.GONE);
                text_cumulative.setVisibility(View.GONE);
                text_all_money.setText("¥0.00");
            }
        } else {
            tv_goods_number.setVisibility(View.GONE);
            text_cumulative.setVisibility(View.GONE);
            text_all_money.setText("¥0.00");
        }
    }

    //清空当前商品和显示数据
    private void cleanUi() {
        // Always returns to weight mode. Setting the empty price fires the watcher, which writes a
        // zero total.
        chooseGood = null;
        rel_w.setVisibility(View.VISIBLE);
        rel_n.setVisibility(View.GONE);
        tv_total_price.setText("0.00");
        text_price_unit.setText("元/千克");
        isUserNumber = false;
        edit_number.setText("1");
        tv_goodname.setText("其他");
        tv_prices.setText("");
        // Shows the dashed placeholder image used when no good is chosen.
        PicassoImageViewUtil.showResImage(getContext(), R.mipmap.cart_xuxiankuang, img_good);
    }

    /**
     * Dispatches every tap; all taps are ignored while the cart animation runs.
     */
    @Override
    public void onClick(View v) {
        if (isClicking) {
            return;
        }
        switch (v.getId()) {
            case R.id.lay_device:  //切换电子秤
                // devicelist is refilled by getData on resume, so it may still be empty right
                // after resuming.
                if (devicelist != null && devicelist.size() > 0) {
                    collectDeviceWindow.setData(devicelist);
                    collectDeviceWindow.showAsDropDown(v, 0, 5);
                } else {
                    ToastUtils.showTextToast("请先绑定一个智能收银秤或者无线电子秤");
                }
                break;
            case R.id.img_collect_set:  //收银设置
                // The settings screen is told whether the current scale is a wireless one; with no
                // scale it opens in non-wireless mode.
                if (nowdevice != null) {
                    if (nowdevice.getType().equals("wirelessScale")) {
                        startActivity(CollectSetActivity.getLaunchIntent(getActivity(), true));
                    } else {
                        startActivity(CollectSetActivity.getLaunchIntent(getActivity(), false));
                    }
                } else {
                    startActivity(CollectSetActivity.getLaunchIntent(getActivity(), false));
                }
                break;
            case R.id.btn_easy:  //简单模式
                if (nowdevice != null) {
                    // Set before starting easy mode, so onPause leaves the scale session running
                    // and doGetData doesn't start it again on return. isRealTimeStatic is false
                    // when bit 0x0040 of the device info is set.
                    isGoToEasyMode = true;
                    boolean isRealTimeStatic = true;
                    if ((nowdevice.getInfo() & 0x0040) == 0x0040) {  //找到对应的实时静态，动态状态
                        isRealTimeStatic = false;
                    }
                    if (nowdevice.getType().equals("wirelessScale")) {
                        // Wireless scales also pass their code; Bluetooth scales pass null.
                        startActivity(EasyActivity.getLaunchIntent(getActivity(), true, nowdevice.getMacAddress(), nowdevice.getCode(), isRealTimeStatic));
                    } else {
                        startActivity(EasyActivity.getLaunchIntent(getActivity(), false, nowdevice.getMacAddress(), null, isRealTimeStatic));
                    }
                } else {
                    ToastUtils.showTextToast("请先选择一个设备连接");
                }
                break;
            case R.id.lay_coustom:
            case R.id.text_select_coustom:
                // The result comes back in onActivityResult with request code 3.
                startActivityForResult(CustomerActivity.getLaunchIntent(getActivity(), true), 3);
                break;
            case R.id.rel_list:   //点开购物蓝列表
                // The basket window opens only when there is at least one line.
                if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
                    collectBasketWindow.setChartdata(orderData.getGoods());
                    collectBasketWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.text_allFood:   //点开可以选择商品
                chooseGood();
                break;
            case R.id.rel_guadan:  //挂单
                doGuaDan();
                break;
            case R.id.key_zhiling:  //置零
                if (nowdevice != null) {
                    if (nowdevice.getType().equals("wirelessScale")) {
                        // Zero and tare commands go to the native protocol only after
                        // initialization; Bluetooth scales only get a toast.
                        if (isInit) {
                            WirelessProtocolNative.clickZero(0);
                        }
                    } else {
                        ToastUtils.showTextToast("智能收银秤不支持该操作");
                    }
                }
                break;
            case R.id.key_qupi: //去皮
                if (nowdevice != null) {
                    if (nowdevice.getType().equals("wirelessScale")) {
                        if (isInit) {
                            WirelessProtocolNative.clicktape(0);
                        }
                    } else {
                        ToastUtils.showTextToast("智能收银秤不支持该操作");
                    }
                }
                break;
            case R.id.text_qingchu: //清除
                // Discards the current basket and customer; the parked basket is untouched.
                orderData = null;
                tv_goods_number.setVisibility(View.GONE);
                text_cumulative.setVisibility(View.GONE);
                text_all_money.setText("¥0.00");
                cleanUi();
                //清空客户
                customId = 0;
                customAddress = null;
                customPhone = null;
                customName = null;
                UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
                if (userInfo != null) {
                    if (userInfo.getSellerType() == 2) {
                        //场外商家，才能选择客户
                        if (customId == 0) {
                            text_select_coustom.setVisibility(View.VISIBLE);
                            lay_coustom.setVisibility(View.GONE);
                        } else {
                            text_select_coustom.setVisibility(View.GONE);
                            lay_coustom.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.text_leiji: //添加商品
                addGood();
                break;
            case R.id.text_back: //重量已经金额输入切换
                // Back to weight mode. The count is reset to 1 and the total to zero until the
                // next reading or price edit.
                if (isUserNumber) {
                    rel_w.setVisibility(View.VISIBLE);
                    rel_n.setVisibility(View.GONE);
                    tv_total_price.setText("0.00");
                    text_price_unit.setText("元/千克");
                    isUserNumber = false;
                    edit_number.setText("1");
                }
                break;
            case R.id.text_jijian: //数量已经金额输入切换
                // Entering count mode also clears isAddOrder, so the total follows price times
                // count immediately.
                if (!isUserNumber) {
                    isUserNumber = true;
                    isAddOrder = false;
                    rel_w.setVisibility(View.GONE);
                    rel_n.setVisibility(View.VISIBLE);
                    edit_number.setText("1");
                }
                // Always focuses the count field, even when already in count mode.
                text_price_unit.setText("元/件");
                edit_number.requestFocus();
                edit_number.setSelection(edit_number.getText().length());
                break;
            case R.id.lay_good1:
                if (good1 != null) {
                    showGood(good1);
                }
                break;
            case R.id.lay_good2:
                if (good2 != null) {
                    showGood(good2);
                }
                break;

            case R.id.text_shoukuan: //在线支付
                doOnlinePay();
                break;
            case R.id.text_pay: //现金支付
                doCashPay();
                break;
        }
    }

    /**
     * 检查当前商品是否有，有就先加入到购物蓝
     */
    private void checkIsHaveGood() {
        // Adds the pending line to orderData without animation or UI refresh, so parking a basket
        // keeps an item that wasn't added yet. The running totals are raised here because doGuaDan
        // shows the stored totals rather than recomputing them.
        String price = tv_total_price.getText().toString();
        if (Double.valueOf(price).compareTo(Double.valueOf(0)) > 0) {  //单品总价格大于0才添加
            if (orderData == null) {
                orderData = new OrderData();
            }
            if (orderData.getGoods() == null) {
                ArrayList<OrderGoodData> orderGoodData = new ArrayList<>();
                orderData.setGoods(orderGoodData);
            }
            OrderGoodData orderGoodData = new OrderGoodData();
            if (chooseGood != null) {
                orderGoodData.setGoodId(chooseGood.getGoodId());
                orderGoodData.setImgUrl(chooseGood.getGoodPictureUrl());
                orderGoodData.setMoney(Double.valueOf(price));
                orderGoodData.setName(chooseGood.getGoodName());
                orderGoodData.setPrice(Double.valueOf(tv_prices.getText().toString()));
                if (isUserNumber) {
                    orderGoodData.setUnit(5);
                    orderGoodData.setNumber(Integer.parseInt(edit_number.getText().toString()));
                } else {
                    if (unit.equals("kg")) {
                        orderGoodData.setUnit(1);
                    } else {
                        orderGoodData.setUnit(4);
                    }
                    orderGoodData.setWeight(Double.valueOf(tv_weight.getText().toString()));
                }
            } else {
                orderGoodData.setGoodId(0);
                orderGoodData.setMoney(Double.valueOf(price));
                orderGoodData.setName("其他");
                orderGoodData.setPrice(Double.valueOf(tv_prices.getText().toString()));
                if (isUserNumber) {
                    orderGoodData.setUnit(5);
                    orderGoodData.setNumber(Integer.parseInt(edit_number.getText().toString()));
                } else {
                    if (unit.equals("kg")) {
                        orderGoodData.setUnit(1);
                    } else {
                        orderGoodData.setUnit(4);
                    }
                    orderGoodData.setWeight(Double.valueOf(tv_weight.getText().toString()));
                }
            }
            orderData.getGoods().add(orderGoodData);

            double totalPrice = DoubleOperation.add(orderData.getTotalPrices(), Double.valueOf(tv_total_price.getText().toString()));
            double weightData = DoubleOperation.add(orderData.getTotalWeight(), Double.valueOf(tv_weight.getText().toString()));
            orderData.setTotalWeight(weightData);
            orderData.setClosePrices(totalPrice);
            orderData.setTotalPrices(totalPrice);
        }
    }

    /**
     * 挂单
     */
    private void doGuaDan() {
        // The pending item goes into the current basket first, so it travels with that basket.
        checkIsHaveGood();
        // A chosen customer is stored on the basket before the customer fields are cleared, so it
        // comes back when that basket is restored.
        if (customId != 0) {
            if (orderData != null) {
                orderData.setCustomId(customId);
                orderData.setCustomAddress(customAddress);
                orderData.setCustomName(customName);
                orderData.setCustomPhone(customPhone);
            }
        }
        customId = 0;
        customAddress = null;
        customName = null;
        customPhone = null;

        // Swap rules: with a parked basket, it becomes current and the current one, possibly null,
        // is parked. With none parked, a non-empty current basket is parked and current becomes
        // empty. With neither, nothing changes. Example: park A; then, with B current, press
        // again: A is current and B is parked.
        OrderData thisData = orderData;
        //挂单
        //之前有数据做切换
        if (oldOrderData != null && oldOrderData.getGoods() != null && oldOrderData.getGoods().size() > 0) {
            orderData = oldOrderData;
            //之前没有数据,判断当前菜单是否有数据，有就存起来
        } else {
            if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() != 0) {
                oldOrderData = orderData;
                orderData = null;
            } else {
                return; //不变
            }
        }
        // Covers both branches: the basket that was current before the swap is now the parked one.
        oldOrderData = thisData; //之前的菜单

        //刷新当前菜单显示
        if (orderData != null) {
            if (orderData.getGoods() != null && orderData.getGoods().size() > 0) {
                tv_goods_number.setVisibility(View.VISIBLE);
                if (orderData.getGoods().size() > 99) {
                    tv_goods_number.setText("···");
                } else {
                    tv_goods_number.setText(String.valueOf(orderData.getGoods().size()));
                }
                // Totals are read from the basket as stored, not recomputed.
                if (Double.valueOf(orderData.getTotalWeight()).compareTo(Double.valueOf(0)) > 0) {
                    text_cumulative.setVisibility(View.VISIBLE);
                    text_cumulative.setText("累计重量" + ScaleUtil.getTwoValidDecimal(orderData.getTotalWeight(), "#.###") + "千克");
                } else {
                    text_cumulative.setVisibility(View.GONE);
                }
                text_all_money.setText("¥" + ScaleUtil.getTwoValidDecimal(orderData.getTotalPrices(), "#.##") + "元");
            } else {
                tv_goods_number.setVisibility(View.GONE);
                text_cumulative.setVisibility(View.GONE);
                text_all_money.setText("¥0.00");
            }
        } else {
            tv_goods_number.setVisibility(View.GONE);
            text_cumulative.setVisibility(View.GONE);
            text_all_money.setText("¥0.00");
        }
        //刷新客户
        if (orderData != null) {
            // The restored basket's customer becomes the current customer and is shown.
            if (orderData.getCustomId() != 0) {
                customId = orderData.getCustomId();
                customAddress = orderData.getCustomAddress();
                customName = orderData.getCustomName();
                customPhone = orderData.getCustomPhone();
                text_select_coustom.setVisibility(View.GONE);
                lay_coustom.setVisibility(View.VISIBLE);
                text_coustom_name.setText(customName);
            } else {
                UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
                if (userInfo != null) {
                    if (userInfo.getSellerType() == 2) {
                        //场外商家，才能选择客户
                        if (customId == 0) {
                            text_select_coustom.setVisibility(View.VISIBLE);
                            lay_coustom.setVisibility(View.GONE);
                        } else {
                            text_select_coustom.setVisibility(View.GONE);
                            lay_coustom.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
            if (userInfo != null) {
                if (userInfo.getSellerType() == 2) {
                    //场外商家，才能选择客户
                    if (customId == 0) {
                        text_select_coustom.setVisibility(View.VISIBLE);
                        lay_coustom.setVisibility(View.GONE);
                    } else {
                        text_select_coustom.setVisibility(View.GONE);
                        lay_coustom.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The parked badge shows how many lines wait in the parked basket.
        if (oldOrderData != null && oldOrderData.getGoods() != null && oldOrderData.getGoods().size() > 0) {
            tv_guada_number.setVisibility(View.VISIBLE);
            if (oldOrderData.getGoods().size() > 99) {
                tv_guada_number.setText("···");
            } else {
                tv_guada_number.setText(String.valueOf(oldOrderData.getGoods().size()));
            }
        } else {
            tv_guada_number.setVisibility(View.GONE);
        }
        cleanUi();
    }

    /**
     * Redraws everything from fields on resume: the basket and parked badges, the current good or
     * the empty item, the stored unit, the customer row, and the connection icons from the
     * service's static flags.
     */
    private void showView() {
        if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
            tv_goods_number.setVisibility(View.VISIBLE);
            if (orderData.getGoods().size() > 99) {
                tv_goods_number.setText("···");
            } else {
                tv_goods_number.setText(String.valueOf(orderData.getGoods().size()));
            }
            if (Double.valueOf(orderData.getTotalWeight()).compareTo(Double.valueOf(0)) > 0) {
                text_cumulative.setVisibility(View.VISIBLE);
                text_cumulative.setText("累计重量" + ScaleUtil.getTwoValidDecimal(orderData.getTotalWeight(), "#.###") + "千克");
            } else {
                text_cumulative.setVisibility(View.GONE);
            }
            text_all_money.setText("¥" + ScaleUtil.getTwoValidDecimal(orderData.getTotalPrices(), "#.##") + "元");
        } else {
            tv_goods_number.setVisibility(View.GONE);
            text_cumulative.setVisibility(View.GONE);
            text_all_money.setText("¥0.00");
        }

        if (chooseGood != null) {
            showGood(chooseGood);
        } else {
            PicassoImageViewUtil.showResImage(getContext(), R.mipmap.cart_xuxiankuang, img_good);
            tv_goodname.setText("其他");
            text_price_unit.setText("元/千克");
            tv_prices.setText("");
            rel_w.setVisibility(View.VISIBLE);
            rel_n.setVisibility(View.GONE);
            tv_weight.setText("0.000");
            tv_total_price.setText("0.00");
            isUserNumber = false;
            edit_number.setText("1");
        }

        if (oldOrderData != null && oldOrderData.getGoods() != null && oldOrderData.getGoods().size() > 0) {
            tv_guada_number.setVisibility(View.VISIBLE);
            if (oldOrderData.getGoods().size() > 99) {
                tv_guada_number.setText("···");
            } else {
                tv_guada_number.setText(String.valueOf(oldOrderData.getGoods().size()));
            }
        } else {
            tv_guada_number.setVisibility(View.GONE);
        }

        // The unit is read after the item reset above, so the weight placeholder matches it.
        unit = (String) SPHelper.get(getContext(), "checkboxUnit", "kg");
        if (unit.equals("kg")) {
            text_unit.setText("千克");
            tv_weight.setText("0.000");
        } else {
            text_unit.setText("克");
            tv_weight.setText("0");
        }
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
        if (userInfo != null) {
            if (userInfo.getSellerType() == 2) {
                //场外商家，才能选择客户
                if (customId == 0) {
                    text_select_coustom.setVisibility(View.VISIBLE);
                    lay_coustom.setVisibility(View.GONE);
                } else {
                    text_select_coustom.setVisibility(View.GONE);
                    lay_coustom.setVisibility(View.VISIBLE);
                    text_coustom_name.setText(customName);
                }
            }
        }
        // The first icons come from DevicesService's flags; later changes arrive as broadcasts in
        // mReceiver.
        if (DevicesService.isScaleOnline || DevicesService.isWirelessScaleOnline) {
            img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
        } else {
            img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
        }
        if (DevicesService.isPrintfOnline) {
            img_collect_print.setBackgroundResource(R.mipmap.collect_print_orange);
        } else {
            img_collect_print.setBackgroundResource(R.mipmap.collect_print);
        }
    }

    @Override
    protected void doDestroy() {

    }

    /**
     * Removes the line at the window's position, rebuilds the totals, and closes the window once
     * the basket is empty.
     */
    @Override
    public void onDeleteClick(int position) {
        if (orderData != null && orderData.getGoods() != null) {
            orderData.getGoods().remove(position);
            updateLeijiUi();
            if (orderData.getGoods().size() == 0) {
                collectBasketWindow.dismiss();
            }
        }
    }

    /**
     * Builds the goods popup once per resume and hands it mHandler, so a choice arrives as
     * MSG_CHOOSE_GOOD. Its size is the screen width by the space below img_good, capped at 480 dp.
     */
    private void chooseGood() {
        if (chooseGoodPopwindow == null) {
            int localtion[] = new int[2];
            img_good.getLocationInWindow(localtion);
            // Example: a 1920 px screen with img_good ending at 700 px leaves 1220 px, which is
            // then capped at 480 dp.
            int heighWindwo = ScaleUtil.getScreenHeight(getActivity()) - localtion[1] - img_good.getHeight();
            if (heighWindwo > DisplayUtil.dip2px(getActivity(), 480)) {
                heighWindwo = DisplayUtil.dip2px(getActivity(), 480);
            }
            chooseGoodPopwindow = new ChooseGoodPopwindow(getActivity(), mHandler,
                    ScaleUtil.getScreenWidth(getActivity()), heighWindwo, weightList, numberList, oftenList);
            chooseGoodPopwindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {//如果不设置此属性，商品列表不会消失
                    if (!hasFocus) {
                        chooseGoodPopwindow.dismiss();
                    }
                }
            });
        }
        // Focusable, so losing focus can dismiss the popup through the listener above.
        chooseGoodPopwindow.setFocusable(true);
        chooseGoodPopwindow.showAsDropDown(img_good, 0, 0);
        chooseGoodPopwindow.update();
    }

    /**
     * 显示选择的商品
     * 点击选择的商品/快捷商品/常用商品/
     */
    private void showGood(OrmliteGood chooseGoodItem) {
        // Shows a good in the weighing area and fills in the per-kilogram or per-piece price,
        // dividing the stored price by 100. Units 1 and 5 use the price as is, unit 2 doubles it,
        // unit 3 multiplies it by 20 and unit 4 by 1000. Example: unit 1 with price 1250 shows
        // 12.5; unit 4 with price 5 shows 50.
        if (chooseGoodItem == null) {
            return;
        }
        this.chooseGood = chooseGoodItem;
        tv_goodname.setText(chooseGoodItem.getGoodName());
        PicassoImageViewUtil.showGoodImage(getContext(), chooseGoodItem.getGoodPictureUrl(), img_good);
        String cost = "";
        //换算成每千克或每件的价格
        switch (chooseGoodItem.getGoodUnit()) {
            case 1: //千克
                cost = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(chooseGoodItem.getGoodPrices(), 100, 2), "#.##");
                break;
            case 2:
                cost = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(chooseGoodItem.getGoodPrices() * 2, 100, 2), "#.##");
                break;
            case 3:
                cost = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(chooseGoodItem.getGoodPrices() * 10 * 2, 100, 2), "#.##");
                break;
            case 4:
                cost = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(chooseGoodItem.getGoodPrices() * 1000, 100, 2), "#.##");
                break;
            case 5: //件
                cost = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(chooseGoodItem.getGoodPrices(), 100, 2), "#.##");
                break;
        }

        if (chooseGoodItem.getGoodUnit() == 5) //件
        {
            text_price_unit.setText("元/件");
        } else {
            text_price_unit.setText("元/千克");
        }
        // Setting the price fires the watcher, which validates it and recomputes the total.
        tv_prices.setText(cost);
        tv_prices.setSelection(cost.length());

        // Count goods switch to count mode with a count of 1; weighed goods switch back to weight
        // mode.
        if (chooseGoodItem.getGoodUnit() == 5) //件
        {
            isUserNumber = true;
            isAddOrder = false;
            rel_w.setVisibility(View.GONE);
            rel_n.setVisibility(View.VISIBLE);
            edit_number.setText("1");
            edit_number.requestFocus();
            edit_number.setSelection(edit_number.getText().length());
        } else {
            isUserNumber = false;
            rel_w.setVisibility(View.VISIBLE);
            rel_n.setVisibility(View.GONE);
        }
        // Recomputed again once the mode is settled, because the watcher ran before the mode
        // changed.
        doGetTotalPrice();
    }

    private void doCashPay() {
        //直接保存订单，不用生成二维码
        addGood1();    //现金支付的时候把当前重量也添加到订单里,当前的单品清空
        // Only a non-empty basket is saved. Above 100000 the save is refused, and the folded-in
        // item stays in the basket.
        if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
            if (Double.valueOf(orderData.getTotalPrices()).compareTo(Double.valueOf(100000)) > 0) {
                ToastUtils.showTextToast("收款总金额不能超过10万元");
                return;
            }
            // The loading view is hidden by the save result handlers.
            showLoading();
            saveOrderData(0);  //现金支付不需要保存在线支付类型
        }
    }

    /**
     * 0:现金 1:微信 2:支付宝
     *
     * @param type
     */
    private void saveOrderData(final int type) {
        // Writes the basket as one order plus its detail rows on a worker thread, prints the
        // ticket, and reports MSG_SAVE_ORDER_SUCCEED or MSG_SAVE_ORDER_FAIL. An empty basket or
        // any exception reports failure. type is stored as the pay mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isFail = true;
                try {
                    OrmliteOrderDao orderDao = new OrmliteOrderDao();
                    OrmliteOrderDetailDao orderDetailDao = new OrmliteOrderDetailDao();

                    StringBuilder sbGoodList = new StringBuilder();

                    if (orderData != null) {
                        List<OrderGoodData> goodDataList = orderData.getGoods();

                        if (goodDataList != null && goodDataList.size() > 0) {
                            int Size = goodDataList.size();
                            // Line names joined by single spaces become the order name after
                            // formatOrderName.
                            for (int i = 0; i < Size; i++) {
                                sbGoodList.append(goodDataList.get(i).getName());
                                if (i != Size - 1) {
                                    sbGoodList.append(" ");
                                }
                            }
                            long currTime = System.currentTimeMillis() / 1000; //UNIX时间戳，10位数字
                            // Boss login is assumed when the flag is missing; only employee logins
                            // record an employee id.
                            boolean isBossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                            int sellerId = 0;
                            UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
                            if (userInfo != null) {
                                sellerId = userInfo.getSellerId();
                            }

                            int employeeId = 0;
                            if (!isBossLogin) {
                                EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
                                if (employeeInfo != null) {
                                    employeeId = employeeInfo.getEmployeeId();
                                }
                            }
                            String orderKey = null;
                            if (orderData != null) {
                                orderKey = orderData.getOrderKey(); //在线支付会产生orderKey
                            }
                            // An online order keeps the key already sent to the server; a cash
                            // order gets a new key from the current second.
                            if (orderData.getOrderKey() == null) {
                                orderKey = orderDao.createOrderKey(currTime);
                            }

                            List<OrmliteOrderDetail> orderDetailList = new ArrayList<OrmliteOrderDetail>();
                            // Amounts become integer cents by multiplying by 100 and casting,
                            // which drops any fraction. Example: 12.34 gives 1234.
                            long totalFee = (long) DoubleOperation.mul(orderData.getTotalPrices(), 100);   //订单价格  以分作为单位
                            long orderDiscountPrice = (long) DoubleOperation.mul(orderData.getClosePrices(), 100);
                            // The discount is the total minus the close price, in cents.
                            long orderDiscount = (long) DoubleOperation.mul(DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()), 100);
                            int orderPayMode = type;
                            int customId = CollectFragment.this.customId;


                            String orderName = ScaleUtil.formatOrderName(sbGoodList.toString()); //生成订单名称

                            OrmliteOrder order = new OrmliteOrder(orderKey, totalFee, orderDiscountPrice, orderDiscount, 0, currTime, Size, orderPayMode, 0,
                                    1, sellerId, employeeId, customId, orderName, "app");
                            order.setCustomAddress(customAddress);
                            order.setCustomName(customName);
                            order.setCustomPhone(customPhone);

                            for (int i = 0; i < Size; i++) {
                                OrderGoodData goodData = goodDataList.get(i);
                                if (goodData != null) {

                                    // goodPrices is the unit price in cents. The next line scales
                                    // the line money by close/total to two places, spreading any
                                    // discount over the lines. Example: close 9, total 9 and line
                                    // money 6 give 6.00, stored as 600 cents.
                                    long goodPrices = (long) DoubleOperation.mul(goodData.getPrice(), 100);//商品价格

                                    //商品实付
                                    double discountPrice = DoubleOperation.div(DoubleOperation.mul(orderData.getClosePrices(), goodData.getMoney()), orderData.getTotalPrices(), 2);
                                    long goodTotalPrices = (long) DoubleOperation.mul(discountPrice, 100);   //商品总价

                                    long goodAmount = 0; //商品总数量

                                    // goodAmount is the paid price per unit in cents: per kg for
                                    // kg lines, per piece for count lines, and per kg after
                                    // dividing grams by 1000. Example: 6.00 for 0.5 kg gives
                                    // 12.00, stored as 1200.
                                    if (goodData.getUnit() == 1) {//千克
                                        double amountPrice = DoubleOperation.div(discountPrice, goodData.getWeight(), 2);
                                        double thsAmountPrice = DoubleOperation.mul(amountPrice, 100);
                                        goodAmount = (long) ScaleUtil.formatDouble(thsAmountPrice, 2);
                                    } else if (goodData.getUnit() == 5) {//件数
                                        double amountPrice = DoubleOperation.div(discountPrice, goodData.getNumber(), 2);
                                        double thsAmountPrice = DoubleOperation.mul(amountPrice, 100);
                                        goodAmount = (long) ScaleUtil.formatDouble(thsAmountPrice, 2);
                                    } else if (goodData.getUnit() == 4) {//g转成kg
                                        double amountPrice = DoubleOperation.div(discountPrice, DoubleOperation.div(goodData.getWeight(), 1000, 3), 2);
                                        double thsAmountPrice = DoubleOperation.mul(amountPrice, 100);
                                        goodAmount = (long) ScaleUtil.formatDouble(thsAmountPrice, 2);
                                    }

                                    OrmliteOrderDetail orderDetail = null;
                                    // Weight is stored in grams: kg lines are multiplied by 1000
                                    // and gram lines cast as they are. Count lines store zero
                                    // weight plus the count. Example: 0.5 kg is stored as 500.
                                    if (goodData.getUnit() == 1) {
                                        orderDetail = new OrmliteOrderDetail(goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                                (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0, goodData.getUnit(), goodPrices,
                                                goodAmount, goodTotalPrices, currTime);
                                    } else if (goodData.getUnit() == 5) {
                                        orderDetail = new OrmliteOrderDetail(goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                                0, goodData.getNumber(), goodData.getUnit(), goodPrices,
                                                goodAmount, goodTotalPrices, currTime);
                                    } else if (goodData.getUnit() == 4) {
                                        orderDetail = new OrmliteOrderDetail(goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                                (long) goodData.getWeight(), goodData.getNumber(), goodData.getUnit(), goodPrices, goodAmount, goodTotalPrices,
                                                currTime);
                                    }
                                    orderDetail.setOrder(order);
                                    orderDetailList.add(orderDetail);
                                }
                            }
                            // A Bluetooth scale's MAC address tags the order; otherwise the seller
                            // id is used, as text.
                            if (nowdevice != null && nowdevice.getType().equals("btScale")) {
                                order.setSecretid(nowdevice.getMacAddress());
                            } else {
                                order.setSecretid(String.valueOf(sellerId));
                            }
                            orderDao.orderAdd(order);
                            orderDetailDao.orderDetailBatchAdd(orderDetailList);
                            LogUtils.d(TAG, "保持订单，记账到数据库");
                            // Printing failures are caught here, so a stored order still counts as
                            // saved. When two tickets are printed, a one-second pause separates
                            // them.
                            try {
                                boolean isPrintTwo = (boolean) SPHelper.get(getContext(), "isPrintTwoTitick", false);
                                if (isPrintTwo) {
                                    PrintUtil.getInstance().newPrintOrderData(0, order, orderDetailList);
                                    Thread.sleep(1000);
                                    PrintUtil.getInstance().newPrintOrderData(1, order, orderDetailList);
                                } else {
                                    PrintUtil.getInstance().newPrintOrderData(0, order, orderDetailList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isFail = false;
                            mHandler.sendEmptyMessage(MSG_SAVE_ORDER_SUCCEED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isFail) {
                    mHandler.sendEmptyMessage(MSG_SAVE_ORDER_FAIL);
                    LogUtils.e(TAG, "保存订单，操作数据库失败！");
                }
            }
        }).start();
    }

    /**
     * Built on first use and reused. The set button opens the withdrawal setup screen, and both
     * buttons close the dialog.
     */
    private void showBindDialog() {
        if (onlineDialog == null) {
            onlineDialog = new AlertDialog.Builder(getActivity()).create();
            onlineDialog.setCanceledOnTouchOutside(false);
            onlineDialog.show();
            Window dialogWindow = onlineDialog.getWindow();
            dialogWindow.setContentView(R.layout.dialog_bind_pay);
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            dialogWindow.setWindowAnimations(R.style.dialogstyle);
            Button btnCancal = (Button) dialogWindow.findViewById(R.id.btn_cancal);
            Button btnSet = (Button) dialogWindow.findViewById(R.id.btn_set);

            btnCancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlineDialog.dismiss();
                }
            });

            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlineDialog.dismiss();
                    startActivity(WithDrawalsActivity.getLaunchIntent(getContext()));
                }
            });
        } else {
            onlineDialog.show();
        }
    }

    /**
     * 在线支付
     */
    private void doOnlinePay() {
        //先在服务器生成订单，再扫描顾客的付款码
        addGood1();    //在线支付的时候把当前重量也添加到订单里
        // Online payment needs a non-empty basket, a total of at most 2000 and the
        // isSuppotOnlinePay flag. Otherwise it stops, leaving the folded-in item in the basket.
        if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
            if (Double.valueOf(orderData.getTotalPrices()).compareTo(Double.valueOf(2000)) > 0) {
                ToastUtils.showTextToast("在线收款单笔总金额不能超过2000元");
                return;
            }
            boolean isSuppotOnlinePay = (boolean) SPHelper.get(getContext(), "isSuppotOnlinePay", false);
            if (!isSuppotOnlinePay) {
                showBindDialog();
                return;
            }
            showLoading();
            // Creates the server order; the scanner opens from its success message.
            updateOrderData();
        }
    }

    /**
     * 向服务器提交订单，生成在线支付订单
     */
    private void updateOrderData() {
        // Creates the order on the server from a worker thread, then sends
        // MSG_UPDATE_ORDER_SUCCEED with money and orderKey, or MSG_UPDATE_ORDER_FIAL with a
        // message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    long currTime = System.currentTimeMillis() / 1000;
                    String token = (String) SPHelper.get(getContext(), "loginToken", null);
                    int sellerId = 0;
                    UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
                    if (userInfo != null) {
                        sellerId = userInfo.getSellerId();
                    }

                    OrmliteOrderDao orderDao = new OrmliteOrderDao();
                    StringBuilder sbGoodList = new StringBuilder();
                    if (orderData != null) {
                        List<OrderGoodData> goodDataList = orderData.getGoods();
                        StringBuilder sbGoodListx = new StringBuilder();
                        if (goodDataList != null && goodDataList.size() > 0) {
                            int Size = goodDataList.size();
                            for (int i = 0; i < Size; i++) {
                                sbGoodListx.append(goodDataList.get(i).getName());
                                if (i != Size - 1) {
                                    sbGoodListx.append(" ");
                                }
                            }
                        }
                        // The new key is stored on orderData before the request, so a later save
                        // reuses it even if this call fails.
                        String orderKey = orderDao.createOrderKey(currTime);
                        orderData.setOrderKey(orderKey);
                        // Cents, as in saveOrderData.
                        long totalFee = (long) DoubleOperation.mul(orderData.getTotalPrices(), 100);   //订单价格
                        long orderDiscountPrice = (long) DoubleOperation.mul(orderData.getClosePrices(), 100);

                        //订单明细只放一个商品，名称为所有商品名
                        sbGoodList.append("{\"token\":\"")
                                .append(token)
                                .append("\",\"fromPlatform\":\"barCode\"")
                                .append(",\"orderNo\":\"")
                                .append(orderKey)
                                .append("\",\"orderName\":\"")
                                .append("示例公司收款")
                                .append("\",\"orderFee\":")
                                .append(totalFee)
                                .append(",\"orderDiscountPrice\":")
                                .append(orderDiscountPrice)
                                .append(",\"scaleId\":")
                                .append(0)
                                .append(",\"body\":\"")
                                .append(ScaleUtil.formatOrderName(sbGoodListx.toString()))
                                .append("\",\"orderDetails\":[{\"")
                                .append("costPrice\":")
                                .append(totalFee)
                                .append(",\"discount\":")
                                .append(orderData.getDiscount())
                                .append(",\"discountPrice\":")
                                .append(orderDiscountPrice)
                                .append(",\"goodsId\":1,\"goodsName\":\"")
                                .append(ScaleUtil.formatOrderName(sbGoodListx.toString()))
                                .append("\",\"number\":1")
                                .append(",\"sellerId\":")
                                .append(sellerId)
                                .append("}]}");

                        // The JSON, built by string joining with one summary detail line, is
                        // signed and sent as the json form field.
                        String strUrl = ScaleOkHttpConstants.SERVER_IP + "orderService/addOrder";
                        String signParameters = ScaleOkHttpUtils.getSignNoUrlDecode(getContext(), sbGoodList.toString());

                        // execute() blocks this worker thread until the reply arrives.
                        Response response = OkHttpUtils.post().url(strUrl).addParams("json", signParameters).build().execute();

                        if (response != null) {
                            if (response.isSuccessful()) {
                                String info = response.body().string();
                                if (!ScaleUtil.isStringEmpty(info)) {
                                    JSONObject jsonObject = new JSONObject(info);
                                    int codeId = jsonObject.getInt("codeId");
                                    // codeId 1 means the order was created; any other code sends
                                    // the server's message text.
                                    if (codeId == 1) {
                                        String url = ScaleOkHttpConstants.ONLINE_PAY + orderKey;
                                        // The amount shown and spoken is the close price.
                                        String moneyString = ScaleUtil.getTwoValidDecimal(orderData.getClosePrices(), "#.##");
                                        Message msg = new Message();
                                        msg.what = MSG_UPDATE_ORDER_SUCCEED;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("payurl", url);
                                        bundle.putString("money", moneyString);
                                        bundle.putString("orderKey", orderKey);
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        // Returning skips the failure message below. Every other
                                        // path ends in failure, including an unsuccessful HTTP
                                        // status, which sends an empty message.
                                        return;
                                    } else {
                                        result = jsonObject.getString("message");
                                    }
                                } else {
                                    result = "服务器异常，请稍后重试";
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "无法连接到服务器(^_^)请检测网络重试";
                }
                Message msg = new Message();
                msg.what = MSG_UPDATE_ORDER_FIAL;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 开始轮询获取订单支付结果
     */
    private void getOnlinePayResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls the payment result every five seconds until the reply says paid or the
                // dialog's cancel button sets isCancal. A paid reply sets paytpye from dataObject
                // and sends MSG_SCAN_PAY_SUCCEED.
                String token = (String) SPHelper.get(getContext(), "loginToken", null);
                String strUrl = ScaleOkHttpUtils.getOnlinePayResult(getContext(), token, orderKey);
                // Cleared here so an earlier cancel doesn't end this poll at once.
                isCancal = false;
                while (!isCancal) {
                    try {
                        Response response = OkHttpUtils.get().url(strUrl).build().execute();
                        if (response != null) {
                            if (response.isSuccessful()) {
                                String returnResult = response.body().string();
                                if (!ScaleUtil.isStringEmpty(returnResult)) {
                                    JSONObject jsonObject = new JSONObject(returnResult);
                                    // Each known platform name maps to 1 or 2. An unknown name
                                    // leaves paytpye unchanged but still counts as paid.
                                    if (jsonObject.getInt("codeId") == 1) {
                                        String dataObject = jsonObject.getString("dataObject");
                                        //支付方式
                                        if (dataObject.equalsIgnoreCase("alipay")) {
                                            paytpye = 2;
                                        } else if (dataObject.equalsIgnoreCase("wechat")) {
                                            paytpye = 1;
                                        } else if (dataObject.equalsIgnoreCase("ShangHaiBankWechat")) {
                                            paytpye = 1;
                                        } else if (dataObject.equalsIgnoreCase("ShangHaiBankAlipay")) {
                                            paytpye = 2;
                                        } else if (dataObject.equalsIgnoreCase("MaShangYingAliPay")) {
                                            paytpye = 2;
                                        } else if (dataObject.equalsIgnoreCase("MaShangYingWechat")) {
                                            paytpye = 1;
                                        } else if (dataObject.equalsIgnoreCase("LeshuaWechat")) {
                                            paytpye = 1;
                                        } else if (dataObject.equalsIgnoreCase("LeshuaAliPay")) {
                                            paytpye = 2;
                                        }
                                        mHandler.sendEmptyMessage(MSG_SCAN_PAY_SUCCEED);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Network or parse errors don't stop polling; the loop retries after the
                        // pause.
                        e.printStackTrace();
                    }

                    //每隔5秒请求
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.d(TAG, "支付结果等待线程退出！");
            }
        }).start();
    }

    /**
     * 扫码支付
     *
     * @param barCode
     */
    private void doScanCodePay(final String barCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the customer's code together with the order key and reports success, a
                // wait state or failure; obj carries the text for the dialog.
                Message msg = new Message();
                String token = (String) SPHelper.get(getContext(), "loginToken", null);
                try {
                    // Uses the order key set in updateOrderData, so the server order must already
                    // exist.
                    String strUrl = ScaleOkHttpUtils.leshuaBarcodePay(getContext(), token, orderData.getOrderKey(), barCode);
                    Response response = OkHttpUtils.get().url(strUrl).build().execute();
                    if (response != null) {
                        if (response.isSuccessful()) {
                            String returnResult = response.body().string();


                            if (!ScaleUtil.isStringEmpty(returnResult)) {
                                LogUtils.d(TAG, "收款返回 ：" + returnResult);
                                JSONObject jsonObject = new JSONObject(returnResult);
                                if (jsonObject.getInt("codeId") == 1) {
                                    String dataObject = jsonObject.getString("dataObject");
                                    JSONObject jsonObjectData = new JSONObject(dataObject);
                                    // A codeId 1 reply counts as paid only when dataObject holds
                                    // fromPlatform; without it, the payment is reported as failed.
                                    if (jsonObjectData.has("fromPlatform")) {
                                        String fromPlatform = jsonObjectData.getString("fromPlatform");
                                        if (fromPlatform.equalsIgnoreCase("alipay")) {
                                            paytpye = 2;
                                        } else if (fromPlatform.equalsIgnoreCase("wechat")) {
                                            paytpye = 1;
                                        } else if (fromPlatform.equalsIgnoreCase("ShangHaiBankWechat")) {
                                            paytpye = 1;
                                        } else if (fromPlatform.equalsIgnoreCase("ShangHaiBankAlipay")) {
                                            paytpye = 2;
                                        } else if (fromPlatform.equalsIgnoreCase("MaShangYingAliPay")) {
                                            paytpye = 2;
                                        } else if (fromPlatform.equalsIgnoreCase("MaShangYingWechat")) {
                                            paytpye = 1;
                                        } else if (fromPlatform.equalsIgnoreCase("LeshuaWechat")) {
                                            paytpye = 1;
                                        } else if (fromPlatform.equalsIgnoreCase("LeshuaAliPay")) {
                                            paytpye = 2;
                                        }
                                        mHandler.sendEmptyMessage(MSG_SCAN_PAY_SUCCEED);
                                        return;
                                    }
                                } else {
                                    // A failure whose message mentions a password means the
                                    // customer must confirm. The dialog shows the message and
                                    // result polling starts.
                                    if (jsonObject.getString("message").contains("密码")) {
                                        msg.what = MSG_SCAN_PAY_WAIT;
                                        msg.obj = jsonObject.getString("message");
                                        mHandler.sendMessage(msg);
                                        isCancal = false;
                                        getOnlinePayResult();
                                        return;
                                    }
                                }
                                // Any other reply ends with the generic failure text.
                                msg.obj = "收款失败，请重试";
                            } else {
                                msg.obj = "服务器异常，请稍后重试";
                            }
                        } else {
                            LogUtils.e(TAG, "收款返回失败");
                            msg.obj = "网络异常，请重试";
                        }
                    } else {
                        LogUtils.e(TAG, "收款返回失败");
                        msg.obj = "网络异常，请重试";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "无法连接到服务器(^_^)请检测网络重试";
                }
                msg.what = MSG_SCAN_PAY_FAIL;
                mHandler.sendMessage(msg);  //发送失败,退出
            }
        }).start();
    }

    /**
     * 称重播放
     */
    private void playWeithVedio(String weight, String price) {
        // Speaks weight, unit and total once per load when voice and the checkboxSet1 preference
        // are on. isPlayVedioStable is cleared when the scale reads zero.
        boolean isUsevidio = (boolean) SPHelper.get(getContext(), "isUsevidio", false);
        boolean isUseWending = (boolean) SPHelper.get(getContext(), "checkboxSet1", false);
        if (isUsevidio && isUseWending && !isPlayVedioStable) {
            isPlayVedioStable = true;
            List<String> words = new ArrayList<String>();
            words.add(weight);
            // This local unit is read from preferences and shadows the field.
            String unit = (String) SPHelper.get(getContext(), "checkboxUnit", "kg");
            if (unit.equals("kg")) {
                words.add(VoiceSpeaker.UNIT_KG);
            } else {
                words.add(VoiceSpeaker.UNIT_G);
            }
            words.add(price);
            words.add(VoiceSpeaker.UNIT_YUAN);
            VoiceSpeaker.getInstance().speak(words);
        }
    }

    /**
     * 播放累计
     */
    private void playLeijinVedio(String allmoney) {
        // Speaks the basket total taken from the label text, after stripping the trailing 元 and
        // the leading ¥. Example: "¥9.5元" gives 9.5, and "¥0.00" gives 0.
        boolean isUsevidio = (boolean) SPHelper.get(getContext(), "isUsevidio", false);
        boolean isUserTotalPrice = (boolean) SPHelper.get(getContext(), "checkboxSet2", false);
        if (isUsevidio && isUserTotalPrice) {
            if (allmoney.endsWith("元")) {
                allmoney = allmoney.substring(0, allmoney.length() - 1);
            }
            double allprices = 0;
            if (allmoney.startsWith("¥")) {
                allprices = Double.parseDouble(allmoney.substring(1, allmoney.length()));
            } else {
                allprices = Double.parseDouble(allmoney);
            }

            String unit = ScaleUtil.getTwoValidDecimal(allprices, "#.##");
            List<String> words = new ArrayList<String>();
            words.add(VoiceSpeaker.ALL_MONEY);
            words.add(unit);
            words.add(VoiceSpeaker.UNIT_YUAN);
            VoiceSpeaker.getInstance().speak(words);
        }
    }

    /**
     * Starts the rescan thread unless one is already running.
     */
    private void doRestartBleScan() {
        if (restartThread == null) {
            restartThread = new RestartBleScanThread();
            restartThread.start();
        }
    }

    /**
     * Stops the thread if there is one. The field is cleared so the next start creates a new
     * thread.
     */
    private void stopRestartBleScan() {
        if (restartThread != null) {
            restartThread.stopThread();
        }
        restartThread = null;
    }

    /**
     * Restarts the wireless scan every ten minutes while a wireless scale is in use. It counts
     * one-second ticks, and at 600 it sends a stop-scan broadcast, waits a second, and sends
     * start-scan with the device code as pin.
     */
    class RestartBleScanThread extends Thread {
        private static final int RESTART_TIME = 10; //10分钟
        /**
         * Written by stopThread from another thread and read by the loop.
         */
        private boolean isQuit;
        private int times;

        @Override
        public void run() {
            LogUtils.d(TAG, "重新刷新线程开启....");
            while (!isQuit) {
                times++;
                // RESTART_TIME minutes times 60 one-second sleeps. Example: 10 gives 600 ticks.
                if (times >= RESTART_TIME * 60) {
                    doRestart();
                    times = 0;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG, "重新刷新线程关闭");
        }

        /**
         * The interrupt wakes the sleep early. The caught exception is logged, and the loop then
         * sees isQuit.
         */
        public void stopThread() {
            isQuit = true;
            interrupt();
        }

        private void doRestart() {
            // isQuit is checked before each broadcast, so a stop during the restart suppresses the
            // rest.
            if (!isQuit) {
                getActivity().sendBroadcast(new Intent("DevicesService.ACTION_STOP_SCAN_WIRELESS"));
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Start is sent only when a device is set; its code goes in the pin extra.
            if (nowdevice != null) {
                Intent i = new Intent("DevicesService.ACTION_START_SCAN_WIRELESS");
                i.putExtra("pin", nowdevice.getCode());
                if (!isQuit) {
                    getActivity().sendBroadcast(i);
                }
            }
        }
    }

    // 蓝牙连接状态与服务返回的广播接收器
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Status actions switch the connection icons directly. Weight payloads are passed as
        // strings to the handler, which parses and applies them.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("DevicesService.ACTION_SCALE_ONLINE_STATUS")) {
                boolean isConnect = intent.getBooleanExtra("online", false);
                if (isConnect) {
                    img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
                } else {
                    img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
                }
            } else if (action.equals("DevicesService.ACTION_PRINTF_ONLINE_STATUS")) {
                boolean isConnect = intent.getBooleanExtra("online", false);
                if (isConnect) {
                    img_collect_print.setBackgroundResource(R.mipmap.collect_print_orange);
                } else {
                    img_collect_print.setBackgroundResource(R.mipmap.collect_print);
                }
            } else if (action.equals("DevicesService.ACTION_WIRELESS_VALUE")) {  //无线电子秤数据来了
                // value is the wireless reading JSON parsed by doGetWeightData.
                String wight_data = intent.getStringExtra("value");
                Message message = new Message();
                message.what = MSG_GET_WEIGTH_DATA;
                message.obj = wight_data;
                mHandler.sendMessage(message);
            } else if (action.equals("DevicesService.ACTION_EXTRA_DATA")) {  //蓝牙数据来了
                // data is the Bluetooth reply JSON parsed by doGetBtWeightData.
                String readBuf = intent.getStringExtra("data");
                Message message = new Message();
                message.what = MSG_GET_BT_WEIGTH_DATA;
                message.obj = readBuf;
                mHandler.sendMessage(message);
            } else if ("DevicesService.ACTION_WIRELESS_ONLINE".equals(action)) {  //无线连接成功
                img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
            } else if ("DevicesService.ACTION_WIRELESS_OFFLINE".equals(action)) {  //无线连接断开
                img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
            }
        }
    };

    /**
     * Tells the service to start a session with the current scale's address. Wireless scales also
     * get the periodic rescan; for Bluetooth scales it is stopped.
     */
    private void sendBroadcastStart() {
        if (nowdevice != null) {
            Intent intent = new Intent("DevicesService.ACTION_COLLECT_START");
            intent.putExtra("address", nowdevice.getMacAddress());
            getActivity().sendBroadcast(intent);
            if (nowdevice.getType().equals("wirelessScale")) {
                doRestartBleScan();
            } else {
                stopRestartBleScan();
            }
        }
    }

    /**
     * Ends the service session and the rescan thread; nothing is sent when there is no device.
     */
    private void sendBroadcastStop() {
        if (nowdevice != null) {
            Intent intent = new Intent("DevicesService.ACTION_COLLECT_STOP");
            intent.putExtra("address", nowdevice.getMacAddress());
            getActivity().sendBroadcast(intent);
            stopRestartBleScan();
        }
    }

    /**
     * Sent when the user picks another scale. The rescan thread follows the new device type, as in
     * sendBroadcastStart.
     */
    private void sendBroadcastChanage() {
        if (nowdevice != null) {
            Intent intent = new Intent("DevicesService.ACTION_COLLECT_CHANAGE");
            intent.putExtra("address", nowdevice.getMacAddress());
            getActivity().sendBroadcast(intent);
            if (nowdevice.getType().equals("wirelessScale")) {
                doRestartBleScan();
            } else {
                stopRestartBleScan();
            }
        }
    }

    /**
     * Runs every fragment update on the handler's thread. getSolid returns null once the fragment
     * is gone, and the message is then dropped.
     */
    static class CollectHandler extends BaseHandler<CollectFragment> {
        private CollectHandler(CollectFragment solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            CollectFragment collectFragment = getSolid();
            if (collectFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_EDIT_DELAY:
                    // arg1 is the length doEditPrice chose; only the price field is ever trimmed
                    // this way.
                    collectFragment.setEditText(msg.arg1, collectFragment.tv_prices);
                    break;
                case MSG_UPDATE_ORDER_FIAL:
                    collectFragment.doUpdateOrderFail(msg);
                    break;
                case MSG_UPDATE_ORDER_SUCCEED:
                    collectFragment.doUpdateOrderSucceed(msg);
                    break;
                case MSG_GET_DATA:
                    collectFragment.doGetData(msg);  //获取设备和商品
                    break;
                case MSG_GET_WEIGTH_DATA:
                    collectFragment.doGetWeightData(msg);  //获取接收到的秤重量
                    break;
                case MSG_GET_BT_WEIGTH_DATA:
                    collectFragment.doGetBtWeightData(msg);  //获取蓝牙称重量
                    break;
                case MSG_SAVE_ORDER_SUCCEED:
                    collectFragment.doSaveOrderSucceed();
                    break;
                case MSG_SAVE_ORDER_FAIL:
                    collectFragment.doSaveOrderFail();
                    break;
                case MSG_SCAN_PAY_WAIT:
                    collectFragment.doPayWaiting(msg);
                    break;
                case MSG_SCAN_PAY_FAIL:
                    collectFragment.doPayFail(msg);
                    break;
                case MSG_SCAN_PAY_SUCCEED:
                    collectFragment.doPaySucceed();
                    break;
                case MSG_CHOOSE_GOOD:
                    collectFragment.doChooseGood(msg);
                    break;
                case MSG_SAVE_ORDER:
                    collectFragment.doSaveOrder();
                    break;
                case MSG_ADD_GOOD:
                    collectFragment.doAddGood();
                    break;
                case MSG_TO_LONG:
                    collectFragment.doToLong();
                    break;
                case MSG_DELAY_TO_CHANAGE:
                    collectFragment.doDelayToChanage();
                    break;
            }
        }
    }
}
