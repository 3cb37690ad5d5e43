/*
 * Hosts a RecyclerView of content items with a centred loading indicator on top. initPanelView
 * builds the recycler view, attaches the adapter and a scroll listener, installs the layout
 * manager chosen by LayoutViewType and adds the hidden progress view, in that order.
 * addDataAndRefreshView replaces the shared item list and notifies the adapter. The scroll
 * listener feeds visible positions to the endless-scroll helper and remembers the first visible
 * one, which onConfigurationChanged scrolls back to after rebuilding the layout manager with the
 * new column count.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;

import java.util.ArrayList;

public class ContentPanelView extends AbstractContentPanel {

    /**
     * Fraction of the screen's shorter side used as the progress view's width and height.
     */
    private static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.25f;
    RecycleEndlessScrollListener endlesScollPaginghandler;
    ItemVerticalRecycleViewAdapter mAdapter;
    GridLayoutManager mCustomGridLayoutManager;
    StaggeredGridLayoutManager mStaggaredLayoutManager;
    ArrayList mItemsList = new ArrayList();
    /**
     * Sized 3 because the staggered manager writes one position per span, and getNumberOfColumns
     * never returns more than 3. Linear layouts use only index 0.
     */
    int[] fPos = new int[3];
    int[] lPos = new int[3];
    /**
     * First visible position from the last scroll event, restored after configuration changes.
     */
    int mCurrentVisiblePosition = 0;
    /**
     * Default layout for the two XML constructors. The LayoutViewType constructor overwrites it
     * before initPanelView reads it.
     */
    LayoutViewType mLayoutViewType = LayoutViewType.STAGGERED;
    private RecyclerView mCustomRecyclerView;
    private LoadingProgressView mLoadingProgressView;

    public ContentPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanelView(context);
    }

    public ContentPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanelView(context);
    }

    public ContentPanelView(Context context, LayoutViewType layoutViewType) {
        super(context);
        mLayoutViewType = layoutViewType;
        initPanelView(context);
    }

    private int getCurrentSpanCount() {

        return getNumberOfColumns(getContext());
    }

    /**
     * Returns 3 columns in landscape and 2 in portrait or any other orientation, on tablets and
     * phones alike.
     */
    private int getNumberOfColumns(Context context) {

        int numberOfColumns = 3;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.getIsDeviceTablet(context)) {
                numberOfColumns = 3;
            } else {
                numberOfColumns = 3;
            }
        } else {
            numberOfColumns = Utils.getIsDeviceTablet(context) ? 2 : 2;
        }

        return numberOfColumns;
    }

    private void initAdapter() {

        // The adapter gets the current column count when it is created; onConfigurationChanged
        // later updates it through setSpanCount.
        mAdapter = new ItemVerticalRecycleViewAdapter(getContext(), mItemsList,
                getCurrentSpanCount());

        // Set the Handler for added pagination
        endlesScollPaginghandler = new RecycleEndlessScrollListener(4) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }

        };

        // The listener is attached to mCustomRecyclerView, so initRecyclerView must run before
        // this method.
        mCustomRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mAdapter.setIsRegularAnimation(true);

                try {
                    if (mLayoutViewType == LayoutViewType.GRID
                            || mLayoutViewType == LayoutViewType.LINEAR_HORIZONTAL
                            || mLayoutViewType == LayoutViewType.LINEAR_VERTICAL) {
                        // GridLayoutManager extends LinearLayoutManager, so this cast works for
                        // GRID as well as for both linear types. The helper receives the first
                        // position, the visible count and the total; for example 6, then 11 - 6 =
                        // 5, then 20.
                        fPos[0] = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findFirstVisibleItemPosition();
                        lPos[0] = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findLastVisibleItemPosition();
                        endlesScollPaginghandler.onScroll(fPos[0], lPos[0]
                                - fPos[0], mItemsList.size());
                    } else if (mLayoutViewType == LayoutViewType.STAGGERED) {
                        // Only span 0 of each array is used, so in staggered mode the first and
                        // last positions are those of the leftmost column.
                        mStaggaredLayoutManager
                                .findFirstVisibleItemPositions(fPos);
                        mStaggaredLayoutManager
                                .findLastVisibleItemPositions(lPos);

                        endlesScollPaginghandler.onScroll(fPos[0], lPos[0]
                                - fPos[0], mItemsList.size());

                    }
                } catch (Exception e) {
                }

                // Saved on every scroll so that a later layout rebuild can return to the same
                // item.
                mCurrentVisiblePosition = fPos[0];
            }

        });
        mCustomRecyclerView.setAdapter(mAdapter);

        // On first initialisation the position is still 0. This therefore only scrolls when
        // initPanelView is called again on a panel that was already scrolled.
        if (mCurrentVisiblePosition != 0) {
            mCustomRecyclerView.scrollToPosition(mCurrentVisiblePosition);
        }

    }

    private void initLayoutManager() {
        // Set the Layout
        setLayoutManagerView(mLayoutViewType);
    }

    private void initProgressBar() {
        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(View.GONE);
        Point screenSize = Utils.getScreenSize(getContext());
        // A square sized from the shorter screen side. On a 1080x1920 screen, 1080 * 0.25 = 270
        // px.
        int progressbarSize = (int) (Math.min(screenSize.x, screenSize.y) * LOADING_PROGRESS_DEFAULT_RATIO);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(progressbarSize, progressbarSize);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Added after the recycler view, so it is drawn above the list when shown.
        addView(mLoadingProgressView, progressBarParams);
    }

    private void initRecyclerView(Context context) {

        mCustomRecyclerView = new RecyclerView(context);

        // Lets items scroll through any padding set on the recycler view instead of being clipped
        // at its edge.
        mCustomRecyclerView.setClipToPadding(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mCustomRecyclerView, layoutParams);

    }

    /**
     * Does nothing when data or its item list is null. Otherwise the list contents are replaced
     * rather than appended. The widget type and style are set before the notify so that rebound
     * items use them.
     */
    public void addDataAndRefreshView(ContentData data) {

        if (data != null) {

            if (data.getContentDataItems() != null) {

                mAdapter.setWidgetTypeAndStyleID(data.getSourceWidgetType(), data.getStyleID());
                mItemsList.clear();
                mItemsList.addAll(data.getContentDataItems());

                mAdapter.notifyDataSetChanged();

            }

        }

    }

    public void clearDataFromView() {

        // Clears both the panel's own list and the adapter's content, and the adapter notifies its
        // own observers.
        mItemsList.clear();
        mAdapter.clearContentDataWithNotify();
    }

    public RecyclerView getInnerRecyclerView() {
        return mCustomRecyclerView;
    }

    /**
     * Order matters: initAdapter and initLayoutManager both need the recycler view, and the
     * progress view is added last so it sits on top.
     */
    public void initPanelView(Context context) {

        // Create & Add InnerRecyclerView
        initRecyclerView(context);

        // Create Adapter
        initAdapter();

        // Set Layout Manager
        initLayoutManager();

        initProgressBar();

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count and passes it to the adapter with the orientation. It then
        // rebuilds the layout manager through setLayoutManagerView, which creates a new one with
        // that count, and finally restores the saved first position.
        int spanCount = getCurrentSpanCount();
        mAdapter.setSpanCount(spanCount, newConfig.orientation);
        setLayoutManagerView(mLayoutViewType);
        mCustomRecyclerView.scrollToPosition(mCurrentVisiblePosition);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each call stores the type, which the scroll listener reads, and installs a newly created
     * manager, so any state held by the previous manager is dropped.
     */
    public void setLayoutManagerView(LayoutViewType layoutViewType) {

        mLayoutViewType = layoutViewType;

        switch (layoutViewType) {

            case STAGGERED:
                int spanCount = getCurrentSpanCount();
                // Set the Layout
                mStaggaredLayoutManager = new StaggeredGridLayoutManager(
                        spanCount, StaggeredGridLayoutManager.VERTICAL);
                mCustomRecyclerView.setLayoutManager(mStaggaredLayoutManager);
                break;
            case GRID:
                // Column (Vertical Scroll) Layout
                mCustomGridLayoutManager = new GridLayoutManager(
                        getContext(), getCurrentSpanCount());
                mCustomRecyclerView.setLayoutManager(mCustomGridLayoutManager);
                break;
            case LINEAR_HORIZONTAL:
                // Row (Horizontal Scroll) Layout
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(
                        getContext(), LinearLayoutManager.HORIZONTAL, false);
                mCustomRecyclerView.setLayoutManager(horizontalLayoutManager);
                break;
            case LINEAR_VERTICAL:
                // Column (Vertical Scroll) Layout
                LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(
                        getContext(), LinearLayoutManager.VERTICAL, false);
                mCustomRecyclerView.setLayoutManager(verticalLayoutManager);
                break;

            default:
                break;
        }

    }

    @Override
    public void setOnContentItemClickListener(IOnContentItemClickListener listener) {
        // If the adapter does not exist yet, the listener is dropped rather than stored.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
    }

    @Override
    public void setRoundingCorenrsValue(int newCorenersCircularPercentage) {

    }

    @Override
    public void showLoadingProgressView(boolean value) {
        // The view is made visible before its animation starts, and its animation is stopped
        // before it is hidden.
        if (value) {
            mLoadingProgressView.setVisibility(View.VISIBLE);
            mLoadingProgressView.startLoadingAnimation();
        } else {
            mLoadingProgressView.stopLoadingAnimation();
            mLoadingProgressView.setVisibility(View.GONE);
        }
    }

    public enum LayoutViewType {
        STAGGERED, GRID, LINEAR_VERTICAL, LINEAR_HORIZONTAL
    }

}
