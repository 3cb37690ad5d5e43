/*
 * Page changes are driven from a Handler on the main looper, so they run on the UI thread. The
 * single Runnable posts itself again after every move, so it is the only scheduled work.
 * stopAutoScroll removes it, and startAutoScroll stops first, so at most one loop runs at a time.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

/**
 * A ViewPager that moves to the next page each time the interval passes, from startAutoScroll
 * until stopAutoScroll.
 */
public class AutoScrollViewPager extends ViewPager {

    private long mInterval = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            // mInterval is read at each re-post, so setInterval takes effect from the next move
            // without a restart.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        startAutoScroll((int) mInterval);
    }

    /**
     * The first move comes after delayMs, the later ones after each interval. A running scroll is
     * replaced, not doubled.
     */
    public void startAutoScroll(int delayMs) {
        stopAutoScroll();
        mHandler.postDelayed(mScrollRunnable, delayMs);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollRunnable);
    }
}
