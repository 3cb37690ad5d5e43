/*
 * Full-screen, non-cancelable dialog that shows a FeedFullView filled with ContentData, passes
 * clicked items to ContentExecutionHandler, and returns the host activity to its earlier
 * orientation when detached. parseFeedData is a static step that loads the image assets named in
 * the properties, stopping at the first failure, and stores the properties in the config table
 * under FeedView.TAG. Item clicks and openDialog read them back from there to get the style id.
 * onCreate builds the view and applies any content and close listener set earlier, while
 * setContentData and setOnCloseButtonClickListener forward later values once the view exists. One
 * mAllowClickHandling flag blocks repeat item clicks until the handler calls back.
 */
package com.dorlebex.sdk.api.ui_views.feed_view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dorlebex.events.AnalyticsEvent;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.FeedView;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.utils.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.interfaces.IOnFeedViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.AbstractContentPanel;
import com.dorlebex.sdk.api.ui_views.FeedFullView;

import org.json.JSONObject;

public class FeedViewDialog extends BaseDialog {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_DATA_INSTANCE_KEY = "SAVE_DATA_INSTANCE_KEY_FV";
    private static final String SAVE_ORIGINAL_ORIENTATION_KEY = "SAVE_ORIGINAL_ORIENTATION_KEY_FV";

    public static final String TAG = FeedViewDialog.class.getSimpleName();

    public static final String TOP_BAR_TITLE = "topBarTitle";
    public static final String TOP_BAR_TITLE_COLOR = "topBarTitleColor";

    public static final String TOP_BAR_BACKGROUND_COLOR = "topBarBgColor";
    public static final String TOP_BAR_BACKGROUND = "topBarBackground";

    public static final String CONTENT_MAIN_BACKGROUND_COLOR_START = "mainBgColorStart";
    public static final String CONTENT_MAIN_BACKGROUND_COLOR_CENTER = "mainBgColorCenter";
    public static final String CONTENT_MAIN_BACKGROUND_COLOR_END = "mainBgColorEnd";

    public static final String BOTTOM_BAR_TITLE = "bottomBarTitle";
    public static final String BOTTOM_BAR_BACKGROUND = "bottomBarBackground";

    /**
     * These three keys, BOTTOM_BAR_BACKGROUND and TOP_BAR_BACKGROUND name assets that
     * parseFeedData must load for the properties to be saved.
     */
    public static final String LOCK_ACTIVE_BUTTON = "lockActiveButton";
    public static final String LOCK_NOT_ACTIVE_BUTTON = "lockNotActiveButton";
    public static final String EXIT_BUTTON = "exitButton";


    private JSONObject mPropertiesObject;

    /**
     * Told when the Back key closes the dialog; the constructor may store null, but the setter
     * ignores null.
     */
    IOnFeedViewEventListener mOnInterstitialViewEventListener;

    FeedFullView mFeedFullView;

    /**
     * Null until setContentData or a restored bundle supplies it; closeDialog clears it again.
     */
    private ContentData mContentData = null;

    /**
     * Kept so onCreate can apply a listener given before the view exists.
     */
    private View.OnClickListener mCloseBtnClickListener = null;

    /**
     * Cleared when an item click is handed off; set again by onRestoreClick, focus gain or any
     * window visibility change.
     */
    boolean mAllowClickHandling = true;

    /**
     * Selects the Open Type value logged by openDialog: "0" when automatic, "1" otherwise.
     */
    private boolean mIsAutomaticInvocation = false;

    /**
     * FeedViewDialog C'tor - init a full screen dialog view that receives an activity as its context
     *
     * @param context                        activity context
     * @param onInterstitialViewEventListener OnInterstitialViewEventListener
     * @param isAutomaticInvocation          is automatic invocation
     * @param propertiesObject               json object that hold all the display properties for the view.
     */
    public FeedViewDialog(final Context context, IOnFeedViewEventListener onInterstitialViewEventListener, boolean isAutomaticInvocation, JSONObject propertiesObject) {

        // Uses the platform's black, full-screen, no-title theme.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        mPropertiesObject = propertiesObject;
        mIsAutomaticInvocation = isAutomaticInvocation;
        mOnInterstitialViewEventListener = onInterstitialViewEventListener;

        //  Set popUp cancelable property to false
        this.setCancelable(false);

    }

    /**
     * this function is parsing all the assets and properties to display the view on the device
     *
     * @param context       activity context
     * @param propertiesObj json holding all the feed view properties
     * @return boolean returns true if the parsing succeeded, otherwise false.
     */
    public static boolean parseFeedData(Context context, JSONObject propertiesObj) {

        // Stays false unless every asset loads and the properties are saved. Exceptions are
        // logged, not thrown, and the caller's JSON is changed in place, gaining a FeedView.TAG
        // entry first.
        boolean isParseSuccess = false;

        if (propertiesObj != null) {
            try {

                //store the tag to the JSONObject
                propertiesObj.put(FeedView.TAG, TAG);
                boolean isSuccess;

                // Get previously stored properties
                JSONObject cachedObj = DatabaseManager.getInstance(context).getConfigTable().loadProperties(FeedView.TAG);


                // Each load gets both the cached and the new properties. After the first failure
                // no later asset is tried and nothing is saved.
                isSuccess = AssetUtil.loadAsset(context, cachedObj, propertiesObj, "feedButton");

                if (isSuccess) {
                    isSuccess = AssetUtil.loadAsset(context, cachedObj, propertiesObj, EXIT_BUTTON);
                }

                if (isSuccess) {
                    isSuccess = AssetUtil.loadAsset(context, cachedObj, propertiesObj, LOCK_ACTIVE_BUTTON);
                }

                if (isSuccess) {
                    isSuccess = AssetUtil.loadAsset(context, cachedObj, propertiesObj, LOCK_NOT_ACTIVE_BUTTON);
                }

                if (isSuccess) {
                    isSuccess = AssetUtil.loadAsset(context, cachedObj, propertiesObj, BOTTOM_BAR_BACKGROUND);
                }

                if (isSuccess) {
                    isSuccess = AssetUtil.loadAsset(context, cachedObj, propertiesObj, TOP_BAR_BACKGROUND);
                }

                // Save properties to db
                if (isSuccess) {
                    // Only a fully loaded set replaces the stored properties that later reads use
                    // for the style id.
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(FeedView.TAG, propertiesObj);
                    isParseSuccess = true;

                }
            } catch (Exception e) {

                SDKLogger.printErrorLog(FeedView.TAG, "Error when trying to parse dorlebex PanelView properties" + e.getMessage());
            }
        }
        return isParseSuccess;
    }


    @Override
    public void closeDialog() {
        mContentData = null;
        super.closeDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Consumes every key event, yet only Back on key-down acts. It first hides the about view
        // if shown, and otherwise notifies the listener and closes.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (mFeedFullView != null && mFeedFullView.getViewBottomBar().isAboutViewVisible()) {
                            mFeedFullView.getViewBottomBar().hideAboutView();
                        } else {
                            if (mOnInterstitialViewEventListener != null) {
                                mOnInterstitialViewEventListener.onDismissView();
                            }
                            closeDialog();
                        }
                    }
                }
                return true;
            }
        });

        // On first creation the activity's current orientation is kept in mCurrentOrientationState
        // and the activity is switched to follow the sensor; on restore the saved value is reused
        // and the switch is not requested again.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_ORIGINAL_ORIENTATION_KEY)) {
            mCurrentOrientationState = savedInstanceState.getInt(SAVE_ORIGINAL_ORIENTATION_KEY);
        } else {
            mCurrentOrientationState = mCallingActivity.getResources().getConfiguration().orientation;
            mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Content set before onCreate takes precedence over saved content.
        if (mContentData == null && savedInstanceState != null && savedInstanceState.containsKey(SAVE_DATA_INSTANCE_KEY)) {
            mContentData = (ContentData) savedInstanceState.get(SAVE_DATA_INSTANCE_KEY);
        }
        mFeedFullView = new FeedFullView(mCallingActivity, mPropertiesObject);

        mFeedFullView.setOnContentItemClickListener(new AbstractContentPanel.IOnContentItemClickListener() {
            @Override
            public void onItemClick(ContentItem item, final int index) {


                // Items with no content type or with ContentType.NONE are ignored.
                if (item != null && item.getContentType() != null && item.getContentType() != ContentType.NONE) {

                    JSONObject properties = DatabaseManager.getInstance(getContext()).getConfigTable().loadProperties(FeedView.TAG);
                    // Clicks are also dropped while parseFeedData has stored no properties.
                    if (properties != null && mAllowClickHandling) {
                        mAllowClickHandling = false;
                        // From here until onRestoreClick runs, further item clicks are ignored.
                        ContentExecutionHandler.handleContentItemClick(mCallingActivity, item, WidgetType.WIDGET_TYPE_FEED.getStringValue(), properties.optString("style_id"), index, false, false, new ContentExecutionHandler.IOnHandleClickListener() {
                            @Override
                            public void onRestoreClick() {
                                mAllowClickHandling = true;
                            }
                        });
                    }

                }
            }
        });


        // Applies the listener and content given before onCreate; either may still be null.
        mFeedFullView.setOnCloseButtonClickListenr(mCloseBtnClickListener);
        mFeedFullView.setContentDataAndRefresh(mContentData);


        //  Make Dialog view
        setContentView(mFeedFullView);
        // The progress view stays up until setContentData hides it, unless data set earlier or
        // restored was just applied.
        mFeedFullView.showLoadingProgressView(mContentData == null);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Returns the host activity to the orientation captured in onCreate.
        this.restoreUserOriginalOrientation();
    }

    @Override
    protected void onDialogFocusChange(boolean hasFocus) {
        super.onDialogFocusChange(hasFocus);

        if (hasFocus) {
            mAllowClickHandling = true;
        } else {
            mAllowClickHandling = false;
        }
    }

    @Override
    protected void onDialogWindowVisibilityChange(boolean isVisible) {
        super.onDialogWindowVisibilityChange(isVisible);

        // Any loss of window visibility schedules an event sync; clicks are re-enabled in both
        // cases.
        if (!isVisible) {
            EventManager.getInstance(getContext()).scheduleSync(getContext());
        }
        mAllowClickHandling = true;
    }


    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Both values are saved only when content exists, so without data a restore reads the
        // activity's current orientation instead.
        if (mContentData != null && state != null) {
            state.putSerializable(SAVE_DATA_INSTANCE_KEY, mContentData);
            state.putInt(SAVE_ORIGINAL_ORIENTATION_KEY, mCurrentOrientationState);
        }
        return state;
    }

    @Override
    public void openDialog() {
        // Before SDK initialisation the dialog is not opened and no event is logged.
        if (DorlebexSDK.isInitialised()) {
            super.openDialog();
            //#ANALYTICS EVENT: Open Feed View
            {

                AnalyticsEvent eventDetails = new AnalyticsEvent();
                if (mIsAutomaticInvocation) {
                    eventDetails.putString("Open Type", "0");
                } else {
                    eventDetails.putString("Open Type", "1");
                }

                JSONObject properties = DatabaseManager.getInstance(getContext()).getConfigTable().loadProperties(FeedView.TAG);
                // The open event is logged only when stored properties exist, using their style
                // id.
                if (properties != null) {
                    EventManager.getInstance(mCallingActivity).logAnalyticsEvent(mCallingActivity, WidgetType.WIDGET_TYPE_FEED.getStringValue(), properties.optString("style_id"), EventManager.SILENT_LEVEL, eventDetails, "Sponsored Content", "Widget View", "Feed View", false);
                }
            }
        }
    }


    /**
     * Once onCreate has built the view, this hides the progress view and refreshes at once;
     * earlier calls take effect in onCreate.
     */
    public void setContentData(ContentData dataObj) {
        mContentData = dataObj;
        if (mFeedFullView != null) {
            mFeedFullView.showLoadingProgressView(false);
            mFeedFullView.setContentDataAndRefresh(mContentData);
        }

    }


    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        mCloseBtnClickListener = listener;
        if (mFeedFullView != null) {
            mFeedFullView.setOnCloseButtonClickListenr(mCloseBtnClickListener);
        }
    }

    public void setOnInterstitialViewEventListener(IOnFeedViewEventListener listener) {

        // Null is ignored, so this cannot clear an existing listener.
        if (listener != null) {
            mOnInterstitialViewEventListener = listener;
        }


    }

}
