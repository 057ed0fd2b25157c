/*
 * Polling helpers for home-screen tests: waitForRows blocks through AppTestSupport.waitFor until
 * the list's adapter reports exactly the expected count and the last position has a holder, after
 * which homeRow fetches any row's holder by adapter position.
 */
package com.km.faceholdlevitation.home;

import static com.km.faceholdlevitation.AppTestSupport.waitFor;

import android.support.v7.widget.RecyclerView;

import com.km.faceholdlevitation.adapter.HomeMultiTypeAdapter;

import java.util.concurrent.Callable;

/** Waits until the home list shows its rows, and finds a row. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                        && list.findViewHolderForAdapterPosition(count - 1) != null;
            }
        });
    }

    static HomeMultiTypeAdapter.MultiTypeGridHolder homeRow(RecyclerView list, int position) {
        // Gives null when no holder is attached at that position; the cast assumes home rows use
        // MultiTypeGridHolder.
        return (HomeMultiTypeAdapter.MultiTypeGridHolder) list.findViewHolderForAdapterPosition(position);
    }
}
