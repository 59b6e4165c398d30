/*
 * Edits a single TextViewBean passed in the launch intent under the key info. It covers the
 * alignment (location 1 to 3), the size (1 to 3) and, when the bean's number is 100, a custom text
 * value. show() paints the current choices into the selector images on every resume. Each selector
 * click updates both the images and the bean. Save checks the custom text, then returns the bean
 * under info with result code 2 and finishes; the back button finishes without setting a result.
 */
package com.android.bt.scale.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.TextViewBean;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.io.UnsupportedEncodingException;

public class TagEditActivity extends Activity implements View.OnClickListener{

    /**
     * The bean being edited; it is read from the intent in onCreate, changed in place by the
     * selector clicks, and sent back by goback.
     */
    private TextViewBean oldbean;
    private TextView tv_name;
    private ImageView img_left;
    private ImageView img_center;
    private ImageView img_right;
    private ImageView img_1x;
    private ImageView img_2x;
    private ImageView img_3x;
    private EditText edit_value;
    private RelativeLayout rel_value;


    /**
     * The info extra is added only when a bean is given; without it, oldbean stays null and show()
     * draws nothing.
     */
    public static Intent getLaunchIntent(Context context, TextViewBean bean) {

        Intent i = new Intent(context, TagEditActivity.class);
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info",bean);
            i.putExtras(bundle);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_info_edit);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read once in onCreate; later resumes repaint from this same object, so edits made
            // before a pause are kept.
            oldbean = (TextViewBean) bundle.getSerializable("info");
        }
        initView();
    }
    
    private void initView() {

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        TextView btn_edit = (TextView) findViewById(R.id.tv_save);

        tv_name = (TextView) findViewById(R.id.tv_name);
        img_left = (ImageView) findViewById(R.id.img_left);
        img_center = (ImageView) findViewById(R.id.img_center);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_1x = (ImageView) findViewById(R.id.img_1x);
        img_2x = (ImageView) findViewById(R.id.img_2x);
        img_3x = (ImageView) findViewById(R.id.img_3x);
        edit_value = (EditText) findViewById(R.id.edit_value);
        rel_value = (RelativeLayout) findViewById(R.id.rel_value);
        
        LinearLayout lay_left = (LinearLayout) findViewById(R.id.lay_left);
        LinearLayout lay_center = (LinearLayout) findViewById(R.id.lay_center);
        LinearLayout lay_right = (LinearLayout) findViewById(R.id.lay_right);

        LinearLayout lay_1x = (LinearLayout) findViewById(R.id.lay_1x);
        LinearLayout lay_2x = (LinearLayout) findViewById(R.id.lay_2x);
        LinearLayout lay_3x = (LinearLayout) findViewById(R.id.lay_3x);

        
        btn_back.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        lay_left.setOnClickListener(this);
        lay_center.setOnClickListener(this);
        lay_right.setOnClickListener(this);
        lay_1x.setOnClickListener(this);
        lay_2x.setOnClickListener(this);
        lay_3x.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repainting on each resume keeps the selectors in line with the bean's current size and
        // location.
        show();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    public void show() {
        if (oldbean != null) {
            tv_name.setText(oldbean.getText());
            // Number 1 hides the custom text row and 100 shows it, filled with the stored value;
            // any other number leaves the row as the layout sets it.
            if (oldbean.getNumber() == 1) {
                rel_value.setVisibility(View.GONE);
            } else if (oldbean.getNumber() == 100) {
                edit_value.setText(oldbean.getValue());
                rel_value.setVisibility(View.VISIBLE);
            }

            // Exactly one of the three size images gets its selected (s) variant; a size outside 1
            // to 3 leaves the layout's default images.
            switch (oldbean.getSize()) {
                case 1:
                    img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_3x);
                    break;
                case 2:
                    img_1x.setBackgroundResource(R.mipmap.size_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_3x);
                    break;

                case 3:
                    img_1x.setBackgroundResource(R.mipmap.size_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                    break;
            }

            // Alignment uses the same one-selected-of-three pattern: 1 left, 2 center, 3 right.
            switch (oldbean.getLocation()) {
                case 1:
                    img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_right);
                    break;
                case 2:
                    img_left.setBackgroundResource(R.mipmap.duiqi_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_right);
                    break;
                case 3:
                    img_left.setBackgroundResource(R.mipmap.duiqi_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The keyboard is closed before finishing. With no setResult call, the caller
                // receives RESULT_CANCELED and no bean.
                IMEUtil.closeIME(v, this);
                finish();
                break;
            case R.id.lay_left:
                img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(1);
                break;

            case R.id.lay_center:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(2);
                break;
            case R.id.lay_right:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                oldbean.setLocation(3);
                break;

            case R.id.lay_1x:
                img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(1);
                break;
            case R.id.lay_2x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(2);
                break;
            case R.id.lay_3x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                oldbean.setSize(3);
                break;
            case R.id.tv_save:
                // Only beans with number 100 carry custom text, so only they are checked and
                // updated.
                if (oldbean != null && oldbean.getNumber() == 100) {
                    // Emptiness is checked on the raw text, and the length on the trimmed text.
                    if (ScaleUtil.isStringEmpty(edit_value.getText().toString())) {
                        ToastUtils.showTextToast("请输入自定义文字");
                        return;
                    }
                    String flage = edit_value.getText().toString().trim();
                    try {
                        // The limit is 16 bytes in GBK, so 16 ASCII letters (1 byte each) or 8
                        // Chinese characters (2 bytes each) pass, while 9 Chinese characters (18
                        // bytes) are rejected.
                        if (flage.getBytes("GBK").length > 16) {
                            ToastUtils.showTextToast("内容超过长度");
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The stored value is the untrimmed text; only the length check uses the
                    // trimmed form.
                    oldbean.setValue(edit_value.getText().toString());
                }

                // Result code 2 tells the caller that the bean in the returned intent was saved.
                goback(2);
                break;
        }
    }

    /**
     * Puts the edited bean under info in a result intent and finishes. The activity that started
     * this one for a result receives it, whatever class the intent names.
     */
    private void goback(int result) {
        Intent intent = new Intent(TagEditActivity.this,TagFormatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info",oldbean);
        intent.putExtras(bundle);
        TagEditActivity.this.setResult(result,intent);
        finish();
    }
}
