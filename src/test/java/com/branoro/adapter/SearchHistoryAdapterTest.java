/*
 * Checks SearchHistoryAdapter's rows under a bare Application. Two keys give four rows: a header
 * at position 0, the keys at positions 1 and 2, and a clear footer at position 3. Each row is
 * created for its view type and bound directly, without a RecyclerView, and the text of the row's
 * root view is read back.
 */
package com.branoro.adapter;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The search history rows are inflated from the app's layouts and show the header, the keys and the footer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchHistoryAdapterTest {

    @Test
    public void rowsShowHeaderKeysAndClearFooter() {
        SearchHistoryAdapter adapter = new SearchHistoryAdapter();
        adapter.setHistory(Arrays.asList("alpha", "beta"));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(4, adapter.getItemCount());
        assertEquals("Search history", bind(adapter, parent, 0));
        // Position 2 holds the second key, beta, because the header pushes every key down by one.
        assertEquals("beta", bind(adapter, parent, 2));
        assertEquals("Clear search history", bind(adapter, parent, 3));
    }

    /**
     * Expects each row's root view to be a TextView; a row type wrapped in another layout would
     * fail the cast.
     */
    private static String bind(SearchHistoryAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }
}
