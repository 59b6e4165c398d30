/*
 * Full-screen popup over a translucent black background that lists OrderGoodData rows in a
 * ListView, with a back button. Rows are replaced through setChartdata. Delete events from the
 * adapter reach onDelete, which updates the local list, refreshes the adapter and forwards the row
 * index to the registered listener.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.android.bt.scale.widget.adapter.CollectBasketListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectBasketWindow extends PopupWindow implements CollectBasketListAdapter.IDeleteClickListener {

    /**
     * Passed to the adapter at construction, so updates clear and refill this same instance rather
     * than replacing it.
     */
    private List<OrderGoodData> mlist = new ArrayList<>();
    private CollectBasketListAdapter mAdapter;
    private IDeleteClickListener mListener;

    public CollectBasketWindow(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.window_collect_basket, null);
        LinearLayout btn_back = contentView.findViewById(R.id.btn_back);
        ListView listView = contentView.findViewById(R.id.listview_basket_food);
        mAdapter = new CollectBasketListAdapter(mlist, context);
        mAdapter.setDeleteClickListener(this);
        listView.setAdapter(mAdapter);
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Being focusable with a background drawable lets the window take key input, so a back
        // press or an outside touch dismisses it. 0x60000000 is black at alpha 0x60.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x60000000));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Dismisses on any touch that reaches the root layout, meaning one not consumed by the
        // list or the back button.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    /**
     * A null or empty argument clears all rows; notifyDataSetChanged runs either way.
     */
    public void setChartdata(List<OrderGoodData> newdata) {
        mlist.clear();
        if (newdata != null && newdata.size() > 0) {
            mlist.addAll(newdata);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(int pos) {
        // pos refers to the list before removal and is passed on unchanged. mListener has no null
        // check, so a listener must be registered before the first delete.
        mlist.remove(pos);
        mAdapter.notifyDataSetChanged();
        mListener.onDeleteClick(pos);
    }

    public void setDeleteClickListener(IDeleteClickListener listener) {
        this.mListener = listener;
    }

    public interface IDeleteClickListener {
        void onDeleteClick(int pos);
    }
}
