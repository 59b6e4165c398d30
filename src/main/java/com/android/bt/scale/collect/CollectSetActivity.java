/*
 * Settings screen that shows stored preferences in checkboxes and writes each toggle straight back
 * through SPHelper. init finds the views, shows or hides the unit section according to the launch
 * intent, starts a background load of all goods into goodList, and then shows the saved values.
 * Tapping either shortcut row records which slot is being edited in good_number and opens
 * DefGoodPopwindow with goodList. The popup's onItemClick callback then saves the chosen good's
 * name under defGood1 or defGood2. The two unit boxes work as a pair, so exactly one of kg and g
 * is stored.
 */
package com.android.bt.scale.collect;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.popwindow.DefGoodPopwindow;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectSetActivity extends BaseActivity implements View.OnClickListener ,DefGoodPopwindow.IGridViewItemClickListener{

    private CheckBox set_1;
    private CheckBox set_2;
    private CheckBox set_3;
    private CheckBox check_1;
    private CheckBox check_2;
    // 语音
    private CheckBox checkbox_start_voice;
    private LinearLayout lay_voice;//语音设置布局

    /**
     * Which shortcut slot the open popup edits, 1 or 2. It is set in onClick before the popup is
     * shown and read in onItemClick, and is 0 until a row is tapped.
     */
    private int good_number; //当前快捷商品
    private TextView text_fastFood_one, text_fastFood_two;//快捷商品
    private DefGoodPopwindow defGoodPopwindow;
    private View view1;
    /**
     * Filled by getGoodData on a worker thread; the popup's item positions index into this list.
     */
    private List<OrmliteGood> goodList = new ArrayList<>(); //商品组

    /**
     * Builds the intent this screen expects; isShowUnit decides in init whether the weighing-unit
     * row and its divider view are visible.
     */
    public static Intent getLaunchIntent(Context context, boolean isShowUnit) {
        Intent intent = new Intent(context, CollectSetActivity.class);
        intent.putExtra("isShowUnit", isShowUnit);
        return intent;
    }

    private LinearLayout rel_unit;

    @Override
    protected void init() {

        // Views must be looked up first, because the visibility switch and showView below use the
        // fields it assigns.
        initView();

        //是否显示称量单位
        boolean isShowUnit = getIntent().getBooleanExtra("isShowUnit", false);

        if (isShowUnit) {
            rel_unit.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
        } else {
            rel_unit.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }

        // Starts from an empty list, because getGoodData only appends to it.
        goodList.clear();
        // The query runs asynchronously, so goodList can still be empty when a shortcut row is
        // first tapped, and the no-goods toast appears instead of the popup.
        getGoodData();

        showView();
    }

    private void initView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.btn_back);
        RelativeLayout rel_fast_one = (RelativeLayout) findViewById(R.id.rel_fast_one);
        RelativeLayout rel_fast_two = (RelativeLayout) findViewById(R.id.rel_fast_two);


        checkbox_start_voice = (CheckBox) findViewById(R.id.checkbox_start_voice);

        set_1 = (CheckBox) findViewById(R.id.set_1);
        set_2 = (CheckBox) findViewById(R.id.set_2);
        set_3 = (CheckBox) findViewById(R.id.set_3);

        check_1 = (CheckBox) findViewById(R.id.check_1);
        check_2 = (CheckBox) findViewById(R.id.check_2);

        lay_voice = (LinearLayout) findViewById(R.id.lay_voice);
        rel_unit = (LinearLayout) findViewById(R.id.rel_unit);
        text_fastFood_one = (TextView) findViewById(R.id.text_fastFood_one);
        text_fastFood_two = (TextView) findViewById(R.id.text_fastFood_two);

        view1 = findViewById(R.id.view1);

        linearLayout.setOnClickListener(this);
        rel_fast_one.setOnClickListener(this);
        rel_fast_two.setOnClickListener(this);
        checkbox_start_voice.setOnClickListener(this);

        set_1.setOnClickListener(this);
        set_2.setOnClickListener(this);
        set_3.setOnClickListener(this);

        check_1.setOnClickListener(this);
        check_2.setOnClickListener(this);

        // One popup is reused for both shortcut slots; this activity is passed for both
        // constructor arguments.
        defGoodPopwindow = new DefGoodPopwindow(CollectSetActivity.this,CollectSetActivity.this);
    }

    /**
     * Reads each saved setting with its default (voice off, the three set boxes off, unit kg, no
     * shortcut goods) and applies it to the views; the voice layout is visible only while voice is
     * on.
     */
    private void showView() {
        //语音默认关闭
        boolean isUseVoice = (boolean) SPHelper.get(getContext(), "isUsevidio", false);
        boolean isSet1 = (boolean) SPHelper.get(getContext(), "checkboxSet1", false);
        boolean isSet2 = (boolean) SPHelper.get(getContext(), "checkboxSet2", false);
        boolean isSet3 = (boolean) SPHelper.get(getContext(), "checkboxSet3", false);
        //称量单位默认kg
        String unit = (String) SPHelper.get(getContext(), "checkboxUnit", "kg");

        //默认提取的数据
        String data1 = (String) SPHelper.get(getContext(), "defGood1", null);
        String data2 = (String) SPHelper.get(getContext(), "defGood2", null);
        if (isUseVoice == true) {//语音
            checkbox_start_voice.setChecked(true);
            lay_voice.setVisibility(View.VISIBLE);
        } else {
            checkbox_start_voice.setChecked(false);
            lay_voice.setVisibility(View.GONE);
        }
        set_1.setChecked(isSet1);
        set_2.setChecked(isSet2);
        set_3.setChecked(isSet3);

        // Any stored unit other than kg, such as g, checks the g box.
        if (unit.equals("kg")) {
            check_1.setChecked(true);
            check_2.setChecked(false);
        } else {
            check_1.setChecked(false);
            check_2.setChecked(true);
        }

        // A missing or empty name shows the (无) label instead.
        if (!ScaleUtil.isStringEmpty(data1)) {
            text_fastFood_one.setText(data1);//设置当前快捷商品一
        } else {
            text_fastFood_one.setText("(无)");
        }

        if (!ScaleUtil.isStringEmpty(data2)) {
            text_fastFood_two.setText(data2);//设置当前快捷商品二
        } else {
            text_fastFood_two.setText("(无)");
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_set;
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    public void onClick(View v) {
        // Every toggle is saved at click time, so leaving the screen needs no separate save step.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.rel_fast_one:
                // The popup opens only when goods have been loaded; good_number is set first so
                // that onItemClick knows which slot to fill.
                if (goodList != null && goodList.size() > 0) {
                    good_number = 1;
                    if (defGoodPopwindow != null) {
                        defGoodPopwindow.setData("快捷商品1",goodList);
                        defGoodPopwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                } else {
                    ToastUtils.showTextToast("您还没有添加商品");
                }
                break;
            case R.id.rel_fast_two:
                if (goodList != null && goodList.size() > 0) {
                    good_number = 2;
                    if (defGoodPopwindow != null) {
                        defGoodPopwindow.setData("快捷商品2",goodList);
                        defGoodPopwindow.showAtLocation(v,Gravity.CENTER,0,0);
                    }
                } else {
                    ToastUtils.showTextToast("您还没有添加商品");
                }
                break;
            case R.id.checkbox_start_voice:
                // isChecked already reflects the new state when the click listener runs, so the
                // stored flag follows the box.
                if (checkbox_start_voice.isChecked()) {//选中
                    SPHelper.put(getContext(), "isUsevidio", true);

                    lay_voice.setVisibility(View.VISIBLE);
                } else {
                    SPHelper.put(getContext(), "isUsevidio", false);

                    lay_voice.setVisibility(View.GONE);
                }
                break;

            case R.id.set_1:
                SPHelper.put(getContext(), "checkboxSet1", set_1.isChecked());
                break;
            case R.id.set_2:
                SPHelper.put(getContext(), "checkboxSet2", set_2.isChecked());
                break;
            case R.id.set_3:
                SPHelper.put(getContext(), "checkboxSet3", set_3.isChecked());
                break;

            // The unit boxes behave like radio buttons. Example: tapping a checked kg box unchecks
            // it, so g is stored and the g box is checked; one unit is always saved.
            case R.id.check_1://kg
                if (check_1.isChecked()) {
                    SPHelper.put(getContext(), "checkboxUnit", "kg");
                    check_2.setChecked(false);
                } else {
                    SPHelper.put(getContext(), "checkboxUnit", "g");
                    check_2.setChecked(true);
                }
                break;
            // Mirror of the kg case: unchecking g falls back to storing kg and checking the kg
            // box.
            case R.id.check_2://g
                if (check_2.isChecked()) {
                    SPHelper.put(getContext(), "checkboxUnit", "g");
                    check_1.setChecked(false);
                } else {
                    SPHelper.put(getContext(), "checkboxUnit", "kg");
                    check_1.setChecked(true);
                }
                break;
        }
    }

    /**
     * Queries every good through OrmliteGoodDao on a new thread and appends the result to
     * goodList. A null or empty result adds nothing, and any exception is only printed, which
     * leaves the list as it was.
     */
    private void getGoodData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteGoodDao dao = new OrmliteGoodDao();
                    List<OrmliteGood> goods =  dao.queryAllGoods();
                    if(goods!=null&&goods.size()>0){
                        goodList.addAll(goods);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 选择默认商品时的回调
     */
    @Override
    public void onItemClick(int position) {
        // position comes from the popup, which was filled from goodList, so it indexes the same
        // list.
        final OrmliteGood good = goodList.get(position);
        if (good_number == 1) {
            String result = good.getGoodName();
            //判断是否与另外的相同
            String defGood2 = (String) SPHelper.get(getContext(), "defGood2", null);
            // A slot may not name the same good as the other slot. Example: with defGood2 stored
            // as Apple, picking Apple for slot 1 shows a toast and returns, so the popup stays
            // open and defGood1 is unchanged.
            if(!ScaleUtil.isStringEmpty(defGood2)){
                if(result.equals(defGood2)){
                    ToastUtils.showTextToast("该商品已经设置为快捷商品2",1);
                    return;
                }
            }
            // Only a name that differs from the other slot reaches here; the label and the
            // preference are updated together.
            text_fastFood_one.setText(result);
            SPHelper.put(getContext(), "defGood1", result);
        }else if(good_number == 2){
            String result = good.getGoodName();
            //判断是否与另外的相同
            String defGood1 = (String) SPHelper.get(getContext(), "defGood1", null);
            if(!ScaleUtil.isStringEmpty(defGood1)){
                if(result.equals(defGood1)){
                    ToastUtils.showTextToast("该商品已经设置为快捷商品1",1);
                    return;
                }
            }
            text_fastFood_two.setText(result);
            SPHelper.put(getContext(), "defGood2", result);
        }
        // Reached only when no duplicate was found; the popup is then closed.
        defGoodPopwindow.dismiss();
    }
}
