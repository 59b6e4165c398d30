/*
 * Runs a simple weigh-and-price cashier screen for Bluetooth or wireless scales. Scale readings
 * arrive as broadcasts, go through EasyHandler, and update the weight, tare, zero and stable
 * indicators and the amount, which is unit price times weight. A keypad builds the unit price. The
 * accumulate key adds the current line to orderData after a cart animation. The cash key turns the
 * basket into an order, which a worker thread writes through the ORM DAOs and may print. The flags
 * isAddOrder, isPlayVedioStable and isClicking tie these paths together: after accumulating, the
 * amount stays frozen until the scale reads zero, and each stable weighing is spoken only once.
 */
package com.android.bt.scale.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.torberel.scale.utils.bean.UserInfo;
import com.android.bt.scale.common.sound.VoiceSpeaker;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.android.bt.scale.common.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDetailDao;
import com.android.bt.scale.protocol.WirelessProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.BezierAnim;
import com.android.bt.scale.widget.LoadingDialog;
import com.android.bt.scale.widget.popwindow.CollectBasketVWindow;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the extras put by getLaunchIntent. The weight unit is read once in onCreate, so a unit
 * change in settings takes effect only when the screen is reopened. Note that playWeithVedio reads
 * the setting again on every call.
 */
public class EasyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "EasyActivity";
    //保持订单成功
    private static final int MSG_SAVE_ORDER_SUCCEED = 1203;
    //保持订单失败
    private static final int MSG_SAVE_ORDER_FAIL = 1204;
    //累计商品
    private static final int MSG_ADD_GOOD = 1205;
    //获取秤返回的数据
    private static final int MSG_GET_BT_WEIGTH_DATA = 1201;
    /**
     * Carries wireless-scale readings as JSON text, while 1201 carries Bluetooth-scale readings.
     * mReceiver posts these codes and EasyHandler routes each one to its parser.
     */
    private static final int MSG_GET_WEIGTH_DATA = 1202;
    /**
     * Used both as the cart animation length and as the delay before MSG_ADD_GOOD is handled, so
     * the basket totals change just as the animation ends. Because isClicking stays true until
     * then, every key is ignored for this one second.
     */
    private static final int ANIM_TIME_MS = 1000;
    private static final int RESTART_TIME = 10;
    /**
     * Created in onCreate before the receiver is registered. The receiver, the accumulate delay
     * and the save thread all post through it, so every view update happens in the handler instead
     * of in the caller.
     */
    private EasyHandler mHandler;
    private TextView tv_goods_number;
    private TextView textWeight, textQupi, textZhiling, textWending, tvWeight1, tvPrice, tvMoney;
    private TextView text_weight_mode, text_m_mode;
    private TextView textQupi1, textZhiling1, textWending1;
    private TextView unitView, unitView1;
    private View rel_M_1, rel_weight_1;
    private LinearLayout lay_ji_weight, lay_ji_price;
    private CheckBox checkboxQupi, checkboxZhiling, checkboxWending;
    private CheckBox checkboxQupi1, checkboxZhiling1, checkboxWending1;
    private TextView text_all_money, text_leiji, text_cumulative;
    private ImageView img_car, img_collect_bule;
    private BezierAnim bezier_anim;
    private LoadingDialog loadingDialog;
    private CollectBasketVWindow collectBasketWindow;
    /**
     * The basket of accumulated lines, where null means empty. addGood or checkIsHaveGood create
     * it when first needed. A successful save or the clear-all key sets it back to null. The save
     * thread reads it while the screen stays blocked by the loading dialog.
     */
    private OrderData orderData;
    //是否是价签模式
    private boolean isPriceMode = false;
    //是否输入了小数点
    private boolean isInputPoint = false;
    //已输入的单价文本
    private String inputPrice;
    //重量单位
    private String unit;
    /**
     * Set the first time a stable reading is spoken. It is cleared when the weight reads zero or
     * when the price is cleared, so a single weighing is not announced again on every stable
     * packet.
     */
    private boolean isPlayVedioStable = false;
    /**
     * True from the accumulate key until toAddGood runs. onClick returns early while it is set, so
     * no second line can be added during the animation.
     */
    private boolean isClicking = false;
    /**
     * True after a line has been accumulated. doGetTotalPrice then leaves the amount untouched
     * until a zero weight reading sets it back to false, so the old goods must leave the pan
     * before the next line is priced.
     */
    private boolean isAddOrder = false;
    //秤是否初始化完成
    private boolean isInit = false;
    //是否是无线秤
    private boolean isWirelessScale = false;
    //是否打印小票
    private boolean isPrint = false;
    /**
     * Intent extra key for the device address. saveOrderData later uses that address as the
     * order's secret id for non-wireless scales.
     */
    private static final String ADDRESS = "address";
    /**
     * May be null when the launcher passed none. In that case the seller id is used as the secret
     * id instead.
     */
    private String address;


    /**
     * Registered in onCreate and unregistered in onDestroy, so it can rely on mHandler and the
     * views already existing.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Readings are forwarded as raw strings. All JSON parsing and view work happens when
            // the handler processes the message.
            if (action.equals("DevicesService.ACTION_WIRELESS_VALUE")) {
                String value = intent.getStringExtra("value");
                Message msg = new Message();
                msg.what = MSG_GET_WEIGTH_DATA;
                msg.obj = value;
                mHandler.sendMessage(msg);
            } else if (action.equals("DevicesService.ACTION_EXTRA_DATA")) {
                String data = intent.getStringExtra("data");
                Message msg = new Message();
                msg.what = MSG_GET_BT_WEIGTH_DATA;
                msg.obj = data;
                mHandler.sendMessage(msg);
            } else if (action.equals("DevicesService.ACTION_SCALE_ONLINE_STATUS")) {
                // A missing "online" extra counts as offline and shows the plain icon.
                boolean online = intent.getBooleanExtra("online", false);
                if (online) {
                    img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
                } else {
                    img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
                }
            } else if ("DevicesService.ACTION_WIRELESS_ONLINE".equals(action)) {
                img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
            } else if ("DevicesService.ACTION_WIRELESS_OFFLINE".equals(action)) {
                img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
            }
        }
    };

    /**
     * Builds the intent whose extras onCreate reads. If "isPrint" is absent, onCreate defaults it
     * to true, but this builder always sets it.
     */
    public static Intent getLaunchIntent(Context context,boolean isWirelessScale, String address,String code,boolean isPrintTicket){
        Intent intent=new Intent(context,EasyActivity.class);
        intent.putExtra("isWirelessScale",isWirelessScale);

        intent.putExtra(ADDRESS,address);
        intent.putExtra("isPrint",isPrintTicket);

        // The "code" extra is added only when a value is given, so a null code leaves the extra
        // out entirely.
        if(code!=null){
            intent.putExtra("code",code);
        }

        return intent;
    }

    /**
     * 累计动画结束后更新累计显示，并语音播报总金额
     */
    private void toAddGood() {
        // Runs after the accumulate animation. It recomputes the totals first, so the spoken total
        // in text_all_money already includes the new line. It then clears the price and amount and
        // finally unblocks clicks.
        updateLeijiUi();
        // Setting this before cleanUi keeps later readings from recomputing an amount until the
        // scale returns to zero.
        isAddOrder = true;
        String money = text_all_money.getText().toString();
        playLeijinVedio(money);
        cleanUi();
        isClicking = false;
    }

    /**
     * 保持订单成功
     */
    private void toSaveOrderSucceed() {
        // Sent by the save thread after the order and its details are stored and any printing is
        // done. The basket is dropped and the totals go back to zero.
        hideLoading();
        ToastUtils.showTextToast("收款成功");
        cleanUi();
        orderData = null;
        updateLeijiUi();
    }

    /**
     * 保存订单失败
     */
    private void toSaveOrderFail() {
        hideLoading();
        ToastUtils.showTextToast("保存订单失败");
        // The priced item is already in orderData, so the entry is cleared and the totals shown.
        cleanUi();
        updateLeijiUi();
    }


    /**
     * @param msg 接受无线电子称的数据
     */
    private void toGetWeightData(Message msg) {
        // Expects JSON with string fields wight, point, stable, sign, zero and tabe, each holding
        // an integer. A message without an object is ignored.
        if (msg.obj != null) {
            String obj = (String) msg.obj;
            LogUtils.d(TAG, "收到无线电子秤重量数据：" + obj);

            try {
                JSONObject object = new JSONObject(obj);

                int wight = Integer.parseInt(object.getString("wight"));
                int point = Integer.parseInt(object.getString("point"));
                int stable = Integer.parseInt(object.getString("stable"));
                int sign = Integer.parseInt(object.getString("sign"));
                int zero = Integer.parseInt(object.getString("zero"));
                int tabe = Integer.parseInt(object.getString("tabe"));


                // Until the scale first reports a non-zero weight or a zeroed state, each reading
                // only keeps the "initializing" dialog up. The reading that ends this phase only
                // hides the dialog and is not shown; display starts with the next packet.
                if (!isInit) {
                    //如果重量为0且是未置零的状态，提示秤正在初始化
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

                // Stays "0.000" when the point count is outside 0 to 3.
                String tempWeith = "0.000";
                // In kilograms, point gives the number of decimal places in the raw integer. For
                // example, wight 1234 with point 3 is divided by 1000 and formatted as "1.234",
                // and with point 1 it becomes "123.4". In grams the raw integer is shown
                // unchanged.
                if (unit.equals("kg")) {
                    switch (point) {
                        case 0:
                            tempWeith = String.valueOf(wight);
                            break;
                        case 1:
                            tempWeith = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(wight, 10.0, 1), "0.0");
                            break;
                        case 2:
                            tempWeith = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(wight, 100.0, 2), "0.00");
                            break;
                        case 3:
                            tempWeith = ScaleUtil.getTwoValidDecimal(DoubleOperation.div(wight, 1000.0, 3), "0.000");
                            break;
                    }
                } else {
                    tempWeith = String.valueOf(wight);
                }

                // A zero reading marks the end of a weighing. It allows the amount to be
                // recomputed again and re-arms the one-time stable announcement.
                if (Double.valueOf(tempWeith).compareTo(0.0) == 0) {
                    isAddOrder = false;
                    isPlayVedioStable = false;
                }

                // sign 1 means a negative weight. The minus sign only goes onto the display text,
                // and the amount is forced to "0.00". doGetTotalPrice also shows "0.00" for any
                // negative product.
                if (sign == 0) {
                    textWeight.setText(tempWeith);
                    tvWeight1.setText(tempWeith);
                } else if (sign == 1) {
                    textWeight.setText("-" + tempWeith);
                    tvWeight1.setText("-" + tempWeith);
                    tvMoney.setText("0.00");
                }

                //用户已经点击了累计，所以不再自动计算金额
                if (!isAddOrder) {
                    //需要计算金额
                    doGetTotalPrice();
                }
                //计算完成后的金额
                String tempPrice = tvMoney.getText().toString();
                //单价模式下
                if (isPriceMode) {
                    //判断稳定性，如果稳定就语音提示
                    if (stable == 1 && !ScaleUtil.isStringEmpty(tempPrice) && Double.valueOf(tempPrice).compareTo(0.0) != 0) {
                        // In price mode, speech needs a stable reading and a non-zero amount.
                        // Weight and amount are spoken with at most three and two decimals, so
                        // "1.500" is spoken as "1.5".
                        double weith = Double.parseDouble(tvWeight1.getText().toString());
                        double price = Double.parseDouble(tvMoney.getText().toString());
                        String strweith = ScaleUtil.getTwoValidDecimal(weith, "#.###");
                        String strprice = ScaleUtil.getTwoValidDecimal(price, "#.##");
                        playWeithVedio(strweith, strprice);
                    }
                } else {
                    //重量模式下
                    if (stable == 1 && Double.valueOf(textWeight.getText().toString()).compareTo(0.0) != 0) {
                        double weith = Double.parseDouble(textWeight.getText().toString());
                        double price = Double.parseDouble(tvMoney.getText().toString());
                        String strweith = ScaleUtil.getTwoValidDecimal(weith, "#.###");
                        String strprice = ScaleUtil.getTwoValidDecimal(price, "#.##");
                        playWeithVedio(strweith, strprice);
                    }
                }

                // The zero, tare and stable flags each drive a pair of indicators, one for each
                // mode's panel. This keeps both panels in step whichever one is visible.
                if (zero == 1) {
                    checkboxZhiling.setChecked(true);
                    textZhiling.setTextColor(getResources().getColor(R.color.messagedetail));
                    checkboxZhiling1.setChecked(true);
                    textZhiling1.setTextColor(getResources().getColor(R.color.messagedetail));
                } else {
                    checkboxZhiling.setChecked(false);
                    textZhiling.setTextColor(getResources().getColor(R.color.collect_text));
                    checkboxZhiling1.setChecked(false);
                    textZhiling1.setTextColor(getResources().getColor(R.color.collect_text));
                }
                if (tabe == 1) {
                    checkboxQupi.setChecked(true);
                    textQupi.setTextColor(getResources().getColor(R.color.messagedetail));
                    checkboxQupi1.setChecked(true);
                    textQupi1.setTextColor(getResources().getColor(R.color.messagedetail));
                } else {
                    checkboxQupi.setChecked(false);
                    textQupi.setTextColor(getResources().getColor(R.color.collect_text));
                    checkboxQupi1.setChecked(false);
                    textQupi1.setTextColor(getResources().getColor(R.color.collect_text));
                }
                if (stable == 1) {
                    checkboxWending.setChecked(true);
                    textWending.setTextColor(getResources().getColor(R.color.messagedetail));
                    checkboxWending1.setChecked(true);
                    textWending1.setTextColor(getResources().getColor(R.color.messagedetail));
                } else {
                    checkboxWending.setChecked(false);
                    textWending.setTextColor(getResources().getColor(R.color.collect_text));
                    checkboxWending1.setChecked(false);
                    textWending1.setTextColor(getResources().getColor(R.color.collect_text));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @param msg 接受蓝牙电子称的数据
     */
    private void toGetBtWeightData(Message msg) {
        // Handles Bluetooth-scale packets. Only CMD "wightData" is acted on. RESULT is a decimal
        // weight string, and the three status flags are JSON integers.
        if (msg.obj != null) {
            String obj = (String) msg.obj;
            LogUtils.d(TAG, "收到蓝牙秤重量数据：" + obj);
            try {
                JSONObject object = new JSONObject(obj);
                String cmd = object.getString("CMD");
                if (cmd.equals("wightData")) {
                    String result = object.getString("RESULT");

                    int isStable = object.getInt("isStable");
                    int isZero = object.getInt("isZero");
                    int isShelling = object.getInt("isShelling");

                    // A zero weight here resets accumulation and the spoken-once flag, just as in
                    // the wireless path.
                    if (Double.valueOf(result).compareTo(0.0) == 0) {
                        isAddOrder = false;
                        isPlayVedioStable = false;
                    }

                    if (isZero == 1) {
                        checkboxZhiling.setChecked(true);
                        textZhiling.setTextColor(getResources().getColor(R.color.messagedetail));
                        checkboxZhiling1.setChecked(true);
                        textZhiling1.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkboxZhiling.setChecked(false);
                        textZhiling.setTextColor(getResources().getColor(R.color.collect_text));
                        checkboxZhiling1.setChecked(false);
                        textZhiling1.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    if (isShelling == 1) {
                        checkboxQupi.setChecked(true);
                        textQupi.setTextColor(getResources().getColor(R.color.messagedetail));
                        checkboxQupi1.setChecked(true);
                        textQupi1.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkboxQupi.setChecked(false);
                        textQupi.setTextColor(getResources().getColor(R.color.collect_text));
                        checkboxQupi1.setChecked(false);
                        textQupi1.setTextColor(getResources().getColor(R.color.collect_text));
                    }
                    if (isStable == 1) {
                        checkboxWending.setChecked(true);
                        textWending.setTextColor(getResources().getColor(R.color.messagedetail));
                        checkboxWending1.setChecked(true);
                        textWending1.setTextColor(getResources().getColor(R.color.messagedetail));
                    } else {
                        checkboxWending.setChecked(false);
                        textWending.setTextColor(getResources().getColor(R.color.collect_text));
                        checkboxWending1.setChecked(false);
                        textWending1.setTextColor(getResources().getColor(R.color.collect_text));
                    }

                    // Always formatted with three decimals, whatever unit is chosen. Both weight
                    // displays get the same text, and doGetTotalPrice then reads it back from
                    // tvWeight1.
                    String r = ScaleUtil.formatWeightValue(result, "0.000");
                    tvWeight1.setText(r);
                    textWeight.setText(r);

                    //用户已经点击了累计，所以不再自动计算金额
                    if (!isAddOrder) {
                        //需要计算金额
                        doGetTotalPrice();
                        // Unlike the wireless path, speech here only runs while no line is frozen
                        // by accumulation.
                        if (isPriceMode) {
                            //计算完成后的金额
                            String tempPrice = tvMoney.getText().toString();
                            if (isStable == 1 && !ScaleUtil.isStringEmpty(tempPrice) && Double.valueOf(tempPrice).compareTo(0.0) != 0) {
                                double weith = Double.parseDouble(tvWeight1.getText().toString());
                                double price = Double.parseDouble(tvMoney.getText().toString());
                                String strweith = ScaleUtil.getTwoValidDecimal(weith, "#.###");
                                String strprice = ScaleUtil.getTwoValidDecimal(price, "#.##");
                                playWeithVedio(strweith, strprice);
                            }
                        } else {
                            if (isStable == 1 && Double.valueOf(textWeight.getText().toString()).compareTo(0.0) != 0) {
                                double weith = Double.parseDouble(textWeight.getText().toString());
                                String strweith = ScaleUtil.getTwoValidDecimal(weith, "#.###");
                                // In weight mode no price is passed, so only the weight and its
                                // unit are spoken.
                                playWeithVedio(strweith, null);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order of steps matters. Views are bound before showView touches them. The unit is
        // read before showView picks the unit labels. The receiver is registered last, because
        // onReceive uses mHandler and the Bluetooth icon.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_easy);
        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created before any broadcast can arrive, since the receiver posts to it straight away.
        mHandler = new EasyHandler(EasyActivity.this);

        isWirelessScale=getIntent().getBooleanExtra("isWirelessScale",false);
        address=getIntent().getStringExtra(ADDRESS);
        // Defaults to printing when the launcher left the flag out.
        isPrint=getIntent().getBooleanExtra("isPrint",true);
        initView();

        // Read once here and used for every conversion, for the amount and for order lines. "kg"
        // is assumed when the setting is missing.
        unit = (String) SPHelper.get(this, "checkboxUnit", "kg");
        loadingDialog = new LoadingDialog(this);
        showView();
        isAddOrder = false;
        //注册收发数据的广播
        registerReceiver(mReceiver, makeBroadcastFilter());

    }
    /**
     * Also called from the wireless parser during scale start-up, with the message set to
     * "initializing" first.
     */
    public void showLoading(){
        loadingDialog.show();
    }
    public void setLoadingDialogMessage(String message){
        loadingDialog.setMessage(message);
    }
    public void hideLoading(){
        loadingDialog.dismiss();
    }

    /**
     * 绑定View
     */
    private void initView() {
        //蓝牙状态
        img_collect_bule = findViewById(R.id.img_collect_bule);
        // Every keypad key, title tab and panel button uses this activity as its click listener,
        // so all clicks meet in onClick and its isClicking guard.
        text_weight_mode = findViewById(R.id.text_weight_mode);
        text_m_mode = findViewById(R.id.text_m_mode);
        textWeight = findViewById(R.id.text_weight);
        unitView = findViewById(R.id.text_unit);
        rel_weight_1 = findViewById(R.id.view_weight1);
        rel_M_1 = findViewById(R.id.view_m_1);
        lay_ji_weight = findViewById(R.id.lay_ji_weight);
        lay_ji_price = findViewById(R.id.lay_ji_price);


        //去皮 置零 稳定 等CheckBox
        checkboxQupi = findViewById(R.id.checkbox_qupi);
        checkboxZhiling = findViewById(R.id.checkbox_zhiling);
        checkboxWending = findViewById(R.id.checkbox_wending);
        textQupi = findViewById(R.id.text_qupi);
        textZhiling = findViewById(R.id.text_zhiling);
        textWending = findViewById(R.id.text_wending);

        //重量 单价 金额
        tvWeight1 = findViewById(R.id.tv_weight1);
        unitView1 = findViewById(R.id.text_unit1);
        tvPrice = findViewById(R.id.tv_price);
        tvMoney = findViewById(R.id.tv_money);
        tv_goods_number = findViewById(R.id.tv_goods_number);
        text_cumulative = findViewById(R.id.text_cumulative);
        text_all_money = findViewById(R.id.text_all_money);

        //去皮 置零 稳定 等CheckBox1
        checkboxQupi1 = findViewById(R.id.checkbox_qupi1);
        checkboxZhiling1 = findViewById(R.id.checkbox_zhiling1);
        checkboxWending1 = findViewById(R.id.checkbox_wending1);
        textQupi1 = findViewById(R.id.text_qupi1);
        textZhiling1 = findViewById(R.id.text_zhiling1);
        textWending1 = findViewById(R.id.text_wending1);

        img_car = findViewById(R.id.img_car);
        bezier_anim = findViewById(R.id.bezier_anim);

        // Keypad keys are only needed to attach listeners, so they are kept as locals and not as
        // fields.
        TextView text1 = findViewById(R.id.text_1);
        TextView text2 = findViewById(R.id.text_2);
        TextView text3 = findViewById(R.id.text_3);
        TextView text4 = findViewById(R.id.text_4);
        TextView text5 = findViewById(R.id.text_5);
        TextView text6 = findViewById(R.id.text_6);
        TextView text7 = findViewById(R.id.text_7);
        TextView text8 = findViewById(R.id.text_8);
        TextView text9 = findViewById(R.id.text_9);
        TextView textZero = findViewById(R.id.text_0);
        TextView key_qupi = findViewById(R.id.key_qupi);
        TextView text_zero = findViewById(R.id.text_zero);
        text_leiji = findViewById(R.id.text_leiji);

        TextView textCash = findViewById(R.id.text_cash);
        TextView textDian = findViewById(R.id.text_dian);
        TextView text_clear = findViewById(R.id.text_clear);

        LinearLayout btnBack = findViewById(R.id.btn_back);
        RelativeLayout relTitleLeft = findViewById(R.id.rel_title_left);
        RelativeLayout relTitleRight = findViewById(R.id.rel_title_right);
        LinearLayout layCleanall = findViewById(R.id.lay_cleanall);
        RelativeLayout relGoodList = findViewById(R.id.rel_good_list);
        LinearLayout layQupi = findViewById(R.id.lay_qupi);
        LinearLayout lay_zhiling = findViewById(R.id.lay_zhiling);

        //设置事件监听
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
        text5.setOnClickListener(this);
        text6.setOnClickListener(this);
        text7.setOnClickListener(this);
        text8.setOnClickListener(this);
        text9.setOnClickListener(this);
        textZero.setOnClickListener(this);
        key_qupi.setOnClickListener(this);
        text_zero.setOnClickListener(this);
        text_leiji.setOnClickListener(this);
        textCash.setOnClickListener(this);
        textDian.setOnClickListener(this);
        text_clear.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        relTitleLeft.setOnClickListener(this);
        relTitleRight.setOnClickListener(this);
        layCleanall.setOnClickListener(this);
        relGoodList.setOnClickListener(this);
        layQupi.setOnClickListener(this);
        lay_zhiling.setOnClickListener(this);


        //菜篮子展示窗口
        collectBasketWindow = new CollectBasketVWindow(this);
        // Deleting a basket line removes it by list position and recomputes all totals from the
        // remaining lines. The popup closes once the basket is empty.
        collectBasketWindow.setDeleteClickListener(new CollectBasketVWindow.IDeleteClickListener() {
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
        });
    }

    /**
     * Sets the opening state: price mode, no indicators lit, price and amount at "0.00", an empty
     * basket display, and a zero weight in the stored unit.
     */
    private void showView() {
        isPriceMode = true;
        lay_ji_weight.setVisibility(View.GONE);
        lay_ji_price.setVisibility(View.VISIBLE);
        text_weight_mode.setTextColor(getResources().getColor(R.color.orange));
        text_m_mode.setTextColor(getResources().getColor(R.color.titlename));
        rel_M_1.setVisibility(View.GONE);
        rel_weight_1.setVisibility(View.VISIBLE);
        cleanAllCheckBox();
        cleanAllCheckBox1();
        tvPrice.setText("0.00");
        isInputPoint = false;
        tvMoney.setText("0.00");
        tv_goods_number.setVisibility(View.GONE);
        text_cumulative.setVisibility(View.GONE);
        text_all_money.setText("0.00元");
        // Grams are shown as whole numbers ("0") and kilograms with three decimals ("0.000"), to
        // match what the parsers write later.
        if (unit.equals("g")) {
            unitView.setText("克");
            unitView1.setText("克");
            textWeight.setText("0");
            tvWeight1.setText("0");
        } else {
            unitView.setText("千克");
            unitView1.setText("千克");
            textWeight.setText("0.000");
            tvWeight1.setText("0.000");
        }

        // The Bluetooth icon's first state comes from the service's static online flags. After
        // that, status broadcasts keep it current.
        if (DevicesService.isScaleOnline || DevicesService.isWirelessScaleOnline) {
            img_collect_bule.setBackgroundResource(R.mipmap.collect_bule_orange);
        } else {
            img_collect_bule.setBackgroundResource(R.mipmap.collect_bule);
        }

    }

    /**
     * 广播过滤器
     */
    private static IntentFilter makeBroadcastFilter() {
        // Each action listed here is compared as a plain string in onReceive, so the two lists
        // must use the same text.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_WIRELESS_VALUE");
        intentFilter.addAction("DevicesService.ACTION_EXTRA_DATA");
        intentFilter.addAction("DevicesService.ACTION_SCALE_ONLINE_STATUS");
        intentFilter.addAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS");
        intentFilter.addAction("DevicesService.ACTION_WIRELESS_ONLINE");
        intentFilter.addAction("DevicesService.ACTION_WIRELESS_OFFLINE");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it the activity would keep receiving
        // broadcasts after it is destroyed.
        unregisterReceiver(mReceiver);
    }


    @Override
    public void onClick(View v) {
        // Ignores every click, including back, while the accumulate animation runs.
        if (isClicking) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.text_1:
                toInputPrice("1");
                break;
            case R.id.text_2:
                toInputPrice("2");
                break;
            case R.id.text_3:
                toInputPrice("3");
                break;
            case R.id.text_4:
                toInputPrice("4");
                break;
            case R.id.text_5:
                toInputPrice("5");
                break;
            case R.id.text_6:
                toInputPrice("6");
                break;
            case R.id.text_7:
                toInputPrice("7");
                break;
            case R.id.text_8:
                toInputPrice("8");
                break;
            case R.id.text_9:
                toInputPrice("9");
                break;
            case R.id.text_0:
                toInputPrice("0");
                break;
            case R.id.text_leiji:
                addGood();
                break;
            case R.id.text_cash:
                doCashPay();
                break;
            case R.id.text_dian:
                toInputPrice(".");
                break;
            case R.id.text_clear:
                // Clearing the price recomputes the amount to "0.00" and allows the next stable
                // reading to be spoken again.
                tvPrice.setText("0.00");
                isInputPoint = false;
                doGetTotalPrice();
                isPlayVedioStable = false;
                break;
            case R.id.rel_title_left:
                // Switching to price mode also unfreezes the amount, so the next reading is priced
                // even if the weight never returned to zero.
                isPriceMode = true;
                isAddOrder = false;
                lay_ji_weight.setVisibility(View.GONE);
                lay_ji_price.setVisibility(View.VISIBLE);
                text_weight_mode.setTextColor(getResources().getColor(R.color.orange));
                text_m_mode.setTextColor(getResources().getColor(R.color.titlename));
                rel_M_1.setVisibility(View.GONE);
                rel_weight_1.setVisibility(View.VISIBLE);

                break;
            case R.id.rel_title_right:
                // Switching to weight mode keeps isAddOrder as it is, and only swaps which panel
                // and title are highlighted.
                isPriceMode = false;
                lay_ji_weight.setVisibility(View.VISIBLE);
                lay_ji_price.setVisibility(View.GONE);
                text_weight_mode.setTextColor(getResources().getColor(R.color.titlename));
                text_m_mode.setTextColor(getResources().getColor(R.color.orange));
                rel_M_1.setVisibility(View.VISIBLE);
                rel_weight_1.setVisibility(View.GONE);
                break;
            case R.id.lay_qupi:
            case R.id.key_qupi:
                // Tare and zero are sent to the scale only through the wireless protocol, with
                // argument 0. Other scales get a notice toast.
                if (isWirelessScale) {
                    WirelessProtocolNative.clicktape(0);
                } else {
                    ToastUtils.showTextToast("智能收银秤不支持该操作");
                }
                break;
            case R.id.lay_zhiling:
            case R.id.text_zero:
                if (isWirelessScale) {
                    WirelessProtocolNative.clickZero(0);
                } else {
                    ToastUtils.showTextToast("智能收银秤不支持该操作");
                }

                break;
            case R.id.lay_cleanall:
                // Discards the whole basket and the current entry without saving anything.
                cleanUi();
                orderData = null;
                updateLeijiUi();
                break;
            case R.id.rel_good_list:
                // The basket popup opens only when there is at least one line, so an empty basket
                // does nothing.
                if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
                    collectBasketWindow.setChartdata(orderData.getGoods());
                    collectBasketWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
                break;
        }
    }


    /**
     * Resets the first panel's tare, zero and stable indicators. cleanAllCheckBox1 does the same
     * for the second panel.
     */
    private void cleanAllCheckBox() {
        checkboxQupi.setChecked(false);
        checkboxZhiling.setChecked(false);
        checkboxWending.setChecked(false);
        textQupi.setTextColor(getResources().getColor(R.color.collect_text));
        textZhiling.setTextColor(getResources().getColor(R.color.collect_text));
        textWending.setTextColor(getResources().getColor(R.color.collect_text));

    }


    private void cleanAllCheckBox1() {
        //去皮 置零 稳定 等CheckBox1
        checkboxQupi1.setChecked(false);
        checkboxZhiling1.setChecked(false);
        checkboxWending1.setChecked(false);
        textQupi1.setTextColor(getResources().getColor(R.color.collect_text));
        textZhiling1.setTextColor(getResources().getColor(R.color.collect_text));
        textWending1.setTextColor(getResources().getColor(R.color.collect_text));
    }

    /**
     * 根据重量计算出总金额
     */
    private void doGetTotalPrice() {
        // Returns without touching the amount while a line is frozen by accumulation, so the
        // amount stays at whatever was last set.
        if (isAddOrder) {
            return;
        }
        String mPrice = tvPrice.getText().toString();
        String mWeight = tvWeight1.getText().toString();
        // Both values are read back from the views, so the price keypad and the scale parsers feed
        // the amount only through tvPrice and tvWeight1.
        if (ScaleUtil.isStringEmpty(mPrice) || ScaleUtil.isStringEmpty(mWeight)) {
            tvMoney.setText("0.00");
        } else {
            double money = 0d;
            // In kilograms the amount is price times weight, for example 12.00 × 1.500 = 18.00. In
            // grams the weight is first divided by 1000, so 500 g at 12.00 gives 6.00.
            if (unit.equals("kg")) {
                money = DoubleOperation.mul(Double.parseDouble(mPrice), Double.parseDouble(mWeight));
            } else {
                money = DoubleOperation.mul(Double.parseDouble(mPrice), DoubleOperation.div(Double.parseDouble(mWeight), 1000.0, 3));
            }
            // Zero or negative products, such as those from a negative weight, are shown as "0.00"
            // and not as a negative amount.
            if (Double.valueOf(money).compareTo(0.0) > 0) {
                tvMoney.setText(ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(money, 2), "0.00"));
            } else {
                tvMoney.setText("0.00");
            }
        }
    }


    /**
     * 输入单价的相关操作
     *
     * @param numstr 按下的数字或小数点
     */
    private void toInputPrice(String numstr) {
        // The current price comes from the display with trailing zeros dropped, so "0.00" becomes
        // "0" and "12.50" becomes "12.5". inputPrice then replaces it once the point has been
        // keyed.
        String oldnum = ScaleUtil.getTwoValidDecimal(Double.parseDouble(tvPrice.getText().toString()), "#.##");
        // After the point, the keyed text is used, so zeros after the point are kept.
        if (isInputPoint && inputPrice != null) {
            oldnum = inputPrice;
        }

        String newnum = numstr;
        // Example: "12" then "." shows "12.00". The keyed text "12." is kept, and "5" gives
        // "12.5", shown as "12.50".
        if (oldnum.indexOf(".") < 0) {
            // Re-adds the point that the "#.##" formatting removed from a price such as "12.00",
            // so the next digit goes after the point.
            if (isInputPoint) {
                oldnum = oldnum + ".";
            }
        }
        // Without a point, a lone "0" ignores another zero and is replaced by the first non-zero
        // digit. Integer parts are held to three digits: "123" then "4" drops the first digit and
        // gives "234".
        int isdian = oldnum.indexOf(".");
        if (isdian < 0) {
            if ((oldnum.length() == 1 && oldnum.equals("0"))) {
                if (numstr.equals("0")) {
                    return;
                }
                if (numstr.equals(".")) {
                    isInputPoint = true;
                    newnum = "0.";
                }
            } else if (oldnum.length() >= 3) {
                // At three digits a point is still accepted, so "123" then "." gives "123.".
                if (numstr.equals(".")) {
                    isInputPoint = true;
                    newnum = oldnum + ".";
                } else {
                    newnum = oldnum.substring(1) + numstr;
                }
            } else {
                // Fewer than three integer digits simply grow, so "5" then "6" gives "56", and "."
                // gives "56." and starts point entry.
                newnum = oldnum + numstr;
                if (numstr.equals(".")) {
                    isInputPoint = true;
                }
            }
        } else {
            // Pressing the point again when a point is already present restarts the price as "0.".
            if (numstr.equals(".")) {
                isInputPoint = true;
                newnum = "0.";
            } else {
                // After two decimals the entry ends. isInputPoint is cleared and newnum keeps the
                // pressed key alone, so "12.50" then "3" starts a new price of "3".
                String lastnum = oldnum.substring(isdian + 1);
                if (lastnum.length() >= 2) {
                    isInputPoint = false;
                } else {
                    newnum = oldnum + numstr;
                }
            }
        }

        // Keeps the keyed text, such as "12." or "12.5", for the next key press. The display
        // always shows two decimals.
        inputPrice = newnum;
        String nnum = ScaleUtil.getTwoValidDecimal(Double.parseDouble(newnum), "0.00");
        tvPrice.setText(nnum);
        doGetTotalPrice();
    }

    /**
     * 处理秤数据、累计与订单保存结果的消息
     */
    static class EasyHandler extends BaseHandler<EasyActivity> {

        /**
         * The handler keeps the activity through BaseHandler. getSolid returns null once the
         * activity is gone, and late messages are then dropped.
         */
        private EasyHandler(EasyActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            EasyActivity solid = getSolid();
            if (solid == null) return;
            switch (msg.what) {
                case MSG_SAVE_ORDER_SUCCEED:
                    solid.toSaveOrderSucceed();
                    break;
                case MSG_SAVE_ORDER_FAIL:
                    solid.toSaveOrderFail();
                    break;
                case MSG_ADD_GOOD:
                    solid.toAddGood();
                    break;
                case MSG_GET_BT_WEIGTH_DATA:
                    solid.toGetBtWeightData(msg);
                    break;
                case MSG_GET_WEIGTH_DATA:
                    solid.toGetWeightData(msg);
                    break;
            }
        }
    }

    /**
     * 累计
     */
    private void addGood() {
        // Only a positive amount can be accumulated. With no price keyed or no weight on the pan,
        // the key does nothing and no animation starts.
        String mPrice = tvMoney.getText().toString();
        if (Double.valueOf(mPrice).compareTo(0.0) > 0) {
            if (orderData == null) {
                orderData = new OrderData();
            }
            if (orderData.getGoods() == null) {
                ArrayList<OrderGoodData> temp = new ArrayList<>();
                orderData.setGoods(temp);
            }
            // Every line gets goodId 0 and the generic name. Its money, price and weight are taken
            // from the current display texts.
            OrderGoodData item = new OrderGoodData();
            item.setGoodId(0);
            item.setMoney(Double.valueOf(mPrice));
            item.setName("其他");
            item.setPrice(Double.valueOf(tvPrice.getText().toString()));
            // The unit code records which unit the weight is in: 1 for kilograms and 4 for grams.
            // updateLeijiUi and saveOrderData convert units based on this code.
            if (unit.equals("kg")) {
                item.setUnit(1);
            } else {
                item.setUnit(4);
            }
            item.setWeight(Double.valueOf(tvWeight1.getText().toString()));
            orderData.getGoods().add(item);
            //执行动画后更新界面
            bezier_anim.startCartAnim(
                    text_leiji, img_car,
                    R.layout.moveview, null,
                    ANIM_TIME_MS);
            // The totals are not updated here. toAddGood runs after the animation delay, and
            // clicks are blocked until then.
            mHandler.sendEmptyMessageDelayed(MSG_ADD_GOOD, ANIM_TIME_MS);
            isClicking = true;
        }
    }


    /**
     * 点击累计后更新累计的ui显示
     */
    private void updateLeijiUi() {
        // Rebuilds the totals from every line, so adding, deleting or clearing always gives
        // consistent figures. Lines are summed as money, and weights are summed in kilograms.
        if (orderData != null && orderData.getGoods() != null) {
            double sumPrice = 0;
            double zongweight = 0;
            for (OrderGoodData temp : orderData.getGoods()) {
                sumPrice = DoubleOperation.add(temp.getMoney(), sumPrice);
                // Gram lines are divided by 1000 before summing. For example, a 1.5 kg line and a
                // 500 g line give a total of 2 kg, shown as "累计重量2千克".
                if (temp.getUnit() == 4) {
                    zongweight = DoubleOperation.add(DoubleOperation.div(temp.getWeight(), 1000.0, 3), zongweight);
                } else {
                    zongweight = DoubleOperation.add(temp.getWeight(), zongweight);
                }
            }
            // Money is held to two decimals and weight to three. The total and closing prices are
            // set equal, so this screen never records a discount.
            sumPrice = ScaleUtil.formatDouble(sumPrice, 2);
            zongweight = ScaleUtil.formatDouble(zongweight, 3);
            orderData.setTotalPrices(sumPrice);
            orderData.setClosePrices(sumPrice);
            orderData.setTotalWeight(zongweight);
            if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
                tv_goods_number.setVisibility(View.VISIBLE);
                // The badge shows a dotted ellipsis once there are more than 99 lines, instead of
                // a longer count.
                if (orderData.getGoods().size() > 99) {
                    tv_goods_number.setText("···");
                } else {
                    tv_goods_number.setText(String.valueOf(orderData.getGoods().size()));
                }
                // The accumulated weight line is hidden when all weights sum to zero or less.
                if (Double.valueOf(zongweight).compareTo(0.0) > 0) {
                    text_cumulative.setVisibility(View.VISIBLE);
                    text_cumulative.setText("累计重量" + ScaleUtil.getTwoValidDecimal(zongweight, "#.###") + "千克");
                } else {
                    text_cumulative.setVisibility(View.GONE);
                }
                // The total drops trailing zeros, so 18.50 is shown as "18.5元". playLeijinVedio
                // later strips the suffix back off.
                text_all_money.setText(ScaleUtil.getTwoValidDecimal(sumPrice, "#.##") + "元");
            } else {
                tv_goods_number.setVisibility(View.GONE);
                text_cumulative.setVisibility(View.GONE);
                text_all_money.setText("0.00元");
            }
        } else {
            tv_goods_number.setVisibility(View.GONE);
            text_cumulative.setVisibility(View.GONE);
            text_all_money.setText("0.00元");
        }
    }


    /**
     * 累计和收款成功后的ui清理
     */
    private void cleanUi() {
        // Resets only the price entry and the amount. The scale readings and the basket are left
        // alone.
        isInputPoint = false;
        tvPrice.setText("0.00");
        tvMoney.setText("0.00");
    }

    /**
     * 收款时，先判断商品是否存在，不存在时，添加一个商品
     */
    private void checkIsHaveGood() {
        // At checkout, a still-priced item that was not accumulated becomes an order line, so
        // pressing cash alone can sell a single item.
        String mPrice = tvMoney.getText().toString();
        if (Double.valueOf(mPrice).compareTo(0.0) > 0) {
            if (orderData == null) {
                orderData = new OrderData();
            }
            if (orderData.getGoods() == null) {
                ArrayList<OrderGoodData> temp = new ArrayList<>();
                orderData.setGoods(temp);
            }
            OrderGoodData item = new OrderGoodData();
            item.setGoodId(0);
            item.setMoney(Double.valueOf(mPrice));
            item.setName("其他");
            item.setPrice(Double.valueOf(tvPrice.getText().toString()));
            if (unit.equals("kg")) {
                item.setUnit(1);
            } else {
                item.setUnit(4);
            }
            item.setWeight(Double.valueOf(tvWeight1.getText().toString()));
            orderData.getGoods().add(item);
            ///////计算总价与总重量/////
            double sumPrices = DoubleOperation.add(orderData.getTotalPrices(), Double.valueOf(tvMoney.getText().toString()));
            // Unlike updateLeijiUi, these totals are increased by the new line's figures and not
            // recomputed from every line.
            double sumWeight = DoubleOperation.add(orderData.getTotalWeight(), Double.valueOf(tvWeight1.getText().toString()));
            orderData.setTotalWeight(sumWeight);
            orderData.setClosePrices(sumPrices);
            orderData.setTotalPrices(sumPrices);
        }
    }

    /**
     * 点击收款时做操作
     */
    private void doCashPay() {
        // The current item is added to the basket before the empty check. If nothing is
        // accumulated and no amount is showing, nothing is saved.
        checkIsHaveGood();
        if (orderData != null && orderData.getGoods() != null && orderData.getGoods().size() > 0) {
            showLoading();
            // The loading dialog stays up until the save thread reports success or failure through
            // the handler. Payment type 0 is cash.
            saveOrderData(0);
        }
    }

    /***
     * 收款成功，将订单数据保存到数据库
     * @param paytpye 付款类型 0现金
     */
    private void saveOrderData(final int paytpye) {
        // Database writes and printing run on a new thread so the screen does not stall. The
        // result comes back only as a handler message, and no view is touched from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteOrderDao orderDao = new OrmliteOrderDao();
                    OrmliteOrderDetailDao detailDao = new OrmliteOrderDetailDao();
                    ////////////生成订单记录////////////////////////
                    StringBuilder goodname = new StringBuilder();
                    // An empty or missing basket skips saving and reaches the failure message at
                    // the end.
                    if (orderData != null) {
                        List<OrderGoodData> goods = orderData.getGoods();
                        if (goods != null && goods.size() > 0) {
                            int goodnum = goods.size();
                            // Joins the line names with single spaces, for example "其他 其他" for two
                            // lines, before formatOrderName processes the text.
                            for (int i = 0; i < goodnum; i++) {
                                goodname.append(goods.get(i).getName());
                                if (i != (goodnum - 1)) {
                                    goodname.append(" ");
                                }
                            }
                            // The order time is kept in whole seconds. The same value is used for
                            // the order key and for every detail row.
                            long createtime = System.currentTimeMillis() / 1000;
                            ////////////////判断是商家登陆 还是员工登陆//////////////
                            boolean isBossLogin = (boolean) SPHelper.get(EasyActivity.this, "isBossLogin", true);
                            // The seller id comes from the stored user info. An employee id is
                            // added only when the saved login is not the owner's, and it stays 0
                            // otherwise.
                            int sellerId = 0;
                            int employeeId = 0;
                            UserInfo userInfo = (UserInfo) SPHelper.getObject(EasyActivity.this, "userInfo");
                            if (userInfo != null) {
                                sellerId = userInfo.getSellerId();
                            }
                            if (!isBossLogin) {
                                EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(EasyActivity.this, "employeeInfo");
                                if (employeeInfo != null) {
                                    employeeId = employeeInfo.getEmployeeId();
                                }
                            }
                            // The order key is derived from the creation time by the order DAO.
                            String orderkey = orderDao.createOrderKey(createtime);
                            List<OrmliteOrderDetail> detailList = new ArrayList<>();
                            // Money is stored as whole cents, so a total of 18.5 becomes 1850. The
                            // promotion amount is the total minus the closing price, which is zero
                            // for baskets built on this screen.
                            long orderTotalPrices = (long) (DoubleOperation.mul(orderData.getTotalPrices(), 100.0));
                            long orderClosePrices = (long) (DoubleOperation.mul(orderData.getClosePrices(), 100.0));
                            long orderPromotionPrices = (long) (DoubleOperation.mul(DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()), 100.0));
                            String goodnames = goodname.toString();
                            goodnames = ScaleUtil.formatOrderName(goodnames);
                            OrmliteOrder order = new OrmliteOrder(orderkey, orderTotalPrices,
                                    orderClosePrices, orderPromotionPrices, 0,
                                    createtime, goodnum, paytpye, 0, 1,
                                    sellerId, employeeId,
                                    0, goodnames, "app");
                            for (int i = 0; i < goodnum; i++) {
                                OrderGoodData good = goods.get(i);
                                if (good != null) {
                                    long goodweightprice = (long) DoubleOperation.mul(good.getPrice(), 100.0);
                                    // Spreads the closing price over the lines in proportion to
                                    // each line's money. When total and closing price are equal,
                                    // the share equals the line's own money, for example 6.00.
                                    double yuanpricedouble = DoubleOperation.div(DoubleOperation.mul(orderData.getClosePrices(), good.getMoney()), orderData.getTotalPrices(), 2);
                                    long goodprice = (long) DoubleOperation.mul(yuanpricedouble, 100.0);
                                    double pricemoney = 0d;
                                    long pricemoneyl = 0;
                                    // Converts the line's share to a price per kilogram in cents.
                                    // 6.00 for 1.5 kg gives 4.00, stored as 400. For grams the
                                    // weight is first divided by 1000, so 6.00 for 500 g gives
                                    // 12.00, stored as 1200. Unit 5 divides by the piece count.
                                    if (good.getUnit() == 1) {
                                        pricemoney = DoubleOperation.div(yuanpricedouble, good.getWeight(), 2);
                                        pricemoney = ScaleUtil.formatDouble(DoubleOperation.mul(pricemoney, 100.0), 2);
                                        pricemoneyl = (long) pricemoney;
                                    } else if (good.getUnit() == 5) {
                                        pricemoney = DoubleOperation.div(yuanpricedouble, good.getNumber(), 2);
                                        pricemoney = ScaleUtil.formatDouble(DoubleOperation.mul(pricemoney, 100.0), 2);
                                        pricemoneyl = (long) pricemoney;
                                    } else if (good.getUnit() == 4) {
                                        pricemoney = DoubleOperation.div(yuanpricedouble, DoubleOperation.div(good.getWeight(), 1000.0, 3), 2);
                                        pricemoney = ScaleUtil.formatDouble(DoubleOperation.mul(pricemoney, 100.0), 2);
                                        pricemoneyl = (long) pricemoney;
                                    }
                                    OrmliteOrderDetail detail = null;
                                    // Weights are stored in grams in both weight units. A 1.5 kg
                                    // line is multiplied to 1500, and a gram line such as 500 is
                                    // stored as it is.
                                    if (good.getUnit() == 1) {
                                        detail = new OrmliteOrderDetail(good.getName(), good.getImgUrl(),
                                                good.getGoodId(), (long) DoubleOperation.mul(good.getWeight(), 1000.0),
                                                0L, good.getUnit(), goodweightprice, pricemoneyl, goodprice, createtime);

                                    } else if (good.getUnit() == 5) {
                                        detail = new OrmliteOrderDetail(good.getName(), good.getImgUrl(),
                                                good.getGoodId(), 0L, good.getNumber(), good.getUnit(), goodweightprice, pricemoneyl, goodprice, createtime);
                                    } else if (good.getUnit() == 4) {
                                        detail = new OrmliteOrderDetail(good.getName(), good.getImgUrl(),
                                                good.getGoodId(), (long) good.getWeight(), good.getNumber(), good.getUnit(), goodweightprice, pricemoneyl, goodprice, createtime);
                                    }
                                    detail.setOrder(order);
                                    detailList.add(detail);
                                }
                            }
                            // Non-wireless scales with a known address use that address as the
                            // secret id. All other cases use the seller id as text.
                            if(address!=null&&isWirelessScale==false){
                                order.setSecretid(address);
                            }else {
                                order.setSecretid(String.valueOf(sellerId));
                            }
                            // The order row is written before its detail rows, and every detail
                            // was already linked to it through setOrder.
                            orderDao.orderAdd(order);
                            detailDao.orderDetailBatchAdd(detailList);
                            LogUtils.d(TAG, "保持订单，记账到数据库");
                            // Printing has its own catch, so a printer failure after the rows are
                            // stored still ends in the success message. With two tickets set, the
                            // second is printed one second after the first, using first argument
                            // 1.
                            if (isPrint) {
                                try {
                                    if ((boolean) SPHelper.get(EasyActivity.this, "isPrintTwoTitick", false)) {
                                        PrintUtil.getInstance().newPrintOrderData(0, order, detailList);
                                        Thread.sleep(1000);
                                        PrintUtil.getInstance().newPrintOrderData(1, order, detailList);
                                    } else {
                                        PrintUtil.getInstance().newPrintOrderData(0, order, detailList);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //收款成功后的处理
                            mHandler.sendEmptyMessage(MSG_SAVE_ORDER_SUCCEED);
                            // Returning here keeps the failure message below from being sent after
                            // a success.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from building or saving the order lands here. The failure
                    // message is then sent.
                    e.printStackTrace();
                }
                //保存失败后的处理
                mHandler.sendEmptyMessage(MSG_SAVE_ORDER_FAIL);
                // Reached for an empty basket as well as after an exception, because only the
                // success path returns early.
                LogUtils.e(TAG, "保存订单，操作数据库失败！");
            }
        }).start();
    }


    /**
     * 当稳定时语音提示重量信息
     *
     * @param weith
     * @param price
     */
    private void playWeithVedio(String weith, String price) {
        // Speaks only when both the voice setting and the stable-announcement setting are on.
        // isPlayVedioStable then holds off repeats until a zero reading or a cleared price.
        boolean isUsevidio = (boolean) SPHelper.get(this, "isUsevidio", false);
        boolean checkboxSet1 = (boolean) SPHelper.get(this, "checkboxSet1", false);
        if (isUsevidio && checkboxSet1) {
            if (!isPlayVedioStable) {
                isPlayVedioStable = true;
                List<String> strlist = new ArrayList<>();
                strlist.add(weith);

                // This local unit is read again from settings on every call and hides the field.
                // The spoken unit therefore follows the current setting, not the unit read in
                // onCreate.
                String unit = (String) SPHelper.get(this, "checkboxUnit", "kg");
                if (unit.equals("kg")) {
                    strlist.add(VoiceSpeaker.UNIT_KG);
                } else {
                    strlist.add(VoiceSpeaker.UNIT_G);
                }
                // The price and the yuan word are spoken only in price mode and only when a price
                // was passed. The Bluetooth weight-mode path passes null.
                if (isPriceMode && price != null) {
                    strlist.add(price);
                    strlist.add(VoiceSpeaker.UNIT_YUAN);
                }

                VoiceSpeaker.getInstance().speak(strlist);
            }
        }

    }

    /**
     * 当点击累计后语音提示总金额信息
     *
     * @param money
     */
    private void playLeijinVedio(String money) {
        // Speaks the basket total after accumulating, and only when voice and the
        // total-announcement setting are both enabled.
        boolean isUsevidio = (boolean) SPHelper.get(this, "isUsevidio", false);
        boolean checkboxSet2 = (boolean) SPHelper.get(this, "checkboxSet2", false);
        if (isUsevidio && checkboxSet2) {
            // The total text carries the yuan suffix added by updateLeijiUi. It is removed so the
            // number can be parsed, for example "18.5元" becomes "18.5".
            if (money.endsWith("元")) {
                money = money.substring(0, money.length() - 1);
            }
            money = ScaleUtil.getTwoValidDecimal(Double.parseDouble(money), "#.##");
            List<String> strlist = new ArrayList<>();
            strlist.add(VoiceSpeaker.ALL_MONEY);
            strlist.add(money);
            strlist.add(VoiceSpeaker.UNIT_YUAN);
            VoiceSpeaker.getInstance().speak(strlist);
        }

    }

}
