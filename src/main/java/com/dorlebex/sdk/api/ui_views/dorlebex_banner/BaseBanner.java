/*
 * Base RelativeLayout for banner widgets. It stores display properties and listener state and
 * leaves view setup, the open check and showing to subclasses through the empty hooks initView,
 * getIsCanOpen, showInner, autoOpen and loadContent. setProperties reads the style id before
 * calling initView, so both are set when initView runs. showBanner calls showInner only when the
 * view is not visible and getIsCanOpen agrees, and the base getIsCanOpen returns false. Window
 * focus and visibility changes gate click handling, and a window that becomes hidden schedules an
 * event sync.
 */
package com.dorlebex.sdk.api.ui_views.dorlebex_banner;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.Utils;

import org.json.JSONObject;

public class BaseBanner extends RelativeLayout {


    /**
     * Property key whose value becomes mStyleId, the style id sent with banner analytics events.
     */
    public static final String STYLE_ID = "style_id";
    public static final String LOUNCH_INTERSTITIAL_ON_OPEN = "lounchInterstitialOnOpen";
    public static final String SWAP_CONTENT_REFESH_RATE_SECONDS = "swapContentRefreshRateSec";

    protected JSONObject mProperties;

    protected String mStyleId;

    protected boolean mIsOverrideUser;
    protected boolean mIsSmartBanner;

    /**
     * Set by showBanner whether or not the banner opens at that moment.
     */
    protected boolean mIsWaitingToOpen = false;


    protected BannerViewPagerAdapter mAdapter;

    protected DorlebexBannerListener mDorlebexBannerListener;


    /**
     * Built on the main looper on first use; its handleMessage ignores messages, and
     * onDetachedFromWindow removes everything queued on it.
     */
    private Utils.StaticHandler mStaticHandler;

    /**
     * False while the window lacks focus; set back to true on focus gain and on any window
     * visibility change.
     */
    protected boolean mAllowClickHandling = true;

    public BaseBanner(Context context) {
        super(context);
    }

    protected void autoOpen() {

    }

    /**
     * Creates the handler on the first call and returns that same instance on every later call.
     */
    protected Utils.StaticHandler getMyHandlerInstance() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                }

            };

        }
        return mStaticHandler;
    }

    public void setIsSmartBanner(boolean isSmartBanner) {
        mIsSmartBanner = isSmartBanner;
        // After this call the two flags always hold opposite values.
        mIsOverrideUser = !mIsSmartBanner;
    }

    protected void initView() {

    }

    public void setDorlebexBannerListener(final DorlebexBannerListener listener) {
        mDorlebexBannerListener = listener;
    }

    public void setProperties(JSONObject properties) {
        mProperties = properties;
        // A null properties object keeps any earlier style id, but initView still runs.
        if (mProperties != null) {
            mStyleId = mProperties.optString(STYLE_ID, null);
        }
        initView();
    }


    /**
     * Shows the banner if it is not visible yet and can be opened.
     */
    public void showBanner() {

        mIsWaitingToOpen = true;

        if (getVisibility() != View.VISIBLE) {
            if (getIsCanOpen()) {
                showInner();
            }
        }
    }


    /**
     * Hide the banner from the user
     */
    public void hideBanner() {
        this.setVisibility(View.GONE);
    }

    protected boolean getIsCanOpen() {

        return false;
    }

    protected void showInner() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {

        // Drops all pending callbacks and messages on the handler before the view leaves the
        // window.
        getMyHandlerInstance().removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            mAllowClickHandling = true;
        } else {
            mAllowClickHandling = false;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Skipped in the layout editor and before the SDK is initialised.
        if (DorlebexSDK.isInitialised() && !isInEditMode()) {
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                EventManager.getInstance(getContext()).scheduleSync(getContext());
            }
        }

        // Runs on every visibility change, so becoming hidden also re-enables clicks.
        mAllowClickHandling = true;
    }

    public void loadContent() {

    }


    // _________________________________________________________SEND ANALYTICS_____________________________________________________

    protected void sendActionWidgetViewImpression()
    {
        {
            // Logs a silent banner view event with the current style id, which is null until
            // setProperties supplies a properties object containing one.
            EventManager.getInstance(getContext()).logAnalyticsEvent(getContext(), WidgetType.WIDGET_TYPE_BANNER.getStringValue(), mStyleId, EventManager.SILENT_LEVEL, null, "Sponsored Content", "Widget View", "Banner View", false);
        }
    }

}
