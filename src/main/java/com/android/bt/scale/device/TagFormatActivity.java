/*
 * A screen for editing how a scale prints its labels. It loads a saved list of label fields and a
 * paper size for one device, draws a scaled preview, and lets the user toggle, edit, reset, save
 * or send the format to the scale. Disk and network work runs on worker threads. Their results
 * come back as messages to a handler, which updates the list, the preview and the toasts on the
 * main thread. The device service is bound in onResume and unbound in onPause, and the send thread
 * polls the field that holds it until the binding arrives.
 */
package com.android.bt.scale.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.adapter.SpinnerItemAdapter;
import com.android.bt.scale.widget.adapter.TagRuleAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class TagFormatActivity extends BaseActivity implements View.OnClickListener, TagRuleAdapter.IEditClickListener{
    private LinearLayout container;
    private Spinner spinner_size;
    private List<TextViewBean> mDataList = new ArrayList<>();
    private TagRuleAdapter mAdapter;
    /**
     * Written by the service connection on the main thread and read by the send thread, so it is
     * volatile. It is null whenever the service is not bound.
     */
    private volatile DevicesService mDevicesService;
    private BtServiceConnection btConnect;
    private TextViewBean nowBean;
    /**
     * True between onPause and the next onResume. The send thread checks it so it stops waiting
     * for a service that will not bind.
     */
    private boolean isquit;
    /**
     * Set by the send thread when it had to disconnect and reconnect the scale itself. Once the
     * sync finishes, the handler then asks the service to check the device connection again.
     */
    private volatile boolean isClose;
    /**
     * Device identifier taken from the launch intent's "id" extra. It is the key for every
     * print-info and device lookup here.
     */
    private String address;
    private static final String TAG = "TagFormatActivity";
    private static final int MSG_GET_DATA = 30;
    private static final int MSG_SAVE_DATA = 31;
    private static final int MSG_SYNC_TAG_FORMAT_FAIL = 32;
    private static final int MSG_SYNC_TAG_FORMAT_SUCCEED = 33;
    /**
     * Preview text sizes in sp for label size codes 1, 2 and 3.
     */
    private static final int NORMAL_SIZE = 16;
    private static final int DOUBLE_SIZE = 22;
    private static final  int THREE_SIZE = 26;

    /**
     * Preview row heights in pixels for the same size codes 1, 2 and 3.
     */
    private static final int NORMAL_TEXT_HEIGHT = 60;
    private static final int DOUBLE_TEXT_HEIGHT = 80;
    private static final int THREE_TEXT_HEIGHT = 120;
    /**
     * Paper sizes offered by the spinner, as "width x height". Index 1, "40 x 30", is the default
     * wherever no size is known.
     */
    private static final String[] textList = {"30 x 20", "40 x 30", "50 x 30", "50 x 40"};

    private TagFormatHandler mHandler;

    /**
     * Sends each message code to the matching activity method on the main thread. A message is
     * dropped when getSolid yields no activity.
     */
    static class TagFormatHandler extends BaseHandler<TagFormatActivity> {

        private TagFormatHandler(TagFormatActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TagFormatActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DATA:
                    solid.toGetData(msg);
                    break;
                case MSG_SAVE_DATA:
                    solid.toSaveData();
                    break;
                case MSG_SYNC_TAG_FORMAT_FAIL:
                    solid.toSyncForamtFail(msg);
                    break;
                case MSG_SYNC_TAG_FORMAT_SUCCEED:
                    solid.toSyncForamtSucceed();
                    break;
            }
        }
    }

    /**
     * Closes the loading dialog and shows the success toast. When the send thread reconnected the
     * scale on its own, it also has the service recheck the device connection.
     */
    private void toSyncForamtSucceed() {
        setLoadingDialogMessage(null);
        hideLoading();
        ToastUtils.showTextToast("同步小票格式成功");
        if(isClose){
            //关闭连接
            DevicesService instance = mDevicesService;
            if(instance != null){
                instance.doCheckDevicesConnect();
            }
        }
    }

    /**
     * Same as the success path, but the toast text is the failure reason passed in msg.obj by
     * sendFailMsg.
     */
    private void toSyncForamtFail(Message msg) {
        setLoadingDialogMessage(null);
        hideLoading();
        ToastUtils.showTextToast((String)msg.obj);
        if(isClose){
            //关闭连接
            DevicesService instance = mDevicesService;
            if(instance != null){
                instance.doCheckDevicesConnect();
            }
        }
    }

    /**
     * Called after the save thread finishes. It shows the same toast whatever the outcome of the
     * database write.
     */
    private void toSaveData() {
        ToastUtils.showTextToast("修改标签格式成功");
    }

    /**
     * Replaces the field list with the list in msg.obj and refreshes the list adapter. It then
     * redraws the preview for the size string in the message bundle. Every sender in this class
     * puts a "size" entry in that bundle.
     */
    private void toGetData(Message msg) {
        mDataList.clear();
        String size = textList[1];
        if(msg.obj != null){
            List<TextViewBean> list = (List<TextViewBean>)msg.obj;
            if(list.size() > 0){
                mDataList.addAll(list);
            }
        }
        mAdapter.notifyDataSetChanged();
        Bundle bundle = msg.getData();
        if(bundle != null){
            // The bundle value replaces the "40 x 30" default set above.
            size = bundle.getString("size", null);
        }
        showView(size);
    }

    /**
     * The device address travels under the "id" extra, which init reads back.
     */
    public static Intent getLaunchIntent(Context context, String address) {
        Intent intent = new Intent(context, TagFormatActivity.class);
        intent.putExtra("id", address);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_print_tag_edit;
    }

    /**
     * The handler must exist before getData starts, because the loader thread posts to it.
     */
    @Override
    protected void init() {
        mHandler = new TagFormatHandler(this);
        address = getIntent().getStringExtra("id");
        initView();
        getData();
    }

    @Override
    protected void doDestroy() {
    }

    private void initView() {
        container = (LinearLayout)findViewById(R.id.container);
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        TextView textDownload = (TextView) findViewById(R.id.text_download);
        TextView textReset = (TextView) findViewById(R.id.text_reset);
        TextView textSave = (TextView) findViewById(R.id.tv_save);

        spinner_size = (Spinner) findViewById(R.id.spinner_size);
        ListView listview = (ListView) findViewById(R.id.listview);

        mAdapter = new TagRuleAdapter(this, mDataList);
        mAdapter.setEditClickListener(this);
        listview.setAdapter(mAdapter);

        initSpinnerSelf();
        textReset.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        textDownload.setOnClickListener(this);
        textSave.setOnClickListener(this);
    }

    /**
     * Reset loads the default field list and the "40 x 30" size through the same handler path as
     * loading. It does not write to the database. Download shows the loading dialog before the
     * send thread starts. Save writes to the database only.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_reset:
                Message message = new Message();
                message.what = MSG_GET_DATA;
                message.obj = ScaleUtil.getDefTagList();
                Bundle bundle = new Bundle();
                bundle.putString("size", textList[1]);
                message.setData(bundle);
                mHandler.sendMessage(message);
                break;
            case R.id.text_download:
                setLoadingDialogMessage("同步中");
                showLoading();
                doSendPrintFormatInfo();
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the device service each time the screen resumes, reusing or creating a connection
     * object. The service pointer itself is filled in later, in onServiceConnected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isquit = false;
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }
        //绑定service
        Intent intent = new Intent("com.android.bt.scale.servies.DevicesService");
        intent.setPackage(getPackageName());
        bindService(intent, btConnect, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds and clears both the service pointer and the connection, so the next onResume binds
     * afresh. It also raises isquit, which stops a send thread that is still waiting for the
     * service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isquit = true;
        if (btConnect != null) {
            unbindService(btConnect);
        }
        mDevicesService = null;
        btConnect = null;
    }

    /**
     * Publishes the bound service instance to the volatile field, or clears it when the binding is
     * lost.
     */
    private class BtServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDevicesService = ((DevicesService.BlueToothConnectServiceBinder) service).getService();
            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDevicesService = null;
            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }

    /**
     * Selects the spinner entry matching size, falling back to index 0 when nothing matches. It
     * then sizes the preview container in proportion to the paper and redraws it.
     */
    private void showView(String size){
        int index = 0;
        for(int i=0; i<textList.length; i++){
            if(size.equals(textList[i])){
                index = i;
                break;
            }
        }
        spinner_size.setSelection(index);
        String[] results = textList[index].split("x");
        // The width is the screen width minus 120 px, scaled by paper width over 50. The height
        // keeps the paper's ratio. For a 1080 px screen and "40 x 30": width = 960 * 40 / 50 =
        // 768, height = 768 * 30 / 40 = 576.
        int width = ( ScaleUtil.getScreenWidth(this) - 120 ) * Integer.parseInt(results[0].trim()) / 50;
        int height = width * Integer.parseInt(results[1].trim()) / Integer.parseInt(results[0].trim());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width,height);
        container.setLayoutParams(param);

        updateContainer();
    }

    /**
     * Rebuilds the preview from scratch in a fixed order. First comes entry 0 as a text row, then
     * entries 2, 3 and 4 as the goods block, then entries 6 and 5 as the code block, and last
     * entry 1 as a text row. The list must hold at least seven entries.
     */
    private void updateContainer(){
        container.removeAllViews();
        TextViewBean bean0 = mDataList.get(0);
        if(bean0.isCheck()){
            doDrawText(bean0);
        }
        doDrawGoodinfo(mDataList.get(2), mDataList.get(3), mDataList.get(4));
        doDrawCode(mDataList.get(6),mDataList.get(5));
        TextViewBean bean1 = mDataList.get(1);
        if(bean1.isCheck()){
            doDrawText(bean1);
        }
    }

    private void initSpinnerSelf(){
        List<String> dataList = new ArrayList<>();
        for (String text:textList){
            dataList.add(text);
        }
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, dataList);
        spinner_size.setAdapter(adapter);
        // Preselects "40 x 30". The listener below redraws the preview on every later selection.
        spinner_size.setSelection(1,true);
        spinner_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showView(textList[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Adds one text row to the preview. Size codes 1 to 3 set the row height and text size, and
     * location codes 1 to 3 set left, center or right alignment. Any other code keeps the normal,
     * left-aligned defaults.
     */
    private void doDrawText(TextViewBean bean){
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
        int heightpx = NORMAL_TEXT_HEIGHT;
        float textSize = NORMAL_SIZE;
        int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        switch (bean.getSize()){
            case 1:
                heightpx = NORMAL_TEXT_HEIGHT;
                textSize = NORMAL_SIZE;
                break;
            case 2:
                heightpx = DOUBLE_TEXT_HEIGHT;
                textSize = DOUBLE_SIZE;
                break;
            case 3:
                heightpx = THREE_TEXT_HEIGHT;
                textSize = THREE_SIZE;
                break;
        }
        switch (bean.getLocation()){
            case 1:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
            case 3:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        param.height = heightpx;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Only left- and right-aligned rows get the 10 px side margins. A centered row spans the
        // full width.
        if(gravity != Gravity.CENTER){
            param.setMargins(10, 0, 10, 0);
        }
        textView.setGravity(gravity);
        textView.setLayoutParams(param);
        textView.setText(bean.getValue());
        container.addView(textView);
    }
    /**
     * Adds the goods-info layout only if at least one of the three fields is checked. Each checked
     * field shows its own row and each unchecked one is hidden.
     */
    private void doDrawGoodinfo(TextViewBean item1, TextViewBean item2, TextViewBean item3){
        if(item1.isCheck() || item2.isCheck() || item3.isCheck()){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_good_print_info, null);
            LinearLayout layout_price = (LinearLayout) view.findViewById(R.id.lay_price);
            LinearLayout layout_weight = (LinearLayout) view.findViewById(R.id.lay_weight);
            LinearLayout layout_time = (LinearLayout) view.findViewById(R.id.lay_time);
            TextView text_time = (TextView) view.findViewById(R.id.text_print_time);

            if(item1.isCheck()){
                layout_price.setVisibility(View.VISIBLE);
            }else{
                layout_price.setVisibility(View.GONE);
            }
            if(item2.isCheck()){
                layout_weight.setVisibility(View.VISIBLE);
            }else{
                layout_weight.setVisibility(View.GONE);
            }
            if(item3.isCheck()){
                layout_time.setVisibility(View.VISIBLE);
                // The preview shows today's date in yyyy/MM/dd form as sample print time.
                text_time.setText(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy/MM/dd"));
            }else{
                layout_time.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(5,0,5,0);
            view.setLayoutParams(param);
            container.addView(view);
        }
    }
    /**
     * Adds the code and amount layout when either field is checked. item4 controls the barcode row
     * and item5 the amount row.
     */
    private void doDrawCode(TextViewBean item4, TextViewBean item5){
        if(item4.isCheck() || item5.isCheck()){
            View view = LayoutInflater.from(this).inflate(R.layout.layout_good_print_money, null);
            LinearLayout layout_cole = (LinearLayout) view.findViewById(R.id.lay_cole);
            LinearLayout layout_money = (LinearLayout) view.findViewById(R.id.lay_money);
            ImageView image_code = (ImageView) view.findViewById(R.id.image_code);

            if(item4.isCheck()){
                layout_cole.setVisibility(View.VISIBLE);
                // The preview barcode is always drawn from this fixed sample value, not from
                // device data.
                Bitmap bitmap = ScaleUtil.createBarCode("0a004ce0014b400001974");
                image_code.setBackground(new BitmapDrawable(bitmap));
            }else{
                layout_cole.setVisibility(View.GONE);
            }

            if(item5.isCheck()){
                layout_money.setVisibility(View.VISIBLE);
            }else{
                layout_money.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(5,0,5,0);
            view.setLayoutParams(param);
            container.addView(view);
        }
    }

    /**
     * Loads the saved field list and size for this device off the main thread. It then posts them
     * to the handler, which fills the list and draws the preview.
     */
    private void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OrmlitePrintInfo printInfo = null;
                List<TextViewBean> printInfoList = null;
                String size = null;
                try {
                    OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                    printInfo = printInfoDao.getPrintTagInfoForId(address);
                    if(printInfo != null){
                        printInfoList = (List<TextViewBean>) SPHelper.stringToObject(printInfo.getInfo());
                        size = printInfo.getSize();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // When no record exists or the query throws, the default field list and "40 x 30"
                // are used instead.
                List<TextViewBean> list = (printInfoList != null) ? printInfoList : ScaleUtil.getDefTagList();
                String sizeStr = (size != null) ? size : textList[1];
                Message message = new Message();
                message.what = MSG_GET_DATA;
                message.obj = list;
                Bundle bundle = new Bundle();
                bundle.putString("size", sizeStr);
                message.setData(bundle);
                // The result is posted 300 ms later, not at once.
                mHandler.sendMessageDelayed(message, 300);
            }
        }).start();
    }

    /**
     * Writes the current field list and the chosen spinner size for this device. It updates the
     * existing print record, or adds a new record of type "printTag" if none exists.
     */
    private void saveData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mDataList != null && mDataList.size() > 0){
                    try {
                        OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo printInfo = printInfoDao.getPrintTagInfoForId(address);
                        // Reads the spinner selection from the worker thread, so the saved size is
                        // whatever is selected when the thread runs.
                        String printEndSize = spinner_size.getSelectedItem().toString();
                        if (printInfo != null) {
                            printInfo.setInfo(SPHelper.objectToString(mDataList));
                            printInfo.setSize(printEndSize);
                            printInfoDao.printInfoUpdate(printInfo);
                        } else {
                            printInfo = new OrmlitePrintInfo();
                            printInfo.setType("printTag");
                            printInfo.setAddress(address);
                            printInfo.setSize(printEndSize);
                            printInfo.setInfo(SPHelper.objectToString(mDataList));
                            printInfoDao.printInfoAdd(printInfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // Posted in every case, including an empty list or a caught SQLException.
                mHandler.sendEmptyMessage(MSG_SAVE_DATA);
            }
        }).start();
    }

    /**
     * A result from TagEditActivity (request and result code 2) carries the edited field under
     * "info".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2 && resultCode == 2 && data != null){
            TextViewBean bean = (TextViewBean)data.getExtras().getSerializable("info");
            // Copies the edited values into the same list entry that was opened, so both the list
            // and the preview see the change without replacing the object.
            nowBean.copy(bean);
            updateContainer();
        }
    }

    /**
     * Remembers which entry is being edited, so onActivityResult knows where to copy the result.
     */
    @Override
    public void onEdit(int position) {
         nowBean = mDataList.get(position);
        startActivityForResult(TagEditActivity.getLaunchIntent(this, nowBean),2);
    }

    /**
     * Toggles one field's check flag and redraws the preview, which shows or hides that field's
     * section.
     */
    @Override
    public void onCheck(int position, boolean isCheck) {
        mDataList.get(position).setCheck(isCheck);
        updateContainer();
    }

    /**
     * Posts a failure message whose obj is the toast text that toSyncForamtFail shows.
     */
    private void sendFailMsg(String msg){
        Message failMsg = new Message();
        failMsg.what = MSG_SYNC_TAG_FORMAT_FAIL;
        failMsg.obj = msg;
        mHandler.sendMessage(failMsg);
    }

    /**
     * Sends the label format to the scale on a worker thread. It waits for the service, saves the
     * format locally, reconnects the scale if needed, then builds and sends the encoded command.
     * The handler receives exactly one success or failure message, unless the wait is abandoned.
     */
    private void doSendPrintFormatInfo(){
        // Cleared here so only a reconnect made by this run triggers the connection recheck
        // afterwards.
        isClose = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DevicesService mDevicesService;
                // Polls every 500 ms until the bound service appears. If the screen pauses first,
                // the thread exits without posting anything, so the loading dialog stays up.
                while ((mDevicesService = TagFormatActivity.this.mDevicesService) == null){
                    if(isquit){
                        return ;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The size is read once here and used both for the database record and for the
                // command header.
                String size = spinner_size.getSelectedItem().toString();
                OrmliteDevices ormliteDevice = null;
                try {
                    OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                    ormliteDevice = ormliteDevicesDao.queryDevicesById(address);
                    OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                    OrmlitePrintInfo printInfo = printInfoDao.getPrintTagInfoForId(address);
                    // Saves exactly as saveData does, so the stored format matches what is about
                    // to be sent.
                    if (printInfo != null) {
                        printInfo.setInfo(SPHelper.objectToString(mDataList));
                        printInfo.setSize(size);
                        printInfoDao.printInfoUpdate(printInfo);
                    } else {
                        printInfo = new OrmlitePrintInfo();
                        printInfo.setType("printTag");
                        printInfo.setAddress(address);
                        printInfo.setSize(size);

                        printInfo.setInfo(SPHelper.objectToString(mDataList));
                        printInfoDao.printInfoAdd(printInfo);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // With no device record, or a failed query, nothing is sent and the sync fails.
                if (ormliteDevice != null) {// 查询出对应的设备
                    // The reconnect path runs when the record is not marked connected (IsConnect
                    // is not 1) or the service reports the scale offline. Otherwise the command
                    // goes straight over the existing connection.
                    if (ormliteDevice.getIsConnect() != 1 || !DevicesService.isScaleOnline) {
                        mDevicesService.disConnectScale();
                        isClose = true;
                        // A missing secret key is fetched over HTTP using the device number and
                        // the stored login token. It is kept only when the reply's codeId is 1.
                        // Network or JSON errors are caught and leave the key empty.
                        if (ormliteDevice.getSecretKey() == null && ormliteDevice.getNumber() != null) {// 数据库里面查询不到密钥，
                            String loginToken = (String) SPHelper.get(mDevicesService, "loginToken", null);
                            String url = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService, ormliteDevice.getNumber(), loginToken);
                            Response response = null;
                            try {
                                response = OkHttpUtils.get().url(url).build().execute();
                                if(response != null && response.isSuccessful()) {
                                    String json = response.body().string();
                                    if (!ScaleUtil.isStringEmpty(json)) {
                                        JSONObject jsonObject = new JSONObject(json);
                                        int codeId = jsonObject.getInt("codeId");
                                        if (codeId == 1) {
                                            String secretKey = jsonObject.getJSONObject("dataObject").getString("secretKey");
                                            ormliteDevice.setSecretKey(secretKey);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Without a key the encryption key cannot be derived, so the connect
                        // fails.
                        if (ScaleUtil.isStringEmpty(ormliteDevice.getSecretKey())) {
                            sendFailMsg("连接设备失败，请重试");
                            return;
                        }

                        // The key string is built from three slices of the secret key: characters
                        // 10–11, 5–12 and 64–85. The secret key must therefore be at least 86
                        // characters long, or substring throws.
                        String encodeKey = ormliteDevice.getSecretKey().substring(10, 12) + ormliteDevice.getSecretKey().substring(5, 13) + ormliteDevice.getSecretKey().substring(64, 86);
                        int hashCode = encodeKey.hashCode();
                        // The slice's hash code, taken as an absolute value in decimal, is
                        // left-padded with zeros to 12 digits. For example, a hash of -123456789
                        // becomes "000123456789".
                        String KeyNumber = String.valueOf(Math.abs(hashCode));
                        while (KeyNumber.length() < 12){
                            KeyNumber = "0" + KeyNumber;
                        }
                        // The 12 digits are read as hex and give 6 key bytes, which are installed
                        // before the connection is opened.
                        byte[] KeyByte = ScaleUtil.hexStringToBytes(KeyNumber);
                        ProtocolNative.setEncryptionKey(KeyByte);
                        boolean isCoonect = mDevicesService.connect(address);
                        int conRet = -1;
                        int btRet = -1;
                        if (isCoonect) {
                            btRet = mDevicesService.doConnectScale(address, 1);
                            // Only a btRet of exactly 0 gets past the check below. Any other value
                            // that is not -1 still marks conRet as 0 here.
                            if (btRet == 0 || btRet != -1) {
                                conRet = 0;
                            }
                        }
                        // After a failed connect, the thread waits 3 s before reporting the
                        // failure.
                        if (conRet < 0) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (conRet < 0 || btRet != 0) {
                            sendFailMsg("连接设备失败，请重试");
                            return;
                        }
                        // The connect and registration steps run between startSaveOrder and
                        // stopSaveOrder. The early failure returns below skip stopSaveOrder.
                        mDevicesService.startSaveOrder();
                        // Registration succeeds only when both the battery-status query and
                        // initComplete succeed. initComplete is not called if the first one fails.
                        boolean isResgiste = mDevicesService.getScaleBatteryStatus(address);
                        isResgiste = isResgiste && mDevicesService.initComplete(address);
                        if(!isResgiste){//注册不成功
                            sendFailMsg("连接设备失败，请重试");
                            return;
                        }
                        mDevicesService.setDevNumber(ormliteDevice.getMacAddress());
                        // Sync dialogs are turned off while this thread waits, for at least 1 s,
                        // until the service reports that no sync dialog is showing. They are
                        // turned back on afterwards.
                        mDevicesService.setShowSyncDailog(false);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        while (mDevicesService.getSyncDailogStatus()) {//判断是否有其他对话框
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mDevicesService.setShowSyncDailog(true);
                        mDevicesService.stopSaveOrder();
                    }
                    // The command starts with two bytes, paper width then height, each masked to 8
                    // bits. For "40 x 30" the split gives "40 " and " 30", which trim to 0x28 and
                    // 0x1E.
                    byte[] sizeBytes = new byte[2];
                    String[] results = size.split("x");
                    sizeBytes[0] = (byte)(Integer.parseInt(results[0].trim())&0xff);
                    sizeBytes[1] = (byte)(Integer.parseInt(results[1].trim())&0xff);
                    StringBuilder builder = new StringBuilder();
                    builder.append(ScaleUtil.bytesToHexString(sizeBytes));
                    // Each field adds 2 flag bytes, 10 text bytes and 20 value bytes, which is 64
                    // hex characters, in list order.
                    for(TextViewBean textInfo : mDataList){
                        byte[] bytes = new byte[2];
                        // The first byte is the field number masked to 8 bits.
                        bytes[0] = (byte)(textInfo.getNumber()&0xff);
                        // The second byte starts at 0. The location goes in bits 2–3 and the size
                        // code in bits 0–1. For location 2 and size 3: first 2, then 3 | (2 << 2)
                        // = 0x0B.
                        bytes[1] = (byte)(bytes[1]|(textInfo.getLocation()&0x03));
                        bytes[1] = (byte)((textInfo.getSize()&0x03)|bytes[1]<<2);
                        // Bit 7 carries the check flag. For the example above, checked gives 0x8B.
                        if(textInfo.isCheck()){
                            bytes[1] |= 0x80;
                        }else{
                            bytes[1] &= 0x7f;
                        }
                        // Bit 6 carries the show-title flag.
                        if(textInfo.isShowtitle()){
                            bytes[1] |= 0x40;
                        }else{
                            bytes[1] &= 0xbf;
                        }
                        String text = "";
                        String value = "";
                        try {
                            // The label text is sent as hex of its GBK bytes. If the encoding
                            // fails, it stays empty and is sent as zeros.
                            text = ScaleUtil.bytesToHexString(textInfo.getText().getBytes("GBK"));
                            // Only field number 100 sends its value. Every other field sends 20
                            // zero bytes in the value slot.
                            if(textInfo.getNumber() == 100 && !ScaleUtil.isStringEmpty(textInfo.getValue())){
                                value = ScaleUtil.bytesToHexString(textInfo.getValue().getBytes("GBK"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Text is cut or zero-padded to 20 hex characters, which is 10 bytes. The
                        // value below is fixed to 40 hex characters, which is 20 bytes. Padding
                        // adds "00", so a field's length stays even.
                        if(text.length() > 20){
                            text = text.substring(0,20);
                        }else{
                            while (text.length() < 20){
                                text = text + "00";
                            }
                        }
                        if(value.length() > 40){
                            value = value.substring(0,40);
                        }else{
                            while (value.length() < 40){
                                value = value + "00";
                            }
                        }
                        // Flag bytes, text and value are appended in that order for each field.
                        builder.append(ScaleUtil.bytesToHexString(bytes)).append(text).append(value);
                    }
                    String checkString = builder.toString();
                    // The checksum of the whole hex string is appended to its end before sending.
                    checkString += NettyProtocolNative.getCheckSum(checkString);
                    // The command is addressed by the device record's MAC address, not by the id
                    // used for lookups.
                    if (mDevicesService != null && mDevicesService.sendTagConfigPrintCmd(ormliteDevice.getMacAddress(), checkString)) {
                        mHandler.sendEmptyMessage(MSG_SYNC_TAG_FORMAT_SUCCEED);
                    }else{
                        sendFailMsg("同步小票打印格式失败");
                    }
                }else{
                    sendFailMsg("同步小票打印格式失败");
                }
            }
        }).start();
    }
}
