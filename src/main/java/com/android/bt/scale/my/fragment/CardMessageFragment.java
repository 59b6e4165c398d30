/*
 * Collects the bank card number and bank name for one step of a form that an activity hosts.
 * Before the view is shown, the activity passes in three things through the setters: its Handler,
 * the shared MerchantNewInfo and the edit flag. The fragment answers only by sending empty
 * messages to that Handler, after it has checked both fields and stored the record.
 */
package com.android.bt.scale.my.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.android.bt.scale.my.BindBankCardActivity;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.torberel.scale.utils.SPHelper;

/**
 * Second step of BindBankCardActivity: the bank card of the merchant record that
 * HavePaperFragment filled in. Next adds the card number and bank to the record, keeps it as
 * "mchntInfo" and moves on to the photos (MSG_EDIT_UP_IMG); Last goes back to the merchant form.
 */
public class CardMessageFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_card_no;
    private EditText et_bank_name;
    /**
     * Used by both buttons without a null check, so setHandler must run before any tap.
     */
    private Handler mActivityHandler;
    /**
     * Next writes the card fields into this object and then stores it, so the later steps see the
     * same record.
     */
    private MerchantNewInfo merchantInfo;
    /**
     * Only read in onViewCreated, where it decides whether the stored card is put back into the
     * fields.
     */
    private boolean isEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_message;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initView(View view) {
        et_card_no = view.findViewById(R.id.et_card_no);
        et_bank_name = view.findViewById(R.id.et_bank_name);
        Button btn_last = view.findViewById(R.id.btn_last);
        Button btn_next = view.findViewById(R.id.btn_next);
        btn_last.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    public void setHandler(Handler handler) {
        this.mActivityHandler = handler;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setMerchantInfo(MerchantNewInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While editing, the card of the stored record is shown again each time the view is made.
        MerchantNewInfo stored = (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
        // The fields are filled from the stored record, not from merchantInfo; stored is null when
        // nothing has been saved under "mchntInfo" yet, and then the fields stay as they are.
        if (isEdit && stored != null) {
            et_card_no.setText(stored.getBankCardNo());
            et_bank_name.setText(stored.getBankName());
        }
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_last:
                // Last neither checks nor saves the fields, so the card typed here is not written
                // to the record.
                mActivityHandler.sendEmptyMessage(BindBankCardActivity.MSG_GOTO_LAST);
                break;
            case R.id.btn_next:
                String cardNo = et_card_no.getText().toString().trim();
                String bankName = et_bank_name.getText().toString().trim();
                // Both values are trimmed first, so a field holding only spaces counts as empty;
                // the card number is checked before the bank, so with both empty only the card
                // message shows.
                if (cardNo.isEmpty()) {
                    ToastUtils.showTextToast("请输入银行卡号");
                    return;
                }
                if (bankName.isEmpty()) {
                    ToastUtils.showTextToast("请输入开户银行");
                    return;
                }
                merchantInfo.setBankCardNo(cardNo);
                merchantInfo.setBankName(bankName);
                // The record is saved before the step message is sent, so the step that follows,
                // and a later edit session through onViewCreated, read the card from "mchntInfo".
                SPHelper.saveObject(getContext(), merchantInfo, "mchntInfo");
                mActivityHandler.sendEmptyMessage(BindBankCardActivity.MSG_EDIT_UP_IMG);
                break;
        }
    }
}
