/*
 * Shows the withdrawal screen, picking which bind-state fragment fills the fragment_cash container
 * and showing a withdrawable amount. init starts a background request for the merchant record, or,
 * when offline, uses the copy cached under "mchntInfo" and the "isSuppotOnlinePay" flag. The
 * worker thread parses the reply, caches the merchant, fetches today's sales sum when the merchant
 * is approved, and then posts one of three message codes. WithDrawalsHandler turns each code into
 * a fragment swap on the UI thread. A reused dialog shows audit remarks and opens bank-card
 * binding for result; a success result switches to the review fragment.
 */
package com.android.bt.scale.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.my.fragment.BankSuccessFragment;
import com.android.bt.scale.my.fragment.BindExamineFragment;
import com.android.bt.scale.my.fragment.StartBindFragment;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 提现
 */
public class WithDrawalsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Carries results from the worker thread in getMchntInfo to the UI thread; it is created in
     * init before any request starts, so sends never find it null.
     */
    private WithDrawalsHandler mHandler;

    /**
     * Message codes posted by getMchntInfo and dispatched in WithDrawalsHandler.handleMessage;
     * only these three are handled there.
     */
    private static final int MSG_GET_INFO_SUCCEED = 3601;
    private static final int MSG_GET_INFO_FAIL = 3602;
    private static final int MSG_MERCHANT_NOT_BIND = 3603;                        //未绑卡

    //Fragment与FragmentManager
    private FragmentManager fragmentManager;
    /**
     * All three fragments are created once in init and reused by every replaceFragment call, so
     * switching states does not recreate them.
     */
    private StartBindFragment startBindFragment;
    private BindExamineFragment bindExamineFragment;
    private BankSuccessFragment  bankSuccessFragment;

    private TextView tv_money_number;
    /**
     * Online sales sum for today, written by the worker thread only when the merchant is editable
     * and checked; otherwise it keeps its previous value, zero on a fresh activity.
     */
    private long online;

    /**
     * Created lazily on the first showMessageDialog call and reused afterwards, so its listener
     * and views are wired only once.
     */
    private AlertDialog messageDialog;
    /**
     * Message view inside messageDialog's window; it is assigned only when the dialog is first
     * built, which is why showMessageDialog sets its text after either branch.
     */
    private TextView tv_failstr;

    /**
     * 获取商户信息失败
     */
    private void toGetMerchantInfoFail() {
        // The fallback uses the last cached merchant; if none was ever cached, the loading
        // indicator is hidden and no fragment is placed.
        hideLoading();
        MerchantNewInfo merchantInfo =  (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
        if (merchantInfo != null) {
            // The flag is read from storage with a default of false, so a missing value shows the
            // review fragment instead of the success one.
            boolean isSuppotOnlinePay = (boolean) SPHelper.get(getContext(), "isSuppotOnlinePay", false);
            if (isSuppotOnlinePay) {
                replaceFragment(bankSuccessFragment);
            }else {
                //待审核
                replaceFragment(bindExamineFragment);
            }
        }
    }

    /**
     * 获取商户信息成功
     */
    private void toGetMerchantInfoSucceed() {
        hideLoading();
        // The worker thread saved this object just before posting MSG_GET_INFO_SUCCEED, so it
        // reflects the reply that was just parsed.
        MerchantNewInfo merchantInfo =  (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
        if (merchantInfo != null) {
            // Only isEditable 1 with check 1 shows the bank-success fragment; every other pair
            // shows the review fragment, and the pairs 1/2 and 1/0 also pop the remark dialog.
            if (merchantInfo.getIsEditable() == 1 && merchantInfo.getCheck() == 1) {
                replaceFragment(bankSuccessFragment);
            }else if (merchantInfo.getIsEditable() == 1 && merchantInfo.getCheck() == 2) {
                replaceFragment(bindExamineFragment);
                showMessageDialog(merchantInfo.getRemark());
            }else if (merchantInfo.getIsEditable() == 0 && merchantInfo.getCheck() == 0) {
                replaceFragment(bindExamineFragment);
             }else if (merchantInfo.getIsEditable() == 1 && merchantInfo.getCheck() == 0) {
                replaceFragment(bindExamineFragment);
                 showMessageDialog(merchantInfo.getRemark());
             }else{
                replaceFragment(bindExamineFragment);
            }
        }

        //可提现金额(扣除手续费)
        if (online == 0) {
            // With no online sales, the amount is shown as the fixed text "0.0", with no
            // arithmetic.
            tv_money_number.setText("0.0");
        }else if (online < 250) {
            // Below 250 no fee is subtracted and the amount is scaled by 0.01 and rounded to two
            // places; for example 100 shows 1.0.
            double withdrawalAmountPoundage2 = ScaleUtil.formatDouble(DoubleOperation.mul(online, 0.01), 2);
            tv_money_number.setText(String.valueOf(withdrawalAmountPoundage2));
        }else {
            // From 250 up, a fee of online times 4e-05 is subtracted from the scaled amount, with
            // both rounded to two places first; for example 10000 gives 100.0 minus 0.4, shown as
            // 99.6.
            double withdrawalAmountPoundage = ScaleUtil.formatDouble(DoubleOperation.mul(online, 4e-05), 2);
            double withdrawalAmountPoundage1 = ScaleUtil.formatDouble(DoubleOperation.mul(online, 0.01), 2);
            double withdrawalAmountPoundage2 = DoubleOperation.sub(withdrawalAmountPoundage1, withdrawalAmountPoundage);
            tv_money_number.setText(String.valueOf(withdrawalAmountPoundage2));
        }
    }


    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, WithDrawalsActivity.class);
        return intent;
    }

    @Override
    protected void init() {
        // The handler must exist before getMchntInfo runs, because the worker thread posts to it.
        mHandler = new WithDrawalsHandler(this);

        fragmentManager = getSupportFragmentManager();
        startBindFragment = new StartBindFragment();
        bindExamineFragment = new BindExamineFragment();
        bankSuccessFragment = new BankSuccessFragment();

        initView();
        // A positive network type triggers the online request; otherwise the screen is chosen from
        // cached data without a loading indicator.
        int netType =ScaleUtil.getNetWorkType(this);
        if (netType > 0) {
            showLoading();

            //查询商户信息
            getMchntInfo();
        }else {
            MerchantNewInfo merchantInfo =  (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
            boolean isSuppotOnlinePay = (boolean) SPHelper.get(getContext(), "isSuppotOnlinePay", false);
            // With no cached merchant, only a toast asking for a network connection is shown and
            // the fragment container stays empty.
            if (merchantInfo == null) {
                ToastUtils.showTextToast("请连接网络");
            }else {
                if (isSuppotOnlinePay) {
                    replaceFragment(bankSuccessFragment);
                }else {
                    replaceFragment(bindExamineFragment);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void doDestroy() {
    }

    private void initView() {
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_money_number = (TextView) findViewById(R.id.tv_money_number);

        btn_back.setOnClickListener(this);
    }

    /**
     * 替换显示的Fragment
     *
     * @param fragment
     */
    private void replaceFragment(Fragment fragment) {
        // Each call replaces whatever fragment is in fragment_cash, so only one state fragment is
        // shown at a time.
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fragment_cash, fragment);
        // Commits allowing state loss, so a swap triggered by a late network result does not throw
        // after the activity's state is saved, at the cost of the swap possibly being lost on
        // restore.
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 处理页面返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Request code 1 is the bank-card binding started from the dialog's confirm
                // button; result code 1 switches to the review fragment, and any other result
                // leaves the screen as is.
                if (resultCode == 1) {       //绑卡成功
                    replaceFragment(bindExamineFragment);
                }
                break;
        }
    }

    /**
     * 获取保留信息(省市区信息)
     * @param merchantInfo
     */
    public void getReserverInfo(MerchantNewInfo merchantInfo) {
        // Fills area, bank, city and province names from the comma-separated reserve field in that
        // order; blank parts set the field to null.
        if (!ScaleUtil.isStringEmpty(merchantInfo.getReserve())) {
            String[] splitRes = merchantInfo.getReserve().split(",");
            // Names are only touched when there are exactly four parts; any other count, or an
            // empty reserve, leaves the existing values unchanged. For example "A,,C,D" sets bank
            // to null.
            if (splitRes.length == 4) {
                if (!ScaleUtil.isStringEmpty(splitRes[0])) {
                    merchantInfo.setAreaName(splitRes[0]);
                }else {
                    merchantInfo.setAreaName(null);
                }
                if (!ScaleUtil.isStringEmpty(splitRes[1])) {
                    merchantInfo.setBankName(splitRes[1]);
                }else {
                    merchantInfo.setBankName(null);
                }
                if (!ScaleUtil.isStringEmpty(splitRes[2])) {
                    merchantInfo.setCityName(splitRes[2]);
                }else {
                    merchantInfo.setCityName(null);
                }
                if (!ScaleUtil.isStringEmpty(splitRes[3])) {
                    merchantInfo.setProvinceName(splitRes[3]);
                }else {
                    merchantInfo.setProvinceName(null);
                }
            }
        }
    }

    //查询商户信息
    private void getMchntInfo() {
        // The calls use blocking execute, so they run on a new thread; UI work happens only after
        // a message reaches mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The saved login token, or null when absent, is passed into the merchant-info and
                // sales-sum URLs.
                String token =(String) SPHelper.get(getContext(), "loginToken", null);
                String mchntInfoUrl = ScaleOkHttpUtils.getMchntInfo(getContext(), token, 4);
                try {
                    Response response = OkHttpUtils.get().url(mchntInfoUrl).build().execute();
                    // Any non-success HTTP status, empty body or thrown exception falls through to
                    // MSG_GET_INFO_FAIL at the end.
                    if (response != null && response.isSuccessful()) {
                        String jsonData = response.body().string();
                        if (!ScaleUtil.isStringEmpty(jsonData)) {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int codeId = jsonObject.getInt("codeId");
                            // A codeId other than 1 is treated as "merchant not bound" rather than
                            // as a failure, so the start-bind fragment is shown.
                            if (1 == codeId) {              //1:成功
                                JSONObject simpleJson = jsonObject.getJSONObject("dataObject");
                                JSONObject merchantB = simpleJson.getJSONObject("merchantBrief");
                                JSONObject merchantInfoJson = simpleJson.getJSONObject("merchantInfo");
                                MerchantNewInfo merchantInfo = JSON.parseObject(merchantInfoJson.toString(), MerchantNewInfo.class);
                                getReserverInfo(merchantInfo);
                                merchantInfo.setHolder(merchantB.getString("holder"));
                                // check is optional in merchantBrief; when absent, the value from
                                // the parsed merchantInfo is kept, while isEditable, holder and
                                // remark are required and throw if missing.
                                if (merchantB.has("check")) {
                                    merchantInfo.setCheck(merchantB.getInt("check"));
                                }
                                merchantInfo.setIsEditable(merchantB.getInt("isEditable"));
                                merchantInfo.setRemark(merchantB.getString("remark"));

                                // Copies the ID card number into the link certificate field before
                                // caching.
                                merchantInfo.setLinkCertNo(merchantInfo.getIdCardNo());

                                // Saved before the message is posted, because
                                // toGetMerchantInfoSucceed and later offline starts read the
                                // merchant back from storage instead of from the message.
                                SPHelper.saveObject(getContext(), merchantInfo, "mchntInfo");

                                // The sales sum is only fetched for an approved merchant, matching
                                // the only state in which toGetMerchantInfoSucceed shows the
                                // success fragment.
                                if (merchantInfo.getIsEditable() == 1 && merchantInfo.getCheck() == 1) {
                                    long currentTime = System.currentTimeMillis();
                                    try {
                                        // The time window runs from the start to the end of the
                                        // current day, taken from a single currentTime reading.
                                        long end = TimeUlit.getDateEndTime(currentTime);   //获取结束时间
                                        long start = TimeUlit.getDateStartTime(currentTime); //获取开始时间

                                        String salesStatisticsSumUrl = ScaleOkHttpUtils.getSalesStatisticsSum(getContext(), token, start, end);
                                        Response response1 = OkHttpUtils.get().url(salesStatisticsSumUrl).build().execute();
                                        if (response1 != null && response1.isSuccessful()) {
                                            String data1 = response1.body().string();
                                            if (!ScaleUtil.isStringEmpty(data1)) {
                                                JSONObject dataObject = new JSONObject(data1);
                                                int codeId1 = dataObject.getInt("codeId");
                                                if (1== codeId1) {      //汇总统计
                                                    JSONObject dataObject1 = dataObject.getJSONObject("dataObject");
                                                    if (dataObject1.has("online")) {
                                                        // Only set when codeId is 1 and the key exists; any
                                                        // failure in this inner block is logged and the
                                                        // success message is still sent.
                                                        online = dataObject1.getLong("online");
                                                    }
                                                }
                                            }
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                mHandler.sendEmptyMessage(MSG_GET_INFO_SUCCEED);
                            } else {                        //未查到商户信息
                                mHandler.sendEmptyMessage(MSG_MERCHANT_NOT_BIND);
                            }
                            // Returning here stops the failure message below from also being sent
                            // after a parsed reply.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after an exception or an unusable HTTP reply, so the UI falls back to
                // cached data.
                mHandler.sendEmptyMessage(MSG_GET_INFO_FAIL);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void showMessageDialog(String message) {
        // The builder path runs once: show must come before getWindow customisation so the content
        // view replaces the default dialog layout.
        if (messageDialog == null) {
            messageDialog = new AlertDialog.Builder(this).create();
            messageDialog.setCanceledOnTouchOutside(true);
            messageDialog.setCancelable(true);
            messageDialog.show();

            Window window = messageDialog.getWindow();
            window.setContentView(R.layout.dialog_audit_message);
            window.setBackgroundDrawableResource(R.color.transparent);                    //除去默认背景
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
            tv_failstr = (TextView) window.findViewById(R.id.tv_failstr);
            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();

                    // Starts binding with request code 1, whose result is handled in
                    // onActivityResult.
                    startActivityForResult(BindBankCardActivity.getLaunchIntent(getContext(), true), 1);
                }
            });
        } else {
            // Later calls only re-show the existing dialog; the message text is refreshed below in
            // both cases.
            messageDialog.show();
        }
        tv_failstr.setText(message);
    }

    /**
     * Asks for the audit status on the library's async callback; only a codeId of -1 with
     * auditStatus 1 opens the dialog with the rejection reason, and parse errors or empty replies
     * show a server-error toast.
     */
    private void getLeShuaStatus() {
        String token = (String)SPHelper.get(getContext(), "loginToken", null);
        String leShuaResultUrl = ScaleOkHttpUtils.getLeShuaStatus(getContext(), token);
        OkHttpUtils.get().url(leShuaResultUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int codeId = jsonObject.getInt("codeId");
                                if (-1 == codeId) {             //-1 error 错误
                                    JSONObject dataObject = jsonObject.getJSONObject("dataObject");
                                    int auditStatus = dataObject.getInt("auditStatus");
                                    if (1 == auditStatus) {     //1:失败
                                        showMessageDialog(dataObject.getString("nopassReason"));
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showTextToast("服务器异常，请稍后重试");
                            }
                        }else {
                            ToastUtils.showTextToast("服务器异常，请稍后重试");
                        }
                    }
                });
    }


    /**
     * Dispatches worker-thread results on the thread that owns its looper; each message code maps
     * to one UI outcome.
     */
    static class WithDrawalsHandler extends BaseHandler<WithDrawalsActivity> {

        private WithDrawalsHandler(WithDrawalsActivity captureActivity) {
            super(captureActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // When getSolid yields null the message is dropped, so no fragment swap runs without
            // an activity.
            WithDrawalsActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_INFO_SUCCEED:
                    //获取商户信息成功
                    solid.toGetMerchantInfoSucceed();
                    break;
                // Not bound: hides loading and shows the start-bind fragment directly, without
                // reading the cache.
                case MSG_MERCHANT_NOT_BIND:
                    solid.hideLoading();
                    solid.replaceFragment(solid.startBindFragment);
                    break;
                case MSG_GET_INFO_FAIL:
                    //获取商户信息失败
                    solid.toGetMerchantInfoFail();
                    break;
            }
        }
    }
}
