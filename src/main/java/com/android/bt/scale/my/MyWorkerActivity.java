/*
 * Shows the shop's employee list and lets the user delete employees by selecting several at once
 * in an edit mode. When getNetWorkType returns 0 the list comes from the "employeeList" local
 * cache; otherwise it comes from the server on a background thread. Results from that thread and
 * from the delete callback are posted as messages to MyWorkerHandler. The handler passes them on
 * the main thread to toGetAllEmployee, toGetAllEmployeeFail or toDeleteEmployee. workerList is
 * shared with the adapter and is changed in place, while delList tracks the checked items
 * alongside each item's check flag and the select-all box.
 */
package com.android.bt.scale.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.adapter.ShopWorkerListAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header buttons and as the adapter's listener for row taps and
 * row checkbox changes.
 */
public class MyWorkerActivity extends BaseActivity implements View.OnClickListener, ShopWorkerListAdapter.OnItemClickListener {

    private static final String TAG = "MyWorkerActivity";

    private ShopWorkerListAdapter mAdapter;
    /**
     * Backing list handed to the adapter at construction, so it is cleared and refilled rather
     * than replaced; a new list object would not reach the adapter.
     */
    private List<EmployeeInfo> workerList = new ArrayList<EmployeeInfo>();
    /**
     * Items checked in edit mode, taken from workerList itself, so they are the same objects the
     * adapter shows.
     */
    private List<EmployeeInfo> delList = new ArrayList<EmployeeInfo>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView img_add;
    private TextView tv_delete;
    /**
     * True while row checkboxes are shown; it blocks opening the detail screen and stops onResume
     * from reloading the list.
     */
    private boolean isEdit;
    private CheckBox ckbox_all;
    private TextView tv_edit;
    private LinearLayout img_noworker;
    private MyWorkerHandler mHandler;
    private AlertDialog deleteDialog;

    /**
     * Load success carries the List in obj, load failure carries its text in the data Bundle under
     * "error", and the delete message carries nothing.
     */
    private static final int MSG_GET_ALL_EMPLOYEEINFO = 3401;
    private static final int MSG_GET_ALL_EMPLOYEEINFO_FAIL = 3402;
    private static final int MSG_GET_DELETE_EMPLOYEEINFO = 3403;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_myworker;
    }

    @Override
    protected void init() {
        initView();
        mHandler = new MyWorkerHandler(this);
        // A network type of 0 skips the server request and posts the cached list through the same
        // handler path a network load uses.
        int networkState = ScaleUtil.getNetWorkType(this);
        if (networkState == 0) {
            // Unchecked cast; a null result is handled by toGetAllEmployee as an empty list and
            // shows the no-employee view.
            List<EmployeeInfo> list = (List<EmployeeInfo>) SPHelper.getObject(getContext(), "employeeList");
            Message message = new Message();
            message.what = MSG_GET_ALL_EMPLOYEEINFO;
            message.obj = list;
            mHandler.sendMessage(message);
        } else {
            showLoading();
            getAllEmployeeData();
        }
    }

    @Override
    protected void doDestroy() {
        // Cancels OkHttp calls registered under this activity as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In edit mode the list is not reloaded, so the checked rows and delList keep matching
        // what is on screen.
        if (isEdit) {
            return;
        }
        //从本地缓存读取员工列表
        List<EmployeeInfo> list = (List<EmployeeInfo>) SPHelper.getObject(getContext(), "employeeList");
        Message message = new Message();
        message.what = MSG_GET_ALL_EMPLOYEEINFO;
        message.obj = list;
        mHandler.sendMessage(message);
    }

    public static Intent getLaunchIntent(Context from) {
        Intent intent = new Intent(from, MyWorkerActivity.class);
        return intent;
    }

    private void initView() {
        img_noworker = (LinearLayout) findViewById(R.id.img_noworker);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        img_add = findViewById(R.id.img_add);
        tv_delete = findViewById(R.id.tv_delete);
        tv_edit = findViewById(R.id.tv_edit);
        ckbox_all = findViewById(R.id.ckbox_all);

        btn_back.setOnClickListener(this);
        img_add.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

        // INVISIBLE keeps the button's layout space; setBtnBackground shows it once at least one
        // row is checked.
        tv_delete.setVisibility(View.INVISIBLE);

        AutoLoadRecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllEmployeeData();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ShopWorkerListAdapter(this, workerList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        ckbox_all.setChecked(false);
        // By the time this click listener runs the box has already toggled, so selectAll reads its
        // new state.
        ckbox_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_add:
                // Request code 2 is matched in onActivityResult, which reloads from the server
                // only when this screen returns result code 2.
                startActivityForResult(MyWorkerAddActivity.getLaunchIntent(this), 2);
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            case R.id.tv_edit:
                // The edit toggle does nothing while the list is empty.
                if (workerList != null && workerList.size() != 0) {
                    if (isEdit) {
                        // Leaving edit mode hides the checkboxes and re-enables refresh; check
                        // flags and delList are left as they are and are reset the next time edit
                        // mode starts.
                        isEdit = false;
                        mSwipeRefreshLayout.setEnabled(true);
                        tv_edit.setText("编辑");
                        mAdapter.setIsShowCheckbox(false);
                        mAdapter.notifyDataSetChanged();
                        ckbox_all.setVisibility(View.GONE);
                        tv_delete.setVisibility(View.GONE);
                        img_add.setVisibility(View.VISIBLE);
                    } else {
                        // Entering edit mode disables pull-to-refresh so the list cannot be
                        // replaced while rows are selected, and it clears any earlier selection
                        // first.
                        mSwipeRefreshLayout.setEnabled(false);
                        isEdit = true;
                        tv_edit.setText("取消");
                        delList.clear();
                        ckbox_all.setChecked(false);
                        for (int i = 0; i < workerList.size(); i++) {
                            workerList.get(i).setCheck(false);
                        }
                        mAdapter.setIsShowCheckbox(true);
                        mAdapter.notifyDataSetChanged();
                        ckbox_all.setVisibility(View.VISIBLE);
                        // The delete button stays hidden until a row is checked (see
                        // onCheckBoxListener).
                        tv_delete.setVisibility(View.GONE);
                        img_add.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClickListener(int position) {
        // position indexes workerList directly; taps are ignored for navigation while in edit
        // mode.
        if(!isEdit){
            startActivity(MyWorkDetailActivity.getLaunchIntent(this, workerList.get(position)));
        }
    }

    private void showDeleteDialog() {
        // The dialog is built once and reused. show() comes before setContentView on its window so
        // the custom layout replaces the dialog's own content instead of being overwritten when it
        // first appears.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_good_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);
            TextView text_edit = (TextView) window.findViewById(R.id.text_edit);
            text_edit.setText("确定删除该员工吗?");
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then deletes; dodeleteEmployee itself rejects an empty
                    // selection with a toast.
                    deleteDialog.dismiss();
                    dodeleteEmployee();
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            deleteDialog.show();
        }

    }

    @Override
    public void onCheckBoxListener(int position, boolean isCheck) {
        // Keeps delList in step with the row's flag, then updates the select-all box and the
        // delete button.
        EmployeeInfo item = workerList.get(position);
        item.setCheck(isCheck);
        if (isCheck) {
            delList.add(item);
        } else {
            delList.remove(item);
        }
        initCheckbox();
    }

    /**
     * 根据选中数量显示或隐藏删除按钮
     *
     * @param size
     */
    private void setBtnBackground(int size) {
        // Any non-zero count shows the delete button; zero hides it but keeps its space.
        if (size != 0) {
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.INVISIBLE);
        }
    }

    private void initCheckbox() {
        // The select-all box is checked only when every row is selected. For example, with 3
        // employees, 3 checked gives checked and 2 checked gives unchecked.
        if (delList.size() == workerList.size()) {
            ckbox_all.setChecked(true);
        } else {
            ckbox_all.setChecked(false);
        }
        setBtnBackground(delList.size());
    }

    /**
     * 全选
     */
    private void selectAll() {
        // Copies the box's new state onto every row, then rebuilds delList from scratch, so an
        // earlier partial selection is replaced rather than added to twice.
        for (int i = 0, cout = workerList.size(); i < cout; i++) {
            workerList.get(i).setCheck(ckbox_all.isChecked());
        }
        delList.clear();
        if (ckbox_all.isChecked()) {
            delList.addAll(workerList);
            setBtnBackground(workerList.size());
        } else {
            setBtnBackground(0);
        }
        mAdapter.notifyDataSetChanged();
    }

    /*
     * 获取所有员工
     */
    private void getAllEmployeeData() {
        // Runs the request synchronously on a plain thread; results go back through mHandler
        // because the views may be touched only on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "";
                try {
                    // The token is read from preferences with a null default and built into the
                    // request URL.
                    String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                    String reqUrl = ScaleOkHttpUtils.getAllEmployeeInfo(getContext(), loginToken);
                    Response response = OkHttpUtils.get()
                            .url(reqUrl)
                            .build()
                            .execute();
                    // An unsuccessful HTTP response skips both inner branches and leaves error
                    // empty. The failure message is still sent, which stops the spinners, but
                    // toGetAllEmployeeFail shows no toast for empty text.
                    if (response != null && response.isSuccessful()) {
                        String resBody = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resBody)) {
                            JSONObject jo = new JSONObject(resBody);
                            // codeId 1 means success; any other value makes the server's "message"
                            // the error text.
                            int flag = jo.getInt("codeId");
                            if (flag == 1) {
                                List<EmployeeInfo> employeeDate = new ArrayList<EmployeeInfo>();
                                String dataObjectString = jo.getString("dataObject");
                                // Each space in the payload is replaced with '+' before decryption
                                // with the embedded public key. The decrypted text must parse as a
                                // JSON array, otherwise the catch below reports the connection
                                // error.
                                dataObjectString = dataObjectString.replace(" ", "+");
                                String decryptString = RsaUtils.decryptByPublicKeyForSpilt(dataObjectString,
                                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                JSONArray dataArray = new JSONArray(decryptString);
                                if (dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        String itemString = dataArray.getString(i);
                                        // Each array element is parsed with fastjson into
                                        // EmployeeInfo; an empty array gives an empty list, which
                                        // shows the no-employee view.
                                        EmployeeInfo item = JSON.parseObject(itemString, EmployeeInfo.class);
                                        employeeDate.add(item);
                                    }
                                }
                                Message message1 = new Message();
                                message1.what = MSG_GET_ALL_EMPLOYEEINFO;
                                message1.obj = employeeDate;
                                mHandler.sendMessage(message1);
                                // Returns here so the failure message below is not sent after a
                                // successful load.
                                return;
                            } else {
                                error = jo.getString("message");
                            }
                        } else {
                            error = "服务器异常，请稍后重试";
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including JSON or decryption failures, is reported with the
                    // same cannot-connect text.
                    error = "无法连接到服务器(^_^)请检测网络重试";
                }
                Message message0 = new Message();
                message0.what = MSG_GET_ALL_EMPLOYEEINFO_FAIL;
                Bundle bundle = new Bundle();
                bundle.putString("error", error);
                message0.setData(bundle);
                mHandler.sendMessage(message0);

            }
        }).start();
    }

    /**
     * 删除员工
     */
    private void dodeleteEmployee() {
        // Joins the selected ids with commas. For example, ids 7 and 9 build "7,9,", and the
        // substring below trims the trailing comma to give "7,9".
        StringBuilder employeesList = new StringBuilder();
        if (delList != null && delList.size() > 0) {
            for (int i = 0; i < delList.size(); i++) {
                employeesList.append(delList.get(i).getEmployeeId());
                employeesList.append(",");
            }
        } else {
            ToastUtils.showTextToast("请选择要删除员工");
            return;
        }
        showLoading();
        String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
        String ids = employeesList.toString().substring(0, employeesList.toString().length() - 1);
        String reqUrl = ScaleOkHttpUtils.deleteEmployee(getContext(), loginToken, ids);
        // Asynchronous request; hideLoading runs on both the error and response paths.
        OkHttpUtils.get()
                .url(reqUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(response)) {
                            JSONObject jo = null;
                            // Only codeId 1 counts as success; an empty body, malformed JSON or
                            // another code all fall through to the failure toast.
                            try {
                                jo = new JSONObject(response);
                                int flag = jo.getInt("codeId");
                                if (flag == 1) {
                                    ToastUtils.showTextToast("删除员工成功");
                                    // The list update goes through the handler to
                                    // toDeleteEmployee.
                                    mHandler.sendEmptyMessage(MSG_GET_DELETE_EMPLOYEEINFO);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showTextToast("删除员工失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add screen (request code 2) returning result code 2 triggers a server reload.
        if (requestCode == 2 && resultCode == 2) {
            //重新获取员工列表
            showLoading();
            getAllEmployeeData();
        }
    }

    /**
     * Routes the three message codes to the activity. getSolid can return null, in which case the
     * message is dropped without touching any views.
     */
    static class MyWorkerHandler extends BaseHandler<MyWorkerActivity> {

        private MyWorkerHandler(MyWorkerActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            MyWorkerActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_ALL_EMPLOYEEINFO:
                    solid.toGetAllEmployee(msg);
                    break;
                case MSG_GET_ALL_EMPLOYEEINFO_FAIL:
                    solid.toGetAllEmployeeFail(msg);
                    break;
                case MSG_GET_DELETE_EMPLOYEEINFO:
                    solid.toDeleteEmployee();
                    break;
            }
        }
    }

    private void toGetAllEmployee(Message msg) {
        // Stops both loading indicators, then replaces workerList in place. Only a non-empty
        // result is written to the cache, so an empty result leaves the earlier cache untouched.
        hideLoading();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        workerList.clear();
        List<EmployeeInfo> reslist = (List<EmployeeInfo>)msg.obj;
        // With no employees, the list and the edit button are hidden and the no-employee view is
        // shown.
        if(reslist!= null && reslist.size()>0){
            workerList.addAll(reslist);
            SPHelper.saveObject(getContext(), reslist, "employeeList");
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            img_noworker.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            img_noworker.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
        }
    }

    private void toGetAllEmployeeFail(Message msg) {
        hideLoading();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // The error text travels in the Bundle; empty text gives no toast.
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String info = bundle.getString("error");
            if (!ScaleUtil.isStringEmpty(info)) {
                ToastUtils.showTextToast(info);
            }
        }
    }

    private void toDeleteEmployee() {
        //删除成功,更新列表
        if (ckbox_all.isChecked()) { //全选删除把本地缓存清除
            workerList.clear();
            isEdit = false;
            tv_edit.setText("编辑");
            mAdapter.setIsShowCheckbox(false);
            mAdapter.notifyDataSetChanged();
            ckbox_all.setChecked(false);
            ckbox_all.setVisibility(View.GONE);
            tv_delete.setVisibility(View.GONE);
            img_add.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            img_noworker.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            delList.clear();
            SPHelper.remove(getContext(), "employeeList");
        } else {
            // Removes only the deleted rows, clears the selection, then updates the box and the
            // delete button. For example, 5 employees with 2 deleted leave 3 rows, an unchecked
            // box and a hidden delete button, and those 3 are saved to the cache.
            workerList.removeAll(delList);
            mAdapter.notifyDataSetChanged();
            delList.clear();
            initCheckbox();
            SPHelper.saveObject(getContext(), workerList, "employeeList");
        }
    }

}
