/*
 * Shows the bank card that is awaiting binding, using the merchant record cached under
 * "mchntInfo". initView reads that record once and sets the masked card number and the bank name.
 * It then chooses a logo with the same ordered substring chain used by BankSuccessFragment, but
 * leaves the card background alone.
 */
package com.android.bt.scale.my.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;

/**
 * Shows the bank card being bound, with a logo chosen by bank name.
 */
public class BindExamineFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        // The layout must provide img_banklog, bank_name and bank_number; a missing one makes the
        // matching call in initView throw a NullPointerException.
        return R.layout.fragment_bind_examine;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void initView(View view) {
        ImageView img_log = view.findViewById(R.id.img_banklog);
        TextView tv_bank_name = view.findViewById(R.id.bank_name);
        TextView tv_bank_no = view.findViewById(R.id.bank_number);
        // The value under "mchntInfo" must be a MerchantNewInfo or this cast throws
        // ClassCastException. A null result leaves all three views at their layout defaults.
        MerchantNewInfo mchntInfo = (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
        if (mchntInfo != null) {
            // The card number is set before the bank-name check, so it still appears when the bank
            // name is empty or null.
            tv_bank_no.setText(ScaleUtil.getBankCardNo(mchntInfo.getBankCardNo()));
            String mBankName = mchntInfo.getBankName();
            // An empty or null name skips both the name text and the logo, leaving whatever image
            // the layout defines.
            if (!ScaleUtil.isStringEmpty(mBankName)) {
                tv_bank_name.setText(mBankName);
                // The first matching substring wins, so the branch order decides the logo when a
                // name contains more than one key. It follows the same order as
                // BankSuccessFragment, which lets both screens show the same logo for the same
                // name.
                if (mBankName.contains("中国银行")) {
                    img_log.setImageResource(R.mipmap.bank_zhongguo);
                } else if (mBankName.contains("建设银行")) {
                    img_log.setImageResource(R.mipmap.bank_jiangshe);
                } else if (mBankName.contains("农业银行")) {
                    img_log.setImageResource(R.mipmap.bank_nongye);
                } else if (mBankName.contains("工商银行")) {
                    img_log.setImageResource(R.mipmap.bank_gongshang);
                } else if (mBankName.contains("招商银行")) {
                    img_log.setImageResource(R.mipmap.bank_zhaoshang);
                } else if (mBankName.contains("交通银行")) {
                    img_log.setImageResource(R.mipmap.bank_jiaotong);
                } else if (mBankName.contains("中信银行")) {
                    img_log.setImageResource(R.mipmap.bank_zhongxin);
                } else if (mBankName.contains("光大银行")) {
                    img_log.setImageResource(R.mipmap.bank_guangda);
                } else if (mBankName.contains("华夏银行")) {
                    img_log.setImageResource(R.mipmap.bank_huaxia);
                } else if (mBankName.contains("民生银行")) {
                    img_log.setImageResource(R.mipmap.bank_mingsheng);
                } else if (mBankName.contains("兴业银行")) {
                    img_log.setImageResource(R.mipmap.bank_xinye);
                } else if (mBankName.contains("广发银行")) {
                    img_log.setImageResource(R.mipmap.bank_guangfa);
                } else if (mBankName.contains("平安银行")) {
                    img_log.setImageResource(R.mipmap.bank_pinan);
                } else if (mBankName.contains("上海浦东发展银行")) {
                    img_log.setImageResource(R.mipmap.bank_pufa);
                } else if (mBankName.contains("邮政储蓄")) {
                    img_log.setImageResource(R.mipmap.bank_youzheng);
                } else if (mBankName.contains("北京银行")) {
                    img_log.setImageResource(R.mipmap.bank_beijing);
                } else if (mBankName.contains("天津银行")) {
                    img_log.setImageResource(R.mipmap.bank_tianjin);
                } else if (mBankName.contains("河北银行")) {
                    img_log.setImageResource(R.mipmap.bank_hebei);
                } else if (mBankName.contains("吉林银行")) {
                    img_log.setImageResource(R.mipmap.bank_jilin);
                } else if (mBankName.contains("上海银行")) {
                    img_log.setImageResource(R.mipmap.bank_shanghai);
                } else if (mBankName.contains("杭州银行")) {
                    img_log.setImageResource(R.mipmap.bank_hangzhou);
                } else if (mBankName.contains("宁波银行")) {
                    img_log.setImageResource(R.mipmap.bank_ninbo);
                } else if (mBankName.contains("广州银行")) {
                    img_log.setImageResource(R.mipmap.bank_guangzhou);
                } else if (mBankName.contains("东莞银行")) {
                    img_log.setImageResource(R.mipmap.bank_dongguang);
                } else if (mBankName.contains("华润银行")) {
                    img_log.setImageResource(R.mipmap.bank_huarun);
                } else {
                    // Non-empty names with no matching key fall back to the generic logo.
                    img_log.setImageResource(R.mipmap.bank_qita);
                }
            }
        }
    }
}
