/*
 * Fills a bound-card summary screen from the merchant record cached under the key "mchntInfo". All
 * work happens in initView, which BaseFragment is expected to call with the inflated layout. The
 * view looks up its widgets, reads the cached record once, and copies the merchant and card fields
 * into text views. It then picks a bank logo and a card background from an ordered chain of
 * substring tests on the bank name, with a generic pair as the fallback.
 */
package com.android.bt.scale.my.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;

/**
 * Shows the merchant details and the bound bank card, with logo and card background chosen by bank name.
 */
public class BankSuccessFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        // This layout must define every id that initView looks up; a missing id gives a null view
        // and a NullPointerException on the first setText or setImageResource call.
        return R.layout.fragment_bank_success;
    }

    /**
     * The fragment keeps no fields or listeners, so there is nothing to release here.
     */
    @Override
    protected void doDestroy() {

    }

    /**
     * Left empty because all setup depends on the inflated view and is done in initView.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void initView(View view) {
        // Every widget is a local variable, so the screen is filled once per view creation and is
        // not refreshed if the cached record changes later.
        ImageView img_log = view.findViewById(R.id.img_banklog);
        TextView tv_merchnat_name = view.findViewById(R.id.tv_merchant_name);
        TextView tv_principal = view.findViewById(R.id.tv_principal);
        TextView tv_phone = view.findViewById(R.id.tv_phoneno);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_bank_name = view.findViewById(R.id.bank_name);
        TextView tv_bank_no = view.findViewById(R.id.bank_number);
        // This is the card container whose background is swapped per bank, while img_log holds the
        // bank logo.
        RelativeLayout lay = view.findViewById(R.id.lay_bindcard);

        // The object stored under "mchntInfo" must be a MerchantNewInfo; any other stored type
        // makes this cast throw ClassCastException.
        MerchantNewInfo mchntInfo = (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
        // With no cached record, every widget keeps whatever the layout defines by default.
        if (mchntInfo != null) {
            tv_merchnat_name.setText(mchntInfo.getMerchantShortName());
            tv_principal.setText(mchntInfo.getHolder());
            // The mobile value goes through ScaleUtil.formatPhoneNo and the card number through
            // getBankCardNo, rather than being shown raw.
            tv_phone.setText(ScaleUtil.formatPhoneNo(mchntInfo.getMobile()));
            tv_address.setText(mchntInfo.getAddress());
            tv_bank_no.setText(ScaleUtil.getBankCardNo(mchntInfo.getBankCardNo()));
            String mBankName = mchntInfo.getBankName();
            // Merchant and card-number fields are already set above, so an empty or null bank name
            // only skips the bank name, logo and background.
            if (!ScaleUtil.isStringEmpty(mBankName)) {
                tv_bank_name.setText(mBankName);
                // The tests run in order and the first substring match wins. For example, a name
                // containing both the key tested here and a key tested further down takes this
                // branch. Reordering branches can therefore change which logo and background a
                // bank gets. Several banks share the same background resource, so only the logo
                // distinguishes them.
                if (mBankName.contains("中国银行")) {
                    img_log.setImageResource(R.mipmap.bank_zhongguo);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("建设银行")) {
                    img_log.setImageResource(R.mipmap.bank_jiangshe);
                    lay.setBackgroundResource(R.mipmap.bank_1);
                } else if (mBankName.contains("农业银行")) {
                    img_log.setImageResource(R.mipmap.bank_nongye);
                    lay.setBackgroundResource(R.mipmap.bank_3);
                } else if (mBankName.contains("工商银行")) {
                    img_log.setImageResource(R.mipmap.bank_gongshang);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("招商银行")) {
                    img_log.setImageResource(R.mipmap.bank_zhaoshang);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("交通银行")) {
                    img_log.setImageResource(R.mipmap.bank_jiaotong);
                    lay.setBackgroundResource(R.mipmap.bank_5);
                } else if (mBankName.contains("中信银行")) {
                    img_log.setImageResource(R.mipmap.bank_zhongxin);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("光大银行")) {
                    img_log.setImageResource(R.mipmap.bank_guangda);
                    lay.setBackgroundResource(R.mipmap.bank_6);
                } else if (mBankName.contains("华夏银行")) {
                    img_log.setImageResource(R.mipmap.bank_huaxia);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("民生银行")) {
                    img_log.setImageResource(R.mipmap.bank_mingsheng);
                    lay.setBackgroundResource(R.mipmap.bank_2);
                } else if (mBankName.contains("兴业银行")) {
                    img_log.setImageResource(R.mipmap.bank_xinye);
                    lay.setBackgroundResource(R.mipmap.bank_5);
                } else if (mBankName.contains("广发银行")) {
                    img_log.setImageResource(R.mipmap.bank_guangfa);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("平安银行")) {
                    img_log.setImageResource(R.mipmap.bank_pinan);
                    lay.setBackgroundResource(R.mipmap.bank_4);
                } else if (mBankName.contains("上海浦东发展银行")) {
                    img_log.setImageResource(R.mipmap.bank_pufa);
                    lay.setBackgroundResource(R.mipmap.bank_5);
                } else if (mBankName.contains("邮政储蓄")) {
                    img_log.setImageResource(R.mipmap.bank_youzheng);
                    lay.setBackgroundResource(R.mipmap.bank_3);
                } else if (mBankName.contains("北京银行")) {
                    img_log.setImageResource(R.mipmap.bank_beijing);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("天津银行")) {
                    img_log.setImageResource(R.mipmap.bank_tianjin);
                    lay.setBackgroundResource(R.mipmap.bank_1);
                } else if (mBankName.contains("河北银行")) {
                    img_log.setImageResource(R.mipmap.bank_hebei);
                    lay.setBackgroundResource(R.mipmap.bank_5);
                } else if (mBankName.contains("吉林银行")) {
                    img_log.setImageResource(R.mipmap.bank_jilin);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("上海银行")) {
                    img_log.setImageResource(R.mipmap.bank_shanghai);
                    lay.setBackgroundResource(R.mipmap.bank_6);
                } else if (mBankName.contains("杭州银行")) {
                    img_log.setImageResource(R.mipmap.bank_hangzhou);
                    lay.setBackgroundResource(R.mipmap.bank_2);
                } else if (mBankName.contains("宁波银行")) {
                    img_log.setImageResource(R.mipmap.bank_ninbo);
                    lay.setBackgroundResource(R.mipmap.bank_4);
                } else if (mBankName.contains("广州银行")) {
                    img_log.setImageResource(R.mipmap.bank_guangzhou);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("东莞银行")) {
                    img_log.setImageResource(R.mipmap.bank_dongguang);
                    lay.setBackgroundResource(R.mipmap.bank_7);
                } else if (mBankName.contains("华润银行")) {
                    img_log.setImageResource(R.mipmap.bank_huarun);
                    lay.setBackgroundResource(R.mipmap.bank_4);
                } else {
                    // Any non-empty name that matches no key gets the generic logo and background,
                    // so the card never keeps a stale image from the layout once a name is
                    // present.
                    img_log.setImageResource(R.mipmap.bank_qita);
                    lay.setBackgroundResource(R.mipmap.bank_8);
                }
            }
        }
    }
}
