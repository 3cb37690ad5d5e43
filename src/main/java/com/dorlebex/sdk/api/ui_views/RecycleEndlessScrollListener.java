/*
 * Keeps paging state between scroll reports: mIsLoading blocks further requests until
 * totalItemCount grows, and each growth advances mCurrentPage, so pages are requested in the order
 * 1, 2, 3.
 */
package com.dorlebex.sdk.api.ui_views;

/**
 * Endless scroll helper: the owner reports each scroll through onScroll, and onLoadMore is called
 * once the last visible item comes within visibleThreshold items of the end. It is not called
 * again until the item count has grown.
 */
public abstract class RecycleEndlessScrollListener {

    private int mVisibleThreshold;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mIsLoading = false;

    public RecycleEndlessScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller list means the data was replaced, so paging starts over.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = 0;
            mIsLoading = false;
        }
        if (mIsLoading && totalItemCount > mPreviousTotalItemCount) {
            mIsLoading = false;
            mCurrentPage++;
        }
        mPreviousTotalItemCount = totalItemCount;

        // With threshold 5, first item 10, 6 visible items and 20 items in all, 10 + 6 + 5 = 21 >=
        // 20, so page 1 is requested; later scrolls at 20 items do nothing until the count rises.
        if (!mIsLoading && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mIsLoading = true;
            onLoadMore(mCurrentPage + 1, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
