/*
 * A scroll listener calls loadMore once the last row shows on a downward scroll, then stays quiet
 * because loading is true. The owner, reached through LoadFinishCallBack, passes false when its
 * page answers, which lets the next scroll ask again.
 */
package com.android.bt.scale.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its listener for the next page when the user scrolls down to its last
 * row. It asks once, then waits until the owner calls loadFinish(false).
 */
public class AutoLoadRecyclerView extends RecyclerView implements LoadFinishCallBack {

    private onLoadMoreListener loadMoreListener;
    private boolean loading;

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll that shows the last row asks for more.
                if (dy > 0 && !loading && loadMoreListener != null && getLayoutManager() instanceof LinearLayoutManager
                        && getAdapter() != null) {
                    int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                    // With 20 rows, loadMore fires once row 19 is visible.
                    if (last >= getAdapter().getItemCount() - 1) {
                        // Set before the call, so a listener that answers with loadFinish(false)
                        // at once leaves the list free to ask again.
                        loading = true;
                        loadMoreListener.loadMore();
                    }
                }
            }
        });
    }

    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void loadFinish(boolean loading) {
        // Passing true blocks further loads just as a pending request does.
        this.loading = loading;
    }

    public interface onLoadMoreListener {
        void loadMore();
    }
}
