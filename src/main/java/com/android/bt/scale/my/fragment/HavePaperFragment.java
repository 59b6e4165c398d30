/*
 * Collects a merchant's name, address, region, applicant name, mobile number, ID card number and
 * ID card validity dates, checks them, and hands them to the hosting activity as a
 * MerchantNewInfo. initView wires the layout. onViewCreated then fills the form from the record
 * stored under "mchntInfo" when setEdit(true) was called beforehand. Region choices come from an
 * address popup, and dates come from a time picker whose callback uses onChlickType to decide
 * which date label to fill. Pressing next runs doGetView, which sends the finished record through
 * the Handler passed to setHandler.
 */
package com.android.bt.scale.my.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.widget.popwindow.ChangeAddressPopwindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.android.bt.scale.widget.wheeltime.TimePickerView;
import com.android.bt.scale.my.BindBankCardActivity;

import java.util.Date;

public class HavePaperFragment extends BaseFragment implements  View.OnClickListener,
        TimePickerView.OnTimeSelectListener {
    private EditText et_fullName;
    private EditText et_address;
    private EditText et_name;
    private EditText et_mobile;
    private EditText et_idcard;
    private TextView tv_city;
    private TextView tv_start;
    private TextView tv_end;
    private Handler mActivityHandler;
    /**
     * Region names and codes start at fixed defaults and are replaced either by the stored record
     * in edit mode or by each popup selection; doGetView copies whatever values they hold at the
     * moment next is pressed.
     */
    private String provinceStr = "广东省";
    private String cityStr = "深圳市";
    private String areaStr = "宝安区";
    private String provinceCode = "440000";
    private String cityCode ="440300";
    private String areaCode  ="440306";
    /**
     * A new picker is built on every date-row click, so each one opens at the current date rather
     * than at the last pick.
     */
    private TimePickerView pvTime;//时间选择器
    /**
     * Tells onTimeSelect which label to fill: 1 for the start date, 2 for the end date. It stays 0
     * until a date row is clicked, and a selection made while it is 0 is ignored.
     */
    private int onChlickType =0;//点击了哪个listitem
    /**
     * Read in onViewCreated, so setEdit must be called before the fragment's view is made to take
     * effect.
     */
    private boolean isEdit;//是否是修改之前填的过的商家
    @Override
    protected int getLayoutId() {
        return R.layout.fragement_have_paper;
    }

    /**
     * Only view lookup and listener wiring happen here; the city, start and end rows and the next
     * button all route to onClick.
     */
    @Override
    protected void initView(View view) {
        et_fullName = (EditText) view.findViewById(R.id.et_fullName);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_idcard = (EditText) view.findViewById(R.id.et_idcard);
        Button btn_next = (Button) view.findViewById(R.id.btn_next);
        RelativeLayout rel_city = (RelativeLayout) view.findViewById(R.id.rel_city);
        RelativeLayout rel_start = (RelativeLayout) view.findViewById(R.id.rel_start);
        RelativeLayout rel_end = (RelativeLayout) view.findViewById(R.id.rel_end);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        rel_city.setOnClickListener(this);
        rel_start.setOnClickListener(this);
        rel_end.setOnClickListener(this);
        btn_next.setOnClickListener(this);


    }

    @Override
    protected void init() {

    }


    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While editing, the stored record fills the form each time its view is made (not on every
        // resume, which would replace what was typed since).
        if (isEdit) {
            // If no record is stored, the form stays empty and the default region names and codes
            // are kept.
            MerchantNewInfo mchntInfo = (MerchantNewInfo) SPHelper.getObject(getContext(), "mchntInfo");
            if (mchntInfo != null) {
                et_fullName.setText(mchntInfo.getMerchantShortName());
                et_address.setText(mchntInfo.getAddress());
                et_name.setText(mchntInfo.getHolder());
                et_mobile.setText(mchntInfo.getMobile());
                et_idcard.setText(mchntInfo.getIdCardNo());
                provinceStr = mchntInfo.getProvinceName();
                cityStr = mchntInfo.getCityName();
                areaStr = mchntInfo.getAreaName();
                tv_start.setText(mchntInfo.getIdCardStart());
                tv_end.setText(mchntInfo.getIdCardEnd());
                // Only the names are shown, but the codes are restored below as well, so a later
                // doGetView with no new popup pick still sends names and codes from the same
                // record.
                tv_city.setText(provinceStr + " " + cityStr + " " + areaStr);
                et_fullName.requestFocus();
                // Puts the cursor after the prefilled name so that typing appends to it instead of
                // inserting at the start.
                et_fullName.setSelection(et_fullName.getText().length());
                provinceCode = mchntInfo.getProvinceCode();
                cityCode = mchntInfo.getCityCode();
                areaCode = mchntInfo.getAreaCode();
            }
        }

    }



    @Override
    protected void doDestroy() {

    }

    /**
     * Must be called before the next button is used, because doGetView sends its result only
     * through this handler.
     */
    public void setHandler(Handler handler){
        this.mActivityHandler=handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                doGetView();
                break;
            case R.id.rel_start:
                // Closing the keyboard first keeps it from covering the picker, which is shown at
                // the bottom of the screen.
                IMEUtil.closeIME(v,getActivity());
                onChlickType =1;
                // Type 4 builds a year-month-day picker; the start and end rows share it and
                // differ only in onChlickType.
                setpvTime(4,v);
                break;
            case R.id.rel_end:
                IMEUtil.closeIME(v,getActivity());
                onChlickType =2;
                setpvTime(4,v);
                break;
            case R.id.rel_city:
                IMEUtil.closeIME(v, getActivity());
                // A fresh popup is built on each click. Its listener overwrites all six region
                // fields together, so the names and codes always come from the same selection.
                ChangeAddressPopwindow pwAddr = new ChangeAddressPopwindow(getActivity());
                pwAddr.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                pwAddr.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                    @Override
                    public void onClick(ProvinceBean province, CityBean city, AreaBean area) {
                        tv_city.setText(province.getName() + " " + city.getName() + " " + area.getName());

                        provinceStr = province.getName();
                        cityStr = city.getName();
                        areaStr = area.getName();
                        provinceCode = province.getCode();
                        cityCode = city.getCode();
                        areaCode =area.getCode();
                    }
                });
                break;
        }
    }

    /**
     * Checks fields from top to bottom and stops at the first failure with a toast, so each press
     * reports only one problem. Emptiness is tested on the raw text, while length and pattern
     * checks use the trimmed text. For example, a name made of four letters plus spaces passes the
     * empty check but has trimmed length 4 and fails the length check.
     */
    private void doGetView() {
        if (TextUtils.isEmpty(et_fullName.getText())) {
            ToastUtils.showTextToast("请输入商户名称");
            return;
        }
        String fullname = et_fullName.getText().toString().trim();
        // Both bounds are inclusive: names of 5 and 20 characters pass, while names of 4 and 21
        // characters fail.
        if(fullname.length()<5 ||  fullname.length() >20){
            ToastUtils.showTextToast("商户名称长度必须在5-20之间");
            return;
        }
        if(!PatternUtil.isValidScaleName(fullname)){
            ToastUtils.showTextToast("商户名称由数字、字母、中文、下划线组成");
            return;
        }
        if (TextUtils.isEmpty(et_address.getText())) {
            ToastUtils.showTextToast("请输入地址");
            return;
        }
        String address = et_address.getText().toString().trim();
        if(!PatternUtil.isValidScaleName(address)){
            ToastUtils.showTextToast("地址由数字、字母、中文、下划线组成");
            return;
        }
        // The applicant name is only checked for emptiness, with no pattern or length rule, unlike
        // the merchant name and the address.
        if (TextUtils.isEmpty(et_name.getText())) {
            ToastUtils.showTextToast("请输入申请人姓名");
            return;
        }
        if (TextUtils.isEmpty(et_mobile.getText())) {
            ToastUtils.showTextToast("请输入申请人手机号码");
            return;
        }
        String mobile = et_mobile.getText().toString().trim();
        if (!PatternUtil.isMobilePhone(mobile)){
            ToastUtils.showTextToast("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(et_idcard.getText())) {
            ToastUtils.showTextToast("请输入申请人身份证号码");
            return;
        }
        String idcrad = et_idcard.getText().toString().trim();
        if (!PatternUtil.isIDCard(idcrad)){
            ToastUtils.showTextToast("请输入正确的身份证号码");
            return;
        }
        // Start and end dates are only checked for being set; their order is not compared.
        String start = tv_start.getText().toString();
        if(ScaleUtil.isStringEmpty(start)){
            ToastUtils.showTextToast("请选择申请人身份证有效期开始时间");
            return;
        }
        String end = tv_end.getText().toString();
        if(ScaleUtil.isStringEmpty(end)){
            ToastUtils.showTextToast("请选择申请人身份证有效期结束时间");
            return;
        }
        // One input fills several fields. The applicant name fills name, holder and a prefixed
        // merchant name. The mobile number is used both as the service phone and as the mobile.
        // The ID number is stored both as the link certificate number and as the ID card number.
        MerchantNewInfo merchantInfo  = new MerchantNewInfo();
        merchantInfo.setMerchantShortName(fullname);
        merchantInfo.setMerchantName("商户_"+et_name.getText().toString().trim());
        merchantInfo.setServicePhone(mobile);
        merchantInfo.setProvinceCode(provinceCode);
        merchantInfo.setProvinceName(provinceStr);
        merchantInfo.setCityCode(cityCode);
        merchantInfo.setCityName(cityStr);
        merchantInfo.setAreaCode(areaCode);
        merchantInfo.setAreaName(areaStr);
        merchantInfo.setAddress(address);
        merchantInfo.setName(et_name.getText().toString().trim());
        merchantInfo.setLinkCertNo(idcrad);
        merchantInfo.setMobile(mobile);
        merchantInfo.setHolder(et_name.getText().toString().trim());
        merchantInfo.setIdCardStart(start);
        merchantInfo.setIdCardEnd(end);
        merchantInfo.setIdCardNo(idcrad);
        // The record reaches the activity as msg.obj under MSG_EDIT_CARD_INFO, and the activity's
        // handler decides what happens next.
        Message msg=new Message();
        msg.what=BindBankCardActivity.MSG_EDIT_CARD_INFO;
        msg.obj=merchantInfo;
        mActivityHandler.sendMessage(msg);
    }


    /**
     * Chooses the picker kind by type: 1 for year only, 2 for year-month, 3 for week and 4 for
     * year-month-day. The picker then opens at the current date, does not wrap around, and reports
     * to onTimeSelect.
     */
    private void setpvTime(int type,View v) {
        switch (type) {
            case 1:
                pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR);
                break;
            case 2:
                pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH);
                break;
            case 3:
                pvTime = new TimePickerView(getActivity(), TimePickerView.Type.WEEK);
                break;
            case 4:
                pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
                break;
        }
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setOnTimeSelectListener(this);
        pvTime.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onTimeSelect(Date date) {
        // The chosen date is formatted as year, month and day joined by hyphens. doGetView later
        // reads this same text back from the labels.
        String dateStr = TimeUlit.timeMillisToDateStr(date.getTime(),"yyyy-MM-dd");
        switch (onChlickType){
            case 1:
                tv_start.setText(dateStr);
                break;
            case 2:
                tv_end.setText(dateStr);
                break;
            default:
                break;
        }
    }

    //设置假的测试的数据
    private void test(){
        et_fullName.setText("用来测试的");
        et_address.setText("我是测试地址随便写的123abc");
        et_name.setText("王小明");
        et_mobile.setText("13800000000");
        et_idcard.setText("110101199001011234");
        tv_start.setText("2017-11-01");
        tv_end.setText("2037-11-01");
    }


}
