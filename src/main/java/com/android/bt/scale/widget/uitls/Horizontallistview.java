/*
 * Wraps one horizontal LinearLayout in a HorizontalScrollView and fills it with one view per
 * adapter row. An observer registered on the adapter calls fill on every change or invalidation,
 * so the scroller always shows the adapter's current rows.
 */
package com.android.bt.scale.widget.uitls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows side by side and scrolls sideways, as the per-good columns
 * of the statistics page are shown. The rows are built again whenever the adapter's data changes.
 */
public class Horizontallistview extends HorizontalScrollView {

    /**
     * This is the scroll view's only child; a HorizontalScrollView holds at most one.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public Horizontallistview(Context context) {
        this(context, null);
    }

    public Horizontallistview(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from rebuilding this view after it has been
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A null adapter leaves the row empty.
        fill();
    }

    private void fill() {
        // All old rows are dropped and each row is built afresh with no view to reuse, so every
        // change costs one getView per row.
        row.removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                row.addView(adapter.getView(i, null, row));
            }
        }
    }
}
