/*
 * Shows a numbered list of question titles from ScaleConstants.questions_new and opens
 * QuestionActivity for the tapped row. QuestionAdapter sizes the list by that array and builds
 * each row from its position. The click handler passes the same zero-based position on, so the row
 * index is the only link between this list and the detail screen.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.constants.ScaleConstants;

public class FAQActivity extends BaseActivity implements View.OnClickListener {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, FAQActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    protected void init() {
        initView();
    }

    private void initView() {

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        ListView lv_question = (ListView) findViewById(R.id.lv_question);
        btn_back.setOnClickListener(this);

        lv_question.setAdapter(new QuestionAdapter());
        lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the first question, matching the index QuestionAdapter used to
                // fill that row.
                startActivity(QuestionActivity.getLaunchIntent(FAQActivity.this, position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Rows are read straight from the array by position. getItem returns null, so callers must
     * rely on the position or the id, which equals it.
     */
    private class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ScaleConstants.questions_new.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused.
            View view = getLayoutInflater().inflate(R.layout.item_question, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_pos = (TextView) view.findViewById(R.id.tv_pos);
            ImageView image_hot = (ImageView) view.findViewById(R.id.image_hot);
            // Labels are one-based: position 0 shows "1.", position 11 shows "12.".
            tv_pos.setText((position + 1) + ".");
            tv_name.setText(ScaleConstants.questions_new[position]);

            // The hot marker appears only at positions 0, 7, 8 and 11, i.e. labels 1, 8, 9 and 12;
            // every other row hides it.
            if (position == 0 || position == 11 || position == 7 || position == 8){
                image_hot.setVisibility(View.VISIBLE);
            }else {
                image_hot.setVisibility(View.GONE);
            }

            return view;
        }
    }

    @Override
    protected void doDestroy() {

    }
}
