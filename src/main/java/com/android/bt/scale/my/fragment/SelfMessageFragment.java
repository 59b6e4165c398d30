/*
 * Collects two image paths through the image selector and reports to the activity only through the
 * Handler set by setHandler, which must be set before any button is pressed. Each image tap starts
 * a single-pick selector with its own request code, and onActivityResult uses that code to keep
 * the path and preview it in the matching ImageView. Submit checks that both paths are present
 * before signalling success, and Last sends the stored merchant record back.
 */
package com.android.bt.scale.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.my.BindBankCardActivity;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.torberel.scale.utils.SPHelper;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Third step of BindBankCardActivity: the applicant's ID card photos, front and back, each picked
 * with the image selector. Submit needs both and finishes the binding (MSG_BIND_CARD_SUCCEED);
 * Last goes back to the card step with the stored record.
 */
public class SelfMessageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The two request codes are how onActivityResult tells which side a picked image belongs to,
     * so they must differ from each other.
     */
    private static final int REQUEST_FRONT = 1;
    private static final int REQUEST_BACK = 2;
    private ImageView img_front;
    private ImageView img_back;
    /**
     * Null until a picture is picked for that side; kept only in memory, not in the stored record.
     */
    private String frontPath;
    private String backPath;
    private Handler mActivityHandler;
    private boolean isEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_message;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initView(View view) {
        img_front = view.findViewById(R.id.img_front);
        img_back = view.findViewById(R.id.img_back);
        Button btn_last = view.findViewById(R.id.btn_last);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        img_front.setOnClickListener(this);
        img_back.setOnClickListener(this);
        btn_last.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    public void setHandler(Handler handler) {
        this.mActivityHandler = handler;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_front:
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                MultiImageSelector.create().single().start(this, REQUEST_FRONT);
                break;
            case R.id.img_back:
                MultiImageSelector.create().single().start(this, REQUEST_BACK);
                break;
            case R.id.btn_last:
                Message msg = new Message();
                msg.what = BindBankCardActivity.MSG_EDIT_CARD_INFO;
                // msg.obj is whatever is stored under "mchntInfo", or null if nothing has been
                // stored.
                msg.obj = SPHelper.getObject(getContext(), "mchntInfo");
                mActivityHandler.sendMessage(msg);
                break;
            case R.id.btn_submit:
                // Both sides are required; the check only tests that a path was picked, not that
                // the file still exists.
                if (frontPath == null || backPath == null) {
                    ToastUtils.showTextToast("请上传身份证正反面照片");
                    return;
                }
                mActivityHandler.sendEmptyMessage(BindBankCardActivity.MSG_BIND_CARD_SUCCEED);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent leaves the earlier path and preview unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // single() mode returns at most one path, so only the first entry is used.
        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (requestCode == REQUEST_FRONT) {
            frontPath = paths.get(0);
            PicassoImageViewUtil.showFileImage(getContext(), frontPath, img_front, 0);
        } else if (requestCode == REQUEST_BACK) {
            backPath = paths.get(0);
            PicassoImageViewUtil.showFileImage(getContext(), backPath, img_back, 0);
        }
    }
}
