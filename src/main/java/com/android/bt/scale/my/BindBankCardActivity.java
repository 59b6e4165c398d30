/*
 * Runs a step-by-step bank-card binding flow in one container, swapping three fragments and
 * colouring four step icons and the three lines between them as the user advances. The fragments
 * never call the activity directly. Each one gets the same BindCardHandler and posts an MSG_*
 * code, which the handler routes to toEditCardInfo, toEditUpImg, toBindCardSucceed or toGoLast.
 * isRuning is set by toEditUpImg and cleared by toEditCardInfo and toBindCardSucceed; while it is
 * set, the back button and the back key ask for confirmation instead of closing. The last step
 * shows a dialog; tapping it sets result 1 and finishes.
 */
package com.android.bt.scale.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.android.bt.scale.common.utils.DBHelper;
import com.android.bt.scale.my.fragment.CardMessageFragment;
import com.android.bt.scale.my.fragment.HavePaperFragment;
import com.android.bt.scale.my.fragment.SelfMessageFragment;

public class BindBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes the fragments send through the shared handler; each maps to one step method in
     * handleMessage.
     */
    public final static int MSG_EDIT_CARD_INFO = 101;
    public static final int MSG_EDIT_UP_IMG = 102;
    public static final int MSG_BIND_CARD_SUCCEED = 103;
    public static final int MSG_GOTO_LAST = 104;


    private FragmentManager fragmentManager;
    private HavePaperFragment havePaperFragment;
    private CardMessageFragment cardMessageFragment;
    private SelfMessageFragment selfMessageFragment;

    private ImageView img_bind1;
    private ImageView img_bind2;
    private ImageView img_bind3;
    private ImageView img_bind4;
    private View view1;
    private View view2;
    private View view3;
    /**
     * While true, leaving the screen needs confirmation through showMessageDialog.
     */
    private boolean isRuning;

    /**
     * Both dialogs are built on first use and reused afterwards, so their listeners are attached
     * only once.
     */
    private AlertDialog messageDialog;
    /**
     * Copied into each fragment with setEdit just before that fragment is shown.
     */
    private boolean isEdit;
    private AlertDialog textDialog;


    /**
     * @param isEdit  本页面能进来两种情况；1)不是编辑进来，2)编辑进来
     */
    public static Intent getLaunchIntent(Context context, boolean isEdit) {
        Intent intent = new Intent(context, BindBankCardActivity.class);
        intent.putExtra("isEdit", isEdit);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card;
    }

    @Override
    protected void init() {
        // One handler instance is given to all three fragments so their messages reach the same
        // activity.
        BindCardHandler handler = new BindCardHandler(this);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        initView();
        havePaperFragment = new HavePaperFragment();
        havePaperFragment.setHandler(handler);
        cardMessageFragment = new CardMessageFragment();
        cardMessageFragment.setHandler(handler);
        selfMessageFragment = new SelfMessageFragment();
        selfMessageFragment.setHandler(handler);
        // Must be assigned before replaceFragment, which uses it on the next line.
        fragmentManager = getSupportFragmentManager();
        havePaperFragment.setEdit(isEdit);
        replaceFragment(havePaperFragment);
        // DBHelper.init runs on a separate thread so the UI thread is not blocked during startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBHelper.init(getContext());
            }
        }).start();
    }

    @Override
    protected void doDestroy() {

    }

    private void initView() {
        img_bind1 = findViewById(R.id.img_bind1);
        img_bind2 = findViewById(R.id.img_bind2);
        img_bind3 = findViewById(R.id.img_bind3);
        img_bind4 = findViewById(R.id.img_bind4);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (isRuning) {
                    showMessageDialog();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open until the dialog's
        // confirm button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRuning) {
            showMessageDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // Fragment界面切换
    private void replaceFragment(Fragment fragment) {
        // The transaction is never added to the back stack, so the back key never steps between
        // fragments; it either finishes the activity or raises the confirmation dialog.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_register, fragment);
        ft.commit();
    }

    private void showMessageDialog() {
        if (messageDialog == null) {
            // show() is called before setContentView so the custom layout replaces the content
            // AlertDialog installs when first shown.
            messageDialog = new AlertDialog.Builder(this).create();
            messageDialog.setCanceledOnTouchOutside(false);
            // Not cancelable, so only the two buttons can close this dialog.
            messageDialog.setCancelable(false);
            messageDialog.show();
            Window dialogWindow = messageDialog.getWindow();
            dialogWindow.setContentView(R.layout.dialog_message);
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画

            Button angin = dialogWindow.findViewById(R.id.btn_angin);
            Button sure = dialogWindow.findViewById(R.id.btn_sure);

            angin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog and keeps the user on the current step.
                    messageDialog.dismiss();
                }
            });
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    finish();
                }
            });
        } else {
            messageDialog.show();
        }
    }

    public void showTextDialog() {
        if (textDialog == null) {
            textDialog = new AlertDialog.Builder(this).create();
            textDialog.setCanceledOnTouchOutside(true);
            textDialog.show();
            Window dialogWindow = textDialog.getWindow();
            dialogWindow.setContentView(R.layout.dialog_bank_succeed);
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);
            dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
            // A dim amount of 0 leaves the screen behind the success dialog undimmed.
            dialogWindow.setDimAmount(0);

            // The whole root layout acts as the close target; setResult(1) is set before finish so
            // the caller sees result code 1.
            LinearLayout btn_cancel = dialogWindow.findViewById(R.id.lay_root);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textDialog.dismiss();
                    setResult(1);
                    finish();
                }
            });
        } else {
            textDialog.show();
        }
    }

    static class BindCardHandler extends BaseHandler<BindBankCardActivity> {

        private BindCardHandler(BindBankCardActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive when getSolid() returns null are dropped.
            BindBankCardActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_EDIT_CARD_INFO:
                    activity.toEditCardInfo((MerchantNewInfo) msg.obj);
                    break;
                case MSG_EDIT_UP_IMG:
                    activity.toEditUpImg();
                    break;
                case MSG_BIND_CARD_SUCCEED:
                    activity.toBindCardSucceed();
                    break;
                case MSG_GOTO_LAST:
                    activity.toGoLast();
                    break;
            }
        }
    }

    /**
     * Returns to the first step: it restores the icons for steps 1 and 2 and the first line, then
     * shows the first fragment again with isEdit re-applied. isRuning is left unchanged.
     */
    private void toGoLast() {
        img_bind2.setBackgroundResource(R.mipmap.bind_log2_1);
        view1.setBackgroundResource(R.color.line_color);
        img_bind1.setBackgroundResource(R.mipmap.bind_log1_1);
        havePaperFragment.setEdit(isEdit);
        replaceFragment(havePaperFragment);
    }

    /**
     * Marks steps 1 and 2 and the first line in orange (251, 149, 59) and clears isRuning. With a
     * null info object the icons still change, but the fragment is not swapped.
     */
    private void toEditCardInfo(MerchantNewInfo merchantNewInfo) {
        isRuning = false;
        img_bind1.setBackgroundResource(R.mipmap.bind_log1_2);
        img_bind2.setBackgroundResource(R.mipmap.bind_log2_2);
        view1.setBackgroundColor(Color.rgb(251, 149, 59));
        if (merchantNewInfo != null) {
            cardMessageFragment.setMerchantInfo(merchantNewInfo);
            cardMessageFragment.setEdit(isEdit);
            replaceFragment(cardMessageFragment);
        }
    }

    /**
     * Enters the upload step, the only step that sets isRuning, so backing out from here asks for
     * confirmation.
     */
    private void toEditUpImg() {
        isRuning = true;
        img_bind2.setBackgroundResource(R.mipmap.bind_log2_3);
        img_bind3.setBackgroundResource(R.mipmap.bind_log3_2);
        view2.setBackgroundColor(Color.rgb(251, 149, 59));
        selfMessageFragment.setEdit(isEdit);
        replaceFragment(selfMessageFragment);
    }

    /**
     * Completes the flow by colouring the last icons and line, then shows the success dialog whose
     * tap returns result 1.
     */
    private void toBindCardSucceed() {
        isRuning = false;
        img_bind3.setBackgroundResource(R.mipmap.bind_log3_3);
        img_bind4.setBackgroundResource(R.mipmap.bind_log4_3);
        view3.setBackgroundColor(Color.rgb(251, 149, 59));
        showTextDialog();
    }

}
