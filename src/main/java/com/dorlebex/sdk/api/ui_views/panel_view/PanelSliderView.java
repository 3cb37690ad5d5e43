/*
 * A RelativeLayout that shows a RecyclerView of content docked to one screen edge, with a loading
 * indicator centred over it. The constructor builds the list and the hidden indicator.
 * setPanelType then picks the edge, stores a scroll distance taken from the screen size, and sizes
 * and orients the list. setContentData fills the adapter and shifts the list away by that
 * distance. After one second it animates the list back, and it blocks touch and item clicks until
 * 1.5 seconds have passed. setPanelType should come first; with no type set, mScrollingValue stays
 * 0 and both scroll methods return early.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;

public class PanelSliderView extends RelativeLayout {
    /**
     * The progress view's width and height, as a fraction of the smaller screen side.
     */
    private static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.12f;
    private LoadingProgressView mLoadingProgressView;
    RecyclerView mCustomRecyclerView;

    PanelAdapter mPanelAdapter;
    private Utils.StaticHandler mStaticHandler;
    /**
     * Pixel distance the list is jumped away when content loads and then animated back. It is set
     * in setPanelType and stays 0 until then.
     */
    private int mScrollingValue;
    private PANEL_TYPE mPanelType;
    private PanelViewListener mPanelViewListener;

    public PanelSliderView(Context context) {
        super(context);
        initView();
    }

    /**
     * Undoes setScrollingStartPosition by smooth-scrolling the negative distance. LEFT and RIGHT
     * move on the vertical axis, and TOP and BOTTOM on the horizontal one, matching the
     * orientation set in preparePanelSlider.
     */
    final void animateScrollingToStartPosition() {
        if (mPanelType == null) {
            return;
        }
        switch (mPanelType) {
            case LEFT:
                mCustomRecyclerView.smoothScrollBy(0, -mScrollingValue);
                break;
            case TOP:
                mCustomRecyclerView.smoothScrollBy(-mScrollingValue, 0);
                break;
            case RIGHT:
                mCustomRecyclerView.smoothScrollBy(0, -mScrollingValue);
                break;
            case BOTTOM:
                mCustomRecyclerView.smoothScrollBy(-mScrollingValue, 0);
                break;
        }
    }

    /**
     * Creates the handler lazily on the main looper. Its handleMessage is empty, so it only runs
     * the Runnables posted to it, and they run on the UI thread.
     */
    private Utils.StaticHandler getMyHandlerInstance() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                }
            };
        }
        return mStaticHandler;
    }

    private void initProgressBar() {
        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setVisibility(GONE);
        Point screenSize = Utils.getScreenSize(getContext());
        //set loading progress in relation to the media.
        int minSize = Math.min(screenSize.x, screenSize.y);
        // For example, on a 1080x1920 screen minSize is 1080, so the view is (int)(0.12 * 1080) =
        // 129 px square.
        int viewSize = (int) (LOADING_PROGRESS_DEFAULT_RATIO * minSize);

        LayoutParams params = new LayoutParams(viewSize, viewSize);
        params.addRule(CENTER_IN_PARENT);
        addView(mLoadingProgressView, params);
    }

    private void initView() {
        initRecyclerView();
        initProgressBar();
    }

    /**
     * Side panels get a fixed width and full height with a vertical list. Top and bottom panels
     * get full width and a fixed height with a horizontal list. If padding is 6 px and factor is
     * 1, a side panel is 6*4 + 517 = 541 px wide. Each case leaves padding off the side facing
     * into the screen.
     */
    private void preparePanelSlider() {
        float factor = ScreenUtils.getScaleFactor(getContext());
        int sideSliderWidth = (int) (517 * factor);
        int barSliderHeight = (int) (402 * factor);
        int padding = Utils.dpTOpx(getContext(), 3);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        switch (mPanelType) {
            case LEFT:
                params.width = padding * 4 + sideSliderWidth;
                params.height = LayoutParams.MATCH_PARENT;
                mCustomRecyclerView.setPadding(padding, padding, 0, padding);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                break;
            case TOP:
                params.width = LayoutParams.MATCH_PARENT;
                params.height = padding * 3 + barSliderHeight;
                mCustomRecyclerView.setPadding(padding, padding, padding, 0);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;
            case RIGHT:
                params.width = padding * 4 + sideSliderWidth;
                params.height = LayoutParams.MATCH_PARENT;
                mCustomRecyclerView.setPadding(0, padding, padding, padding);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                break;
            case BOTTOM:
                params.width = LayoutParams.MATCH_PARENT;
                params.height = padding * 3 + barSliderHeight;
                mCustomRecyclerView.setPadding(padding, 0, padding, padding);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                break;
        }
        // A new layout manager replaces the default horizontal one from initRecyclerView, so the
        // orientation chosen above takes effect.
        mCustomRecyclerView.setLayoutParams(params);
        mCustomRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Jumps the list instantly, without animation, by the full distance on the panel's scroll
     * axis.
     */
    private void setScrollingStartPosition() {
        if (mPanelType == null) {
            return;
        }
        switch (mPanelType) {
            case LEFT:
                mCustomRecyclerView.scrollBy(0, mScrollingValue);
                break;
            case TOP:
                mCustomRecyclerView.scrollBy(mScrollingValue, 0);
                break;
            case RIGHT:
                mCustomRecyclerView.scrollBy(0, mScrollingValue);
                break;
            case BOTTOM:
                mCustomRecyclerView.scrollBy(mScrollingValue, 0);
                break;
        }
    }

    /**
     * Clears the view from the content.
     */
    public void clearContent() {
        mPanelAdapter.clearContent();
    }

    /**
     * With clipToPadding false, items still draw inside the padding while they scroll. When layout
     * finishes, the adapter gets the smaller of the measured width and height, plus the measured
     * height.
     */
    public void initRecyclerView() {
        mCustomRecyclerView = new RecyclerView(getContext());
        mCustomRecyclerView.setHasFixedSize(true);
        mCustomRecyclerView.setClipToPadding(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mCustomRecyclerView.setLayoutManager(layoutManager);
        Utils.setOnGlobalLayoutFinishListener(this, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                mPanelAdapter.setSizePropertiesAndUpdate(Math.min(getMeasuredWidth(), getMeasuredHeight()), getMeasuredHeight());
            }
        });

        // mPanelType is still null during construction, so the adapter starts without a type until
        // setPanelType passes one on.
        mPanelAdapter = new PanelAdapter(getContext(), mPanelType);
        mCustomRecyclerView.setAdapter(mPanelAdapter);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mCustomRecyclerView, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Sets up a timed entry sequence. A touch listener that returns true swallows every touch, and
     * adapter clicks are turned off. The list jumps at once, smooth-scrolls back at 1000 ms, and
     * regains touch and clicks at 1500 ms, which leaves 500 ms for the animation.
     */
    public void setContentData(ContentData contentData) {
        mPanelAdapter.setContent(contentData);
        mPanelAdapter.toggleClick(false);
        mCustomRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //disable scrolling
                return true;
            }
        });

        setScrollingStartPosition();
        getMyHandlerInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateScrollingToStartPosition();
            }
        }, 1000);

        getMyHandlerInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                //enable scrolling.
                mCustomRecyclerView.setOnTouchListener(null);
                mPanelAdapter.toggleClick(true);
            }
        }, 1500);
    }

    /**
     * LEFT and RIGHT read the screen size with the flag false, and TOP and BOTTOM with it true.
     * preparePanelSlider then rebuilds the list's size, padding and orientation for the new edge.
     */
    public void setPanelType(PANEL_TYPE panelType) {
        mPanelType = panelType;
        mPanelAdapter.setPanelType(mPanelType);
        if (mPanelType != null) {
            switch (mPanelType) {
                case LEFT:
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), false);
                    break;
                case TOP:
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), true);
                    break;
                case RIGHT:
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), false);
                    break;
                case BOTTOM:
                    mScrollingValue = ScreenUtils.getScreenSize(getContext(), true);
                    break;
            }
        }

        preparePanelSlider();

    }

    public void setPanelViewListener(PanelViewListener panelViewListener) {
        mPanelViewListener = panelViewListener;
        // The adapter is created in the constructor, so at this point the listener is always
        // forwarded.
        if (mPanelAdapter != null) {
            mPanelAdapter.setPanelViewListener(mPanelViewListener);
        }
    }

    public void showLoadingProgressView(boolean show) {
        // On show, the view becomes visible before its animation starts. On hide, the animation
        // stops before the view is removed from layout with GONE.
        if (show) {
            mLoadingProgressView.setVisibility(VISIBLE);
            mLoadingProgressView.startLoadingAnimation();
        } else {
            mLoadingProgressView.stopLoadingAnimation();
            mLoadingProgressView.setVisibility(GONE);
        }
    }
}
