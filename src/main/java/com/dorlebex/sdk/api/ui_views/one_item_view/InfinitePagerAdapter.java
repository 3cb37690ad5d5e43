/*
 * Presents a wrapped PagerAdapter as an endless list by reporting Integer.MAX_VALUE pages whenever
 * the wrapped adapter has any items. Page creation, destruction and titles reduce the pager
 * position modulo the real count before reaching the wrapped adapter. Most other calls, including
 * observer registration and state saving, go straight to it. A listener can be told once when the
 * page at position 0 is first created.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Takes the wrapped adapter and returns a very large number of items,
 * allowing users to scroll as long as they want.
 *
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private static final String TAG = "InfinitePagerAdapter";

    /**
     * Receives every forwarded call; its getCount is the real item count that positions wrap
     * around.
     */
    private PagerAdapter adapter;

    private IOnFistItemInstaniateListener mItemInstaniateListener;

    /**
     * Only ever set to true, so the first-item callback runs at most once per instance.
     */
    private boolean mFirstItemCreated = false;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With no real items getCount reports 0, so any leftover page is dropped without reaching
        // the wrapped adapter.
        if (getRealCount() == 0) {
            return;
        }
        int virtualPosition = position % getRealCount();
        adapter.destroyItem(container, virtualPosition, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter yields 0 pages instead of an endless run of nothing.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int virtualPosition = position % getRealCount();
        return adapter.getPageTitle(virtualPosition);
    }

    @Override
    public float getPageWidth(int position) {
        return adapter.getPageWidth(position);
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions repeat around the real list, for example real count 3 and position 7 give 7 %
        // 3 = 1.
        int virtualPosition = position % getRealCount();
        // only expose virtual position to the inner adapter
        Object createdItem = adapter.instantiateItem(container, virtualPosition);

        // notify for first item creation
        if (position == 0 && !mFirstItemCreated) {
            // The flag is set before the listener check, so a listener registered after position 0
            // was created is never called.
            mFirstItemCreated = true;
            if (mItemInstaniateListener != null) {
                mItemInstaniateListener.onFirstItemReady();
            }
        }
        return createdItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers sit on the wrapped adapter, so its own data change notifications reach the
        // pager directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        adapter.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    public void setOnFirstItemListener(IOnFistItemInstaniateListener listener) {
        mItemInstaniateListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    /**
     * Listener for pager view first item instantiation completion.
     *
     */
    public interface IOnFistItemInstaniateListener {

        /**
         * First item inside pager view created
         */
        void onFirstItemReady();

    }
}
