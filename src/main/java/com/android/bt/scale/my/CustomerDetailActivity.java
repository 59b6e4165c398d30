/*
 * Lets the user add a new customer, or edit or delete an existing one, on one screen; the mode
 * depends on whether a CustomerInfo arrives in the launch intent. init reads the "info" extra.
 * When it is present, the screen switches to edit mode, fills the form through showView and shows
 * the delete row. Save validates the inputs on the UI thread, then addCustomer or updateCustomer
 * posts to the server on a new thread; delete goes through a confirmation dialog to
 * deleteCustomer. Each worker thread reports back through CustomerDetailHandler: success sets
 * result code 2, 3 or 4 for the launching activity and finishes, while MSG_ERROR shows a toast and
 * keeps the screen open.
 */
package com.android.bt.scale.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.popwindow.ChangeAddressPopwindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Response;

import org.json.JSONObject;

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private LinearLayout lay_delete;

    private TextView text_title;
    private TextView tv_city;

    /**
     * The customer being edited, null in add mode. In edit mode updateCustomer overwrites its
     * fields, and the success path returns this same object to the caller.
     */
    private CustomerInfo bean;
    /**
     * Set only when an existing customer arrived in the intent; it decides whether save calls
     * updateCustomer or addCustomer.
     */
    private boolean isedit;

    // 提示对话框
    private AlertDialog deleteDialog;

    /**
     * Codes sent from the three worker threads to mHandler. Each request ends in exactly one of
     * its success code or MSG_ERROR.
     */
    private static final int MSG_EDIT_CUSTOMER_SUCCESS = 3101;//修改客户 成功
    private static final int MSG_ADD_CUSTOMER_SUCCESS = 3102;//添加客户 成功
    private static final int MSG_DELETE_CUSTOMER_SUCCESS = 3103;//删除客户 成功
    private static final int MSG_ERROR = 3104;

    private CustomerDetailHandler mHandler;

    /**
     * Carries worker-thread results back to the activity on the handler's thread. When getSolid
     * yields null the message is dropped, so the activity is not touched.
     */
    static class CustomerDetailHandler extends BaseHandler<CustomerDetailActivity> {

        private CustomerDetailHandler(CustomerDetailActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomerDetailActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what){
                case MSG_ADD_CUSTOMER_SUCCESS:
                    solid.toAddCustomerSucceed();
                    break;
                case MSG_EDIT_CUSTOMER_SUCCESS:
                    solid.toEditCustomerSucceed();
                    break;
                case MSG_DELETE_CUSTOMER_SUCCESS:
                    solid.toDeleteCustomerSucceed();
                    break;
                case MSG_ERROR:
                    solid.toError(msg);
                default:
                    break;
            }
        }
    }

    /**
     * Result code 2 carries no data, so the caller only learns that a customer was added and must
     * obtain the new record itself.
     */
    private void toAddCustomerSucceed() {
        hideLoading();
        this.setResult(2);
        finish();
    }

    /**
     * Returns the edited bean under "info" with result code 3, so the caller can replace its own
     * copy without asking the server again.
     */
    private void toEditCustomerSucceed() {
        hideLoading();
        Intent intent = new Intent(CustomerDetailActivity.this, CustomerActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("info", bean);
        intent.putExtras(mBundle);
        this.setResult(3, intent);
        finish();
    }

    /**
     * Returns only the deleted customer's id under "id" with result code 4, which is enough for
     * the caller to drop that entry.
     */
    private void toDeleteCustomerSucceed() {
        hideLoading();
        Intent intent = new Intent(CustomerDetailActivity.this, CustomerActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("id",bean.getId());
        intent.putExtras(mBundle);
        this.setResult(4, intent);
        finish();
    }

    /**
     * Shows the text the worker thread put under "error". The screen stays open with the form
     * intact so the user can retry.
     */
    private void toError(Message msg) {
        hideLoading();
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String message = bundle.getString("error");
            ToastUtils.showTextToast(message);
        }
    }

    /**
     * A null info gives an intent with no extras, which init treats as add mode; otherwise the
     * customer travels as a Serializable under "info".
     */
    public static Intent getLaunchIntent(Context context, CustomerInfo info) {
        if (info == null) {
            return new Intent(context, CustomerDetailActivity.class);
        }
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("info",info);
        intent.putExtras(mBundle);
        return intent;
    }

    private void initView() {
        RelativeLayout rel_where = (RelativeLayout) findViewById(R.id.rel_where);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        text_title = (TextView) findViewById(R.id.text_title);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        tv_city = (TextView) findViewById(R.id.tv_city);
        lay_delete = (LinearLayout) findViewById(R.id.lay_delete);

        rel_where.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        lay_delete.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_detail;
    }

    @Override
    protected void init() {
        initView();
        mHandler = new CustomerDetailHandler(this);
        // The intent's extras are read after initView so the fields already exist when showView
        // fills them.
        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){
            bean = (CustomerInfo) mBundle.getSerializable("info");
        }
        // Edit mode changes the title, shows the delete row and fills the form; add mode hides the
        // delete row so deleteCustomer can never run with a null bean.
        if (bean != null){
            isedit = true;
            text_title.setText("编辑客户信息");
            lay_delete.setVisibility(View.VISIBLE);
            showView();
        }else {
            text_title.setText("添加客户");
            lay_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the stored address back into region text for tv_city and detail text for et_address.
     * Saving stores the address as the tv_city text, a space, then the detail, and a region chosen
     * in the popup holds province, city and area separated by spaces.
     */
    private void showView() {
        et_name.setText(bean.getName());
        et_name.setSelection(bean.getName().length());
        et_phone.setText(bean.getPhoneNumber());
        if (!ScaleUtil.isStringEmpty(bean.getAddress())){
            String[] address = bean.getAddress().split(" ");
            // Three pieces, e.g. "P1 C2 Road5": end = 2+2+2 = 6, which skips both words and both
            // spaces. The detail becomes substring(6) = "Road5" and the region substring(0,5) =
            // "P1 C2".
            if (address.length == 3){
                int end = address[0].length()+address[1].length() + 2;
                String contentAddress = bean.getAddress().substring(end);
                et_address.setText(contentAddress);

                String cityAddress = bean.getAddress().substring(0,end-1);
                tv_city.setText(cityAddress);
            }else if (address.length == 4){
                int end = address[0].length()+address[1].length()+address[2].length() + 3;
                String contentAddress = bean.getAddress().substring(end);
                et_address.setText(contentAddress);

                String cityAddress = bean.getAddress().substring(0,end-1);
                tv_city.setText(cityAddress);
            }else {
                et_address.setText(bean.getAddress());
                tv_city.setText("广东省 深圳市 宝安区");
            }
        }else {
            tv_city.setText("广东省 深圳市 宝安区");
            et_address.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                IMEUtil.closeIME(view, CustomerDetailActivity.this);
                finish();
                break;
            case R.id.tv_save:
                // Checks run in order and stop at the first failure with a toast. No request
                // starts until the name, phone and detail address are all present and match their
                // patterns.
                if (TextUtils.isEmpty(et_name.getText())) {
                    ToastUtils.showTextToast("请输入客户姓名");
                    return;
                }

                if(!PatternUtil.isValidScaleName(et_name.getText().toString().trim())){
                    ToastUtils.showTextToast("客户姓名由数字、字母、中文、下划线组成");
                    return;
                }

                if (TextUtils.isEmpty(et_phone.getText())) {
                    ToastUtils.showTextToast("请输入客户电话");
                    return;
                }

                if (!PatternUtil.isMobilePhone(et_phone.getText().toString())) {
                    ToastUtils.showTextToast("请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(et_address.getText())) {
                    ToastUtils.showTextToast("请输入详细地址");
                    return;
                }

                if(!PatternUtil.isValidScaleName(et_address.getText().toString().trim())){
                    ToastUtils.showTextToast("详细地址由数字、字母、中文、下划线组成");
                    return;
                }

                IMEUtil.closeIME(view, CustomerDetailActivity.this);

                // The loading indicator stays up until the handler's success or error path calls
                // hideLoading.
                showLoading();
                if (isedit) {
                    updateCustomer();
                }else {
                    addCustomer();
                }
                break;
            case R.id.lay_delete:
                IMEUtil.closeIME(view, CustomerDetailActivity.this);
                showDeleteDialog();
                break;
            case R.id.rel_where:
                IMEUtil.closeIME(view, getContext());
                // The popup only writes the chosen province, city and area, separated by spaces,
                // into tv_city. That text is prefixed to the detail address on save, which keeps
                // the format showView splits.
                ChangeAddressPopwindow address_pop = new ChangeAddressPopwindow(getContext());
                address_pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                address_pop.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                    @Override
                    public void onClick(ProvinceBean province, CityBean city, AreaBean area) {
                        tv_city.setText(province.getName() + " " + city.getName()
                                + " " + area.getName());
                    }
                });
                break;
        }
    }

    /**
     * 删除客户提示框
     */
    private void showDeleteDialog() {
        // The dialog is built and wired once and then reused; later calls only show it again, so
        // the listeners are never attached twice.
        if (deleteDialog == null) {
            // 创建对话框
            deleteDialog = new AlertDialog.Builder(this).create();
            // touch outside not cancel
            deleteDialog.setCanceledOnTouchOutside(false);
            // 显示对话框
            deleteDialog.show();
            // AlertDialog installs its own content when it is first shown, so the custom layout is
            // set afterwards to take its place.
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_good_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            // 启用动画
            window.setWindowAnimations(R.style.dialogstyle);
            // 获取dialog控件
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancal);
            Button btnEnter = (Button) window.findViewById(R.id.btn_enter);
            TextView textTitle  = (TextView) window.findViewById(R.id.text_edit);
            textTitle.setText("确定删除该客户吗?");

            // Confirming closes the dialog, shows loading and starts the delete request; cancel
            // only closes it and sends nothing.
            btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    showLoading();
                    deleteCustomer();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            deleteDialog.show();
        }
    }

    private void deleteCustomer() {
        // Runs off the UI thread because execute() blocks until the server answers. The outcome
        // reaches the UI only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    //获取Token
                    String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                    String JsonUrl = ScaleOkHttpUtils.deleteDaltaliaAD(getContext(), loginToken, bean.getId());
                    Response response = OkHttpUtils.get().url(JsonUrl).build().execute();
                    // Success needs both a successful HTTP status and codeId 1 in the JSON body.
                    // Every other path skips the early return and falls through to MSG_ERROR.
                    if (response != null) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    mHandler.sendEmptyMessage(MSG_DELETE_CUSTOMER_SUCCESS);
                                    return;
                                }else {
                                    // A non-1 codeId shows the server's own message text to the
                                    // user.
                                    result = jsonObject.getString("message");
                                }
                            }else {
                                result = "服务器异常，请稍后重试";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "无法连接到服务器(^_^)请检测网络重试";
                }
                Message message = new Message();
                message.what = MSG_ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("error",result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Builds a fresh CustomerInfo from the trimmed form values. The address is the region, a
     * space, then the detail, e.g. "P1 C2 A3" and "Road5" become "P1 C2 A3 Road5", which showView
     * later splits into four pieces.
     */
    private void addCustomer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = et_address.getText().toString().trim();
                String addresss = tv_city.getText().toString().trim() + " " + address;

                CustomerInfo addressData = new CustomerInfo();
                addressData.setName(et_name.getText().toString().trim());
                addressData.setAddress(addresss);
                addressData.setPhoneNumber(et_phone.getText().toString().trim());

                String result = "";
                try {
                    //获取Token
                    String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                    String requesUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/addDaltaliaGuest";
                    String json = ScaleOkHttpUtils.addDaltaliaGuest(getContext(), loginToken, addressData);
                    // Sends the serialized customer as the form parameter "json" in a POST; the
                    // response handling matches deleteCustomer.
                    Response response = OkHttpUtils.post().url(requesUrl).addParams("json" ,json).build().execute();
                    if (response != null) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    mHandler.sendEmptyMessage(MSG_ADD_CUSTOMER_SUCCESS);
                                    return;
                                }else {
                                    result = jsonObject.getString("message");
                                }
                            }else {
                                result = "服务器异常，请稍后重试";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "无法连接到服务器(^_^)请检测网络重试";
                }
                Message message = new Message();
                message.what = MSG_ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("error",result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Writes the form into bean before the request, so the object sent to the server is the one
     * toEditCustomerSucceed returns on success.
     */
    private void updateCustomer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = et_address.getText().toString().trim();
                String addresss = tv_city.getText().toString().trim() + " " + address;

                bean.setName(et_name.getText().toString().trim());
                bean.setAddress(addresss);
                bean.setPhoneNumber(et_phone.getText().toString().trim());

                String result = "";
                try {
                    //获取Token
                    String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                    String requesUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateDaltaliaGuest";
                    String json = ScaleOkHttpUtils.updateDaltaliaGuest(getContext(), loginToken, bean);
                    Response response = OkHttpUtils.post().url(requesUrl).addParams("json" ,json).build().execute();
                    if (response != null) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    mHandler.sendEmptyMessage(MSG_EDIT_CUSTOMER_SUCCESS);
                                    return;
                                }else {
                                    result = jsonObject.getString("message");
                                }
                            }else {
                                result = "服务器异常，请稍后重试";
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "无法连接到服务器(^_^)请检测网络重试";
                }
                Message message = new Message();
                message.what = MSG_ERROR;
                Bundle bundle = new Bundle();
                bundle.putString("error",result);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void doDestroy() {

    }
}
