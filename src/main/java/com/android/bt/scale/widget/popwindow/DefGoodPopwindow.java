/*
 * Full-screen dimmed popup that shows a title and a grid of OrmliteGood items and forwards the
 * tapped grid position to the caller's IGridViewItemClickListener. The constructor builds the
 * views once through initView. setData then swaps the list contents and refreshes the grid, so it
 * must run after construction, and positions only mean something once it has.
 */
package com.android.bt.scale.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.widget.adapter.DefGoodAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选择默认食物的弹出框
 */
public class DefGoodPopwindow extends PopupWindow implements DefGoodAdapter.IGridViewItemClickListener {


    private DefGoodAdapter mDragAdapter;
    private TextView text_name;

    public interface IGridViewItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * initView reads mContext and dataList; Java runs field initializers before the constructor
     * body, so dataList is already a non-null empty list even though it is declared further down.
     */
    public DefGoodPopwindow(Context context, IGridViewItemClickListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        initView();
    }


    private Context mContext;


    /**
     * 初始化界面
     */
    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.window_def_food, null);
        LinearLayout topBack = (LinearLayout) view.findViewById(R.id.btn_back);
        text_name = (TextView) view.findViewById(R.id.text_name);

        GridView mGridView = (GridView) view.findViewById(R.id.mGridView);
        // The adapter gets the dataList instance itself, which setData edits in place rather than
        // replacing.
        mDragAdapter = new DefGoodAdapter(mContext, dataList);
        mDragAdapter.setGridViewItemClickListener(this);
        mGridView.setAdapter(mDragAdapter);

        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x60000000);
        this.setBackgroundDrawable(dw);
        topBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Any touch that reaches the root view, rather than being taken by the grid or back
        // button, dismisses the popup and is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

    }

    private IGridViewItemClickListener mListener;


    private List<OrmliteGood> dataList = new ArrayList<>();

    /**
     * A null or empty list leaves the grid empty; the title is updated either way.
     */
    public void setData(String name, List<OrmliteGood> list) {
        text_name.setText(name);
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        mDragAdapter.notifyDataSetChanged();

    }


    @Override
    public void onItemClick(int position) {
        // Positions index the list last passed to setData; with no listener the tap is dropped.
        if(mListener!=null){
            mListener.onItemClick(position);
        }
    }
}
