/*
 * Builds an AutoLoadRecyclerView of thirty 100-pixel rows in a 500-pixel window, counts the
 * listener's loadMore calls, and scrolls by hand to see when the next page is asked for. Scrolling
 * short of the end asks nothing. Reaching the end asks once, and coming back to it asks nothing
 * while that load is pending. After loadFinish(false), the next return to the end asks again.
 */
package com.android.bt.scale.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.application.ScaleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The next page of a list is asked for at its end, once, until the owner says the load ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class AutoLoadRecyclerViewTest {

    @Test
    public void asksForMoreAtTheEndOnlyWhenNoLoadIsPending() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoLoadRecyclerView list = new AutoLoadRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Thirty fixed 100-pixel rows make the content 3000 pixels tall, so in a 500-pixel
                // viewport the end lies 2500 pixels down.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // A one-element array lets the anonymous listener change the count, since it can only
        // capture effectively final locals.
        final int[] asked = new int[1];
        list.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                asked[0]++;
            }
        });
        // The 500-pixel height lets only five rows fit, and the list must be attached and laid out
        // before scrollBy moves anything.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        // Runs the layout work queued on Robolectric's main looper; until then the list has no
        // size.
        shadowOf(Looper.getMainLooper()).idle();

        // 300 pixels down is far from the 2500-pixel end, so nothing is asked.
        list.scrollBy(0, 300);
        assertEquals(0, asked[0]);
        // 5000 is clamped at the end, which asks for one page.
        list.scrollBy(0, 5000);
        assertEquals(1, asked[0]);
        // Leaving the end and returning while the first load is pending must not ask again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(1, asked[0]);
        // Ends the pending load, so the next arrival at the end asks for a second page.
        list.loadFinish(false);
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        assertEquals(2, asked[0]);
    }
}
