package com.km.faceholdlevitation.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.km.faceholdlevitation.adapter.HomeMultiTypeAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits for the screens' background work (real threads) and lays the grid out as the looper runs. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count
                        && list.findViewHolderForAdapterPosition(count - 1) != null;
            }
        });
    }

    static HomeMultiTypeAdapter.MultiTypeGridHolder homeRow(RecyclerView list, int position) {
        return (HomeMultiTypeAdapter.MultiTypeGridHolder) list.findViewHolderForAdapterPosition(position);
    }
}
