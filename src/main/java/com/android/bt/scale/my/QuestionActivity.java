/*
 * Shows one answer from a fixed set of twelve question panels, chosen by the index passed in the
 * launch Intent. getLaunchIntent stores the index under position, init reads it back, and initView
 * hides every panel except the matching one. The back button only closes the page.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *   常见问题
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the panel to show, or -1 when the Intent carries no position.
     */
    private int position;

    /**
     *   创建页面
     */
    public static Intent getLaunchIntent(Context context, int position){
        Intent intent = new Intent(context, QuestionActivity.class);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    protected void init() {
        // The default of -1 matches no panel, so every panel ends up hidden.
        this.position = getIntent().getIntExtra("position", -1);
        initView();
    }

    /**
     *   页面初始化
     */
    private void initView() {
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        // The order of this list sets the index mapping: index 0 is question_0, up to index 11 for
        // question_11.
        List<LinearLayout> llList = new ArrayList<>();
        LinearLayout question_0 = (LinearLayout) findViewById(R.id.question_0);
        LinearLayout question_1 = (LinearLayout) findViewById(R.id.question_1);
        LinearLayout question_2 = (LinearLayout) findViewById(R.id.question_2);
        LinearLayout question_3 = (LinearLayout) findViewById(R.id.question_3);
        LinearLayout question_4 = (LinearLayout) findViewById(R.id.question_4);
        LinearLayout question_5 = (LinearLayout) findViewById(R.id.question_5);
        LinearLayout question_6 = (LinearLayout) findViewById(R.id.question_6);
        LinearLayout question_7 = (LinearLayout) findViewById(R.id.question_7);
        LinearLayout question_8 = (LinearLayout) findViewById(R.id.question_8);
        LinearLayout question_9 = (LinearLayout) findViewById(R.id.question_9);
        LinearLayout question_10 = (LinearLayout) findViewById(R.id.question_10);
        LinearLayout question_11 = (LinearLayout) findViewById(R.id.question_11);
        llList.add(question_0);
        llList.add(question_1);
        llList.add(question_2);
        llList.add(question_3);
        llList.add(question_4);
        llList.add(question_5);
        llList.add(question_6);
        llList.add(question_7);
        llList.add(question_8);
        llList.add(question_9);
        llList.add(question_10);
        llList.add(question_11);
        // Example: position 3 shows question_3 and hides the other eleven panels; a value outside
        // 0 to 11 hides all twelve.
        for (int i = 0; i < llList.size(); i++) {
            if (i == position) {
                llList.get(i).setVisibility(View.VISIBLE);
            } else {
                llList.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void doDestroy() {

    }
}
