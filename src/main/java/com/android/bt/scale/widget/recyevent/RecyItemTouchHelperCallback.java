/*
 * Lets rows be reordered by dragging. ItemTouchHelper calls onMove each time the held row passes a
 * neighbour. Each call swaps the two entries in the adapter's own list and tells the adapter.
 * clearView runs once when the row is dropped. The optional listener hears both steps, so it must
 * be set before a drag starts to hear all of it.
 */
package com.android.bt.scale.widget.recyevent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.widget.adapter.PrintRuleAdapter;

import java.util.Collections;

/**
 * Lets the rows of a print format be put in another order: a long press picks a row up, and
 * dragging it up or down moves its field in the adapter's list, which is the print order.
 */
public class RecyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final PrintRuleAdapter adapter;
    private IRemoveListener removeListener;

    public RecyItemTouchHelperCallback(PrintRuleAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRemoveListener(IRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe directions are 0, so rows can only be dragged and onSwiped is never reached.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPos = from.getAdapterPosition();
        int toPos = to.getAdapterPosition();
        // A holder whose row is being rebound has no position; returning false leaves the list
        // unchanged for this step.
        if (fromPos == RecyclerView.NO_POSITION || toPos == RecyclerView.NO_POSITION) {
            return false;
        }
        // A swap is enough because each call moves the row one place: dragging row 2 to row 4
        // arrives as the swaps 2↔3, then 3↔4.
        Collections.swap(adapter.getDataList(), fromPos, toPos);
        adapter.notifyItemMoved(fromPos, toPos);
        if (removeListener != null) {
            removeListener.onRemove();
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * The drag has ended: the rows bind their positions again through onRemoved.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class restores the dropped row's look before the listener is told.
        super.clearView(recyclerView, viewHolder);
        if (removeListener != null) {
            removeListener.onRemoved();
        }
    }

    public interface IRemoveListener {
        /** A row has moved one place; the list holds the new order. */
        void onRemove();

        /** The row has been let go. */
        void onRemoved();
    }
}
