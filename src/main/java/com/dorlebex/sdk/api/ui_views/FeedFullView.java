/*
 * Builds a full-screen feed view: a vertical gradient background holding a staggered content
 * panel, with a top bar and a bottom bar laid over it. The constructor takes a JSON properties
 * object that supplies the gradient colors and is passed on to both bars, then builds the whole
 * view tree once. Callers then pass content through setContentDataAndRefresh, which applies corner
 * rounding and forwards the data to the panel. They also register close and item-click listeners,
 * which the bars and the panel relay. The close listener lives in a field that the top-bar
 * callback reads at click time, so it can be set before or after the first click.
 */
package com.dorlebex.sdk.api.ui_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.ui_views.feed_view.FeedViewDialog;

import org.json.JSONObject;

public class FeedFullView extends FrameLayout {

    /**
     * Read when the top bar's exit is clicked; while null, exit clicks do nothing. It is
     * package-visible, so other classes in this package can set it directly.
     */
    View.OnClickListener mCloseBtnClickListener = null;
    private ContentPanelView mContentPanelView;
    private ContentData mContentData;
    private DorlebexBottomBar mDorlebexBottomBar;
    private DorlebexTopBar mDorlebexTopBar;
    /**
     * Optional styling properties; may be null, in which case the default colors are used and null
     * is passed to both bars.
     */
    private JSONObject mPropertiesObject;

    public FeedFullView(Context context, JSONObject propertiesObject) {
        super(context);
        this.mPropertiesObject = propertiesObject;
        initView();
    }

    /**
     * Needs mContentPanelView, so it only works after initView has run; with no content data the
     * panel's rounding is left unchanged.
     */
    private void applyViewStyling() {
        if (mContentData != null) {
            mContentPanelView.setRoundingCorenrsValue(mContentData.getViewItemCorenrRadiusPx());
        }
    }

    private void initView() {

        RelativeLayout rootWrapperView = new RelativeLayout(getContext());
        rootWrapperView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //set background
        String colorStart = "#98e0ff";
        String colorCenter = "#e0e4ed";
        String colorEnd = "#98e0ff";

        // Keys missing from the object fall back to the same defaults as above.
        if (mPropertiesObject != null) {
            //set main bg colors
            colorStart = mPropertiesObject.optString(FeedViewDialog.CONTENT_MAIN_BACKGROUND_COLOR_START, "#98e0ff");
            colorCenter = mPropertiesObject.optString(FeedViewDialog.CONTENT_MAIN_BACKGROUND_COLOR_CENTER, "#e0e4ed");
            colorEnd = mPropertiesObject.optString(FeedViewDialog.CONTENT_MAIN_BACKGROUND_COLOR_END, "#98e0ff");

        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed color in the properties makes construction fail.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(colorStart), Color.parseColor(colorCenter), Color.parseColor(colorEnd)});
        // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootWrapperView.setBackground(gradientDrawable);
        } else {
            rootWrapperView.setBackgroundDrawable(gradientDrawable);
        }

        //top bar
        mDorlebexTopBar = new DorlebexTopBar(getContext(), false, WidgetType.WIDGET_TYPE_FEED.getStringValue(), mPropertiesObject);
        mDorlebexTopBar.setId(Utils.generateViewId());
        // The exit click is reported with a null view, so close listeners must not rely on their
        // argument.
        mDorlebexTopBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() {
            @Override
            public void onExitClicked(View v) {
                if (mCloseBtnClickListener != null) {
                    mCloseBtnClickListener.onClick(null);
                }
            }
        });
        mDorlebexTopBar.showParentalLockIcon(true);

        //bottomBar
        mDorlebexBottomBar = new DorlebexBottomBar(getContext(), mPropertiesObject);
        mDorlebexBottomBar.setId(Utils.generateViewId());

        //content panel
        mContentPanelView = new ContentPanelView(getContext(), ContentPanelView.LayoutViewType.STAGGERED);
        //set top and bottom padding of the inner recycler view relative to the screen size
        Point screenSizePoint = Utils.getScreenSize(getContext());
        // Both paddings use the longer screen side times the bottom bar's ratio, so they are the
        // same in either orientation. This lets the first and last items scroll out from under the
        // bars that are laid over the panel.
        int bottomPadding = (int) (Math.max(screenSizePoint.x, screenSizePoint.y) * DorlebexBottomBar.BACKGROUND_RATIO);
        int topPadding = (int) (Math.max(screenSizePoint.x, screenSizePoint.y) * DorlebexBottomBar.BACKGROUND_RATIO);
        mContentPanelView.getInnerRecyclerView().setPadding(0, topPadding, 0, bottomPadding);
        mContentPanelView.setId(Utils.generateViewId());


        //----- set up display rules -----
        //contentPanel
        RelativeLayout.LayoutParams contentPanelViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Later children draw above earlier ones, so adding the panel first keeps both bars on top
        // of the scrolling content.
        rootWrapperView.addView(this.mContentPanelView, contentPanelViewLayoutParams);

        //DorlebexTopBar
        RelativeLayout.LayoutParams dorlebexTopBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootWrapperView.addView(mDorlebexTopBar, dorlebexTopBarLayoutParams);

        //DorlebexBottomBar
        RelativeLayout.LayoutParams dorlebexBottomBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dorlebexBottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootWrapperView.addView(mDorlebexBottomBar, dorlebexBottomBarLayoutParams);

        this.addView(rootWrapperView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }


    public DorlebexBottomBar getViewBottomBar() {
        return mDorlebexBottomBar;
    }


    /**
     * True only when data has been set and holds no items; before any data arrives it returns
     * false.
     */
    public boolean isViewEmpty() {
        return this.mContentData != null && this.mContentData.getContentDataItems().isEmpty();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKLogger.printDebbugLog("HERE", ">>>>FeedFullVeiw: onConfigurationChanged");

    }


    /**
     * A null argument clears the stored data but leaves whatever the panel already shows.
     */
    public void setContentDataAndRefresh(ContentData contentData) {
        this.mContentData = contentData;
        applyViewStyling();
        if (this.mContentData != null) {
            this.mContentPanelView.addDataAndRefreshView(this.mContentData);
        }
    }

    /**
     * Replaces the top bar's listener with one that reads the same field, so clicks behave like
     * the listener installed in initView.
     */
    public void setOnCloseButtonClickListenr(View.OnClickListener clickListener) {
        this.mCloseBtnClickListener = clickListener;
        if (mDorlebexBottomBar != null) {
            mDorlebexTopBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() {
                @Override
                public void onExitClicked(View v) {
                    if (mCloseBtnClickListener != null) {
                        mCloseBtnClickListener.onClick(null);
                    }
                }
            });
        }
    }


    /**
     * Item clicks are owned by the panel, so the listener is passed straight to it.
     */
    public void setOnContentItemClickListener(AbstractContentPanel.IOnContentItemClickListener onItemClickListener) {
        if (this.mContentPanelView != null) {
            this.mContentPanelView.setOnContentItemClickListener(onItemClickListener);
        }
    }


    public void showLoadingProgressView(boolean show) {
        if (mContentPanelView != null) {
            mContentPanelView.showLoadingProgressView(show);
        }
    }
}
